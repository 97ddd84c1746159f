/*
 * Looks up a driver's registration at "taxista/pesquisa" by user id and driver id, showing a
 * loading-data progress message while the request runs. The reply is parsed into the same object
 * type and replaces the request in the field that enviar filled.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.BuscarCadastroTaxistaObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BuscarCadastroTaxistaService extends CoreCommJ {

  private static final String URL = "taxista/pesquisa";
  private BuscarCadastroTaxistaObj objeto;

  private static final String USER_ID = "user_id";
  private static final String TAXISTA = "id";

  public BuscarCadastroTaxistaService(Context ctx, ICallback callback) {
    super(ctx, callback, URL, true);
    setShowProgress(true);
  }

  @Override
  protected String getProgressMessage() {
    // Fixed progress text, unlike the login service, whose text varies by vehicle type.
    return ctx.getResources().getString(R.string.carregandoDados);
  }

  @Override
  protected Serializable prepareToReceive(String json) {
    Gson gson = new Gson();
    this.objeto =  gson.fromJson(json, BuscarCadastroTaxistaObj.class);
    return objeto;
  }

  @Override
  protected Map<String, Object> prepareToSend() {
    Map<String, Object> map = new HashMap<String, Object>();
    addParam(map, USER_ID, objeto.getUser_id() );
    // The driver's id goes out under the plain "id" key.
    addParam(map, TAXISTA, objeto.getId() );
    return map;
  }

  @Override
  public boolean enviar(DefaultObj obj) {
    objeto = (BuscarCadastroTaxistaObj) obj;
    return super.enviar();
  }

}
