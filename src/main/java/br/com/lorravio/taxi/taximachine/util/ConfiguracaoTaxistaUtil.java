/*
 * Refreshes the stored taxista configuration from the server at most about once every
 * TEMPO_PARA_PROXIMA_ATUALIZACAO minutes. getConfiguracoesBandeira loads the saved
 * ConfiguracaoTaxistaSetupObj and checks its last-update time. If that time is empty or too old,
 * the method stamps and saves the time, then sends a request with no progress indicator. A
 * successful response copies each setting into the same object and saves it again.
 */
package br.com.lorravio.taxi.taximachine.util;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.json.ConfiguracaoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.lorravio.taxi.taximachine.servico.ConfiguracaoTaxistaService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import java.io.Serializable;

public class ConfiguracaoTaxistaUtil {

    private static final int TEMPO_PARA_PROXIMA_ATUALIZACAO = 10;

    private static ConfiguracaoTaxistaUtil instance;

    public static ConfiguracaoTaxistaUtil getInstance() {
        if (instance == null) {
            instance = new ConfiguracaoTaxistaUtil();
        }
        return instance;
    }

    public static void getConfiguracoesBandeira(final Context context) {

        final ConfiguracaoTaxistaSetupObj configObj = ConfiguracaoTaxistaSetupObj.carregar(context);

        final boolean atualizar;
        // Only a difference strictly above 10 minutes refreshes. For example, an update 10 minutes
        // ago sends nothing, while one 11 minutes ago sends a request.
        if (Util.ehVazio(configObj.getUltima_atualizacao()) ||
                (Util.getDateDiffMinutes(Util.getCurrentDate(), configObj.getUltima_atualizacao()) > TEMPO_PARA_PROXIMA_ATUALIZACAO)) {
            atualizar = true;
        } else {
            atualizar = false;
        }

        if (atualizar) {
            // The time is saved before the request. Calls in the next window are skipped even if
            // this request fails or is still pending.
            configObj.setUltima_atualizacao(Util.getCurrentDate());
            configObj.salvar(context);

            ConfiguracaoTaxistaService servico = new ConfiguracaoTaxistaService(context, new ICallback() {
                @Override
                public void callback(String msgErro, Serializable resposta) {
                    if (resposta != null) {
                        ConfiguracaoObj obj = (ConfiguracaoObj) resposta;
                        if (obj.isSuccess()) {
                            configObj.setTempo_espera(Integer.valueOf(obj.getTempoEspera()));
                            configObj.setTempo_inatividade(Integer.valueOf(obj.getTempoInatividade()));
                            // The time is stamped again on success, so the next window starts from
                            // the answer rather than from the request.
                            configObj.setUltima_atualizacao(Util.getCurrentDate());
                            configObj.setPermite_cadastro_pelo_app(obj.getPermiteCadastrarTaxista());
                            configObj.setTaxista_envia_mensagem_geral(obj.getTaxista_envia_mensagem_geral());
                            configObj.setExibir_programadas(obj.getExibeCorridasProgramadas());
                            configObj.setPermitir_cancelar_corrida(obj.getPermiteCancelamentoCorrida());
                            configObj.setPermitir_ligar_passageiro(obj.getPermiteLigarPassageiro());
                            configObj.setTipoBandeira(obj.getResponse().getTipoBandeira());
                            configObj.setExibir_mapa(obj.getExibeMapa());
                            configObj.setExibe_taxistas_online(obj.getExibe_taxistas_online());
                            configObj.setConfirma_mudanca_status_taxi(obj.getConfirmarMudancaStatusTaxi());
                            configObj.setSiglaPais(obj.getSiglaPais());
                            configObj.salvar(context);
                        }
                    } else {
                        // Only a null response is logged. A response whose isSuccess is false
                        // leaves the saved settings unchanged with no log.
                        Util.dlog("ERRO - CONFIGURACAO" + msgErro + " ");
                    }
                }
            });

            ConfiguracaoObj obj = new ConfiguracaoObj();
            servico.setShowProgress(false);
            servico.enviar(obj);
        }
    }
}
