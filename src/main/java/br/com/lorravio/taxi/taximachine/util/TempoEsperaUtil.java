/*
 * Fetches the driver configuration from the server and keeps it, together with its waiting-time
 * string, in static fields that any caller can read.
 */
package br.com.lorravio.taxi.taximachine.util;

import android.content.Context;
import android.util.Log;

import br.com.lorravio.taxi.taximachine.obj.json.ConfiguracaoObj;
import br.com.lorravio.taxi.taximachine.servico.ConfiguracaoTaxistaService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import java.io.Serializable;

/**
 * Utilitário para conter a lista de tempos de Espera
 */
public class TempoEsperaUtil {

    /**
     * All three fields are static, so setData on the getInstance object writes state that every
     * caller shares.
     */
    private static ConfiguracaoObj configObj;
    private static TempoEsperaUtil instance;
    private static String tempoEspera;

    public void setData(ConfiguracaoObj configuracaoObj) {
        configObj = configuracaoObj;
    }

    public static ConfiguracaoObj getData() {
        return configObj;
    }

    public static TempoEsperaUtil getInstance() {
        if (instance == null) {
            instance = new TempoEsperaUtil();
        }
        return instance;
    }

    /**
     * The request is asynchronous: getTempos and getData keep their previous values, null at
     * first, until a successful reply arrives.
     */
    public static void setTempoEspera(final Context context) {

        ConfiguracaoTaxistaService serv = new ConfiguracaoTaxistaService(
                context, new ICallback() {

            @Override
            public void callback(String msgErro, Serializable resposta) {
                // Only a reply whose isSuccess is true replaces the stored values. A non-null but
                // unsuccessful reply is dropped silently, and a null reply only logs msgErro.
                if (resposta != null) {

                    ConfiguracaoObj configuracaoObj = (ConfiguracaoObj) resposta;
                    if (configuracaoObj.isSuccess()) {
                        TempoEsperaUtil.getInstance().setData(configuracaoObj);
                        setTempo(configuracaoObj.getTempoEspera());
                    }

                } else {
                    Log.e("ERRO - CONFIGURACAO", msgErro + " ");
                }
            }
        }
        );

        // The request body is a fresh, empty ConfiguracaoObj, and no progress indicator is shown.
        ConfiguracaoObj configuracaoObj = new ConfiguracaoObj();
        serv.setShowProgress(false);
        serv.enviar(configuracaoObj);
    }

    public static String getTempos() {
        return tempoEspera;
    }

    public static void setTempo(String tempoEsperados) {
        tempoEspera = tempoEsperados;
    }
}
