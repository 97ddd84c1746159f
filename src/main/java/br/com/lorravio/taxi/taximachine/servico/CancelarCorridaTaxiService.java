/*
 * Cancels a ride at "solicitacao/cancelamento", sending user, driver, request and cancellation
 * reason ids, and parses the reply into the same object type. Before sending, enviar marks the
 * shared SolicitacaoSetupObj as modified. CorridasDisponiveisService.enviar clears that same flag
 * before each poll.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.CancelarCorridaTaxiObj;
import br.com.lorravio.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CancelarCorridaTaxiService extends CoreCommJ {

  private static final String URL =  "solicitacao/cancelamento";
  private CancelarCorridaTaxiObj objeto;

  private static final String USER_ID = "user_id";
  private static final String TAXI_ID = "taxista_id";
  private static final String SOLICITACAO_ID = "id";
  private static final String MOTIVO_CANCELAMENTO_ID = "motivo_cancelamento_id";

  public CancelarCorridaTaxiService(Context ctx, ICallback callback) {
    super(ctx, callback, URL, false);
    setShowProgress(true);
  }

  @Override
  protected Serializable prepareToReceive(String json) {
    Gson gson = new Gson();
    this.objeto =  gson.fromJson(json, CancelarCorridaTaxiObj.class);
    return objeto;
  }

  @Override
  protected Map<String, Object> prepareToSend() {
    Map<String, Object> map = new HashMap<String, Object>();
    addParam(map, USER_ID, objeto.getUser_id() );
    addParam(map, TAXI_ID, objeto.getTaxista_id() );
    addParam(map, SOLICITACAO_ID, objeto.getId() );
    // The reason id is sent as given; nothing here checks it.
    addParam(map, MOTIVO_CANCELAMENTO_ID, objeto.getMotivo_cancelamento_id() );
    return map;
  }

  @Override
  public boolean enviar(DefaultObj obj) {
    objeto = (CancelarCorridaTaxiObj) obj;
    // The flag is set before the request is sent, not on a successful reply.
    SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar( ctx);
    solObj.setHouveModificacao();
    return super.enviar();
  }

}
