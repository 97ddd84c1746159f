/*
 * Polls "solicitacao20/listaDisponiveis" with user and driver ids and turns the reply into shared
 * state and alerts. The reply handler drops rejected rides and stores available, pending and
 * scheduled rides and their hashes in the CorridasDisponiveisTaxiObj singleton. When the driver is
 * free, it marks the ids returned by addCorridaDisponivel as seen through AvistarCorridaService.
 * It then decides whether to play the available-ride sound, show the pending notification and
 * beep, or stop the sound loop. enviar clears the modification flag that a cancellation sets.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.GCM.MessageController;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.lorravio.taxi.taximachine.obj.json.AvistarCorridaObj;
import br.com.lorravio.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.lorravio.taxi.taximachine.obj.shared.PreferencesObj;
import br.com.lorravio.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Servico responsavel por acessar os dados da URL (solicitacao) que determinam se tem uma corrida disponivel
 * para o taxista.
 */
public class CorridasDisponiveisService extends CoreCommJ {

  private static final String URL_DETALHES = "solicitacao20/listaDisponiveis";
  private CorridasDisponiveisObj objeto;

  private static final String USER_ID = "user_id";
  private static final String TAXI_ID = "taxista_id";

  /**
   * Last time the available-ride sound played, shared by all instances, so the sound plays at most
   * once every 3000 ms.
   */
  private static long lastTimestamp = 0;

  public static CorridasDisponiveisObj getCorridaDisponivelPopupTaxista() {
    return staticCorridaDisponivel;
  }

  /**
   * Stores a clone of the given object, or null when given null or when cloning throws. The getter
   * returns that stored reference.
   */
  public static void setCorridasDisponiveis(CorridasDisponiveisObj corridaDisponiveisPopupTaxista) {
    if (corridaDisponiveisPopupTaxista == null) {
      staticCorridaDisponivel = null;
    } else {
      try {
        staticCorridaDisponivel = corridaDisponiveisPopupTaxista.clone();
      } catch (CloneNotSupportedException e) {
        staticCorridaDisponivel = null;
        e.printStackTrace();
      }
    }
  }

  private static CorridasDisponiveisObj staticCorridaDisponivel = null;

  public CorridasDisponiveisService(Context ctx, ICallback callback) {
    super(ctx, callback, URL_DETALHES, true);
    setShowProgress(false);
  }

  @Override
  protected Serializable prepareToReceive(String json) {
    TaxiSetupObj taxiObj = TaxiSetupObj.carregar(ctx);
    // Computed from the saved driver status before parsing, and it gates both the seen-marking and
    // the alerts.
    boolean taxiLivre = StatusTaxiEnum.LIVRE.getData().equals(taxiObj.getStatus().getData());

    Gson gson = new Gson();
    this.objeto =  gson.fromJson(json, CorridasDisponiveisObj.class);
    //retira da lista as corridas rejeitadas.
    objeto.getResponse().eliminarCorridasRejeitadas();

    CorridasDisponiveisTaxiObj c = CorridasDisponiveisTaxiObj.getInstance();
    c.setCorridasPendentes(objeto.getResponse().getPendentes());
    c.setCorridasProgramadas(objeto.getResponse().getProgramadas());

    //guardar a lista de corridas disponiveis em um objeto estatico.
    c.setCorridasJson(objeto.getResponse().getDisponiveis());

    //guarda o hash de forma estatica, para ser usado na listagem principal.
    ArrayList<String> listaIDs = c.addCorridaDisponivel(objeto.getResponse().getDisponiveis());

    //faz o "antecipar" em segundo plano na tabela solicitacao20.
    if(  listaIDs.size() > 0 && taxiLivre) {
      // Runs only for a free driver with at least one id from addCorridaDisponivel, and each id
      // gets its own request.
      avistarCorrida( ctx, listaIDs);
    }

    c.addCorridaPendente(objeto.getResponse().getHash_pendentes());
    c.addCorridaProgramada(objeto.getResponse().getHash_programadas());

    int[] pendentes = objeto.getResponse().getPendentes_ids();
    boolean alertaPendente = false;
    PreferencesObj prefs = PreferencesObj.getInstance(ctx);
    // A null or empty id array hides the pending notification. Otherwise every id is checked,
    // without stopping at the first match.
    if (pendentes != null && pendentes.length > 0) {
      for (int i=0;i<pendentes.length;i++) {
        if (c.alertaPendente(pendentes[i])) { //verifica se algum pendente deve gerar alerta.
          alertaPendente = true;
        }
      }
    } else {
      //limpar notificacao de pendentes
      MessageController.getInstance(ctx).hidePendentesNotification();
    }
    SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar( ctx);

		// Example: an order not accepted and a free driver give true; an accepted order gives
		// false unless the next check finds a pending alert for a free driver.
		boolean assovio = ( solObj == null ) ? true : ( !solObj.isOrderAccepted() && taxiLivre );

    if( alertaPendente && taxiLivre) {
      assovio = true;
    }

    if( !assovio){
      ManagerUtil.eliminarLoopSom();

    }else {

      boolean tocouSom = false;

      // Example: with two available rides and the last sound 2500 ms ago, no sound plays; at 3100
      // ms ago it plays and resets the timestamp.
      if( objeto.getResponse().getDisponiveis().length >= 1
          && (System.currentTimeMillis() - lastTimestamp) > 3000 ){
        //tocar som das corridas em aberto
				ManagerUtil.tocarSomDisponivel(ctx);
        lastTimestamp = System.currentTimeMillis();
        tocouSom = true;
      }

      //verifica se tem notificação com pendente.
      if( alertaPendente ) {

      	// With pending alerts turned off in preferences, there is no notification or beep, and
      	// tocouSom keeps its earlier value.
      	if( prefs.isAlertaPendentes() ) {
          MessageController mc = MessageController.getInstance(ctx);
          mc.showPendentesNotification();

          //alerta sonoro
          ManagerUtil.playBipSolicitacaoPendente();

          // altera a hora pendentes
          c.trocaPendentes(pendentes);
          tocouSom = true;
        }
      }

      // Reached when neither sound played. The pending ids are still swapped in and the sound loop
      // is stopped.
      if(!tocouSom) {
        // atualiza fora do primeiro alerta
        c.trocaPendentes(pendentes);

        ManagerUtil.eliminarLoopSom();
      }
    }

    return objeto;
  }

  /**
   * Uses a fresh AvistarCorridaService for each id, with a callback that ignores the result.
   */
  private void avistarCorrida(Context ctx, ArrayList<String> listaIDs) {
    TaxiSetupObj taxi = TaxiSetupObj.carregar( ctx);
    AvistarCorridaService service;
    AvistarCorridaObj obj;
    for (String solID : listaIDs) {
      service = new AvistarCorridaService(ctx, new ICallback() {
        @Override
        public void callback(String msgErro, Serializable resposta) {

        }
      });
      obj = new AvistarCorridaObj();
      obj.setId(solID);
      obj.setTaxista_id( taxi.getTaxistaID());
      service.enviar(obj);
    }
  }

  @Override
  protected Map<String, Object> prepareToSend() {
    Map<String, Object> map = new HashMap<String, Object>();
    addParam(map, USER_ID, objeto.getUser_id() );
    addParam(map, TAXI_ID, objeto.getTaxista_id() );
    return map;
  }

  @Override
  public boolean enviar(DefaultObj obj) {
    // prepareToSend later reads the user and driver ids from this stored object.
    objeto = (CorridasDisponiveisObj) obj;
    SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar( ctx);
    //reseta a flag de que houve modificacao (em uma possivel corrida foi alocada)
    solObj.clearHouveModificacao();
    return super.enviar();
  }

}
