/*
 * Fetches the route of a ride request from solicitacao/trajeto by sending the user id and the
 * request id, then parses the JSON reply into a TrajetoObj with Gson. enviar stores the request
 * object and prepareToSend reads it; prepareToReceive then overwrites it with the reply.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.TrajetoObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TrajetoService extends CoreCommJ {
	private static final String URL_TRAJETO = "solicitacao/trajeto";
	
	private TrajetoObj objeto;
	
	private static final String USER_ID = "user_id";
	/**
	 * The request id is sent under the key id, not solicitacao_id.
	 */
	private static final String SOLICITACAO_ID = "id";
	
	public TrajetoService(Context ctx, ICallback callback) {
		super(ctx, callback, URL_TRAJETO, true);
		
		this.setShowProgress(false);
	}

	@Override
	protected Serializable prepareToReceive(String data) {
		Gson gson = new Gson();
		objeto = gson.fromJson(data, TrajetoObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();
		addParam(params, USER_ID, objeto.getUser_id());
		addParam(params, SOLICITACAO_ID, objeto.getId());
		
		return params;
	}

	@Override
	public boolean enviar(DefaultObj obj) {
		objeto = (TrajetoObj) obj;
		return super.enviar();
	}

}
