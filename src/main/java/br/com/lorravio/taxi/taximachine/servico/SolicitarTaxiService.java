/*
 * Submits a new ride request to solicitacao/nova. enviar stores a SolicitarTaxiObj and hands off
 * to the base class. prepareToSend sends the user id plus the nested request serialized as a JSON
 * string, and prepareToReceive parses the reply into the same type with Gson.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.SolicitarTaxiObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SolicitarTaxiService extends CoreCommJ {
	private static final String URL_SOLICITAR_TAXI = "solicitacao/nova";
	
	private SolicitarTaxiObj objeto;
	
	private static final String USER_ID = "user_id";
	private static final String SOLICITACAO = "solicitacao";
	
	public SolicitarTaxiService(Context ctx, ICallback callback) {
		super(ctx, callback, URL_SOLICITAR_TAXI, false);
		this.setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String data) {
		Gson gson = new Gson();
		objeto = gson.fromJson(data, SolicitarTaxiObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Gson gson = new Gson();
		Map<String, Object> params = new HashMap<String, Object>();
		addParam(params, USER_ID,objeto.getUser_id());
		// The nested request goes out as one JSON text value under the solicitacao key, not as
		// separate fields.
		addParam(params, SOLICITACAO, gson.toJson(objeto.getSolicitacao()));
		
		return params;
	}

	@Override
	public boolean enviar(DefaultObj obj) {
		objeto = (SolicitarTaxiObj) obj;
		return super.enviar();
	}

}
