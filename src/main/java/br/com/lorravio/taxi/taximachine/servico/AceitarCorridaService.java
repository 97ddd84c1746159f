/*
 * Sends a ride acceptance to "solicitacao/aceite" with user, driver, version and request id, and
 * parses the reply into the same object type. A static timestamp shared by every instance
 * throttles acceptances to one request per 5000 ms window. enviar must store the object before
 * prepareToSend reads it.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.AceitarCorridaObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AceitarCorridaService extends CoreCommJ {

  private static final String URL = "solicitacao/aceite";
  private AceitarCorridaObj objeto;
  private static final long OFFSET = 5000;
  /**
   * Time of the last acceptance that was actually sent. Starting at 0 lets the first call through.
   */
  private static long momentoAceite = 0;

  private static final String USER_ID = "user_id";
  private static final String TAXI_ID = "taxista_id";
  private static final String VERSAO = "versao";
  private static final String SOLICITACAO_ID = "id";

  public AceitarCorridaService(Context ctx, ICallback callback) {
    super(ctx, callback, URL, false);
    setShowProgress(true);
  }

  @Override
  protected Serializable prepareToReceive(String json) {
    Gson gson = new Gson();
    this.objeto = gson.fromJson(json, AceitarCorridaObj.class);
    return objeto;
  }

  @Override
  protected Map<String, Object> prepareToSend() {
    Map<String, Object> map = new HashMap<String, Object>();
    addParam(map, USER_ID, objeto.getUser_id());
    addParam(map, TAXI_ID, objeto.getTaxista_id());
    addParam(map, VERSAO, objeto.getVersao());
    addParam(map, SOLICITACAO_ID, objeto.getId());

    return map;
  }

  /**
   * Será bloqueado para aceitar uma nova corrida nos ultimos 5 segundos
   */
  @Override
  public synchronized boolean enviar(DefaultObj obj) {
    //interromper o som de solicitacao.
    ManagerUtil.eliminarLoopSom();
    // Example: last accept at 10000 ms and a call at 14000: 15000 < 14000 fails, so nothing is
    // sent; a call at 15001 goes through.
    if ((momentoAceite + OFFSET) < System.currentTimeMillis()) {
      momentoAceite = System.currentTimeMillis();
      objeto = (AceitarCorridaObj) obj;
      return super.enviar();
    }
    else{
      // A throttled call reports true even though no request is made.
      return true;
    }
  }

}
