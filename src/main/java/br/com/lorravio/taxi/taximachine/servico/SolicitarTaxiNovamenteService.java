/*
 * Asks the server for a new ride request built from an existing one, posting the user id, the
 * existing request id and the customer id to solicitacao/novaBaseadaExistente. enviar stores the
 * typed request object and then calls the base enviar; prepareToSend turns that object into three
 * parameters; prepareToReceive parses the JSON reply into the same type with Gson.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.SolicitarTaxiNovamenteObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SolicitarTaxiNovamenteService extends CoreCommJ {
	private static final String URL_SOLICITAR_TAXI = "solicitacao/novaBaseadaExistente";
	
	/**
	 * Holds the request set by enviar until prepareToReceive replaces it with the parsed reply, so
	 * prepareToSend needs enviar to have run first.
	 */
	private SolicitarTaxiNovamenteObj objeto;
	
	private static final String USER_ID = "user_id";
	private static final String SOLICITACAO_ID = "id";
	private static final String CLIENTE_ID = "cliente_id";
	
	public SolicitarTaxiNovamenteService(Context ctx, ICallback callback) {
		super(ctx, callback, URL_SOLICITAR_TAXI, false);
		this.setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String data) {
		Gson gson = new Gson();
		objeto = gson.fromJson(data, SolicitarTaxiNovamenteObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();
		addParam(params, USER_ID,objeto.getUser_id());
		addParam(params, SOLICITACAO_ID, objeto.getId());
		addParam(params, CLIENTE_ID, objeto.getCliente_id());
		
		return params;
	}

	@Override
	public boolean enviar(DefaultObj obj) {
		// The cast throws ClassCastException if any other DefaultObj subtype is passed.
		objeto = (SolicitarTaxiNovamenteObj) obj;
		return super.enviar();
	}

}
