/*
 * Queries taxi/proximos with the user id and a latitude/longitude pair, then parses the reply into
 * a TaxiProximoObj with Gson. enviar must store the query object before the base send, since
 * prepareToSend reads from it.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.TaxiProximoObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TaxiProximoService extends CoreCommJ {
	/**
	 * Repeat interval in milliseconds (30000 ms = 30 s), exposed for callers that repeat this
	 * query; the class itself sets no timer.
	 */
	public final static long REPEAT_TIME = 30000;
	private static final String URL = "taxi/proximos";
	
	private TaxiProximoObj objeto;
	
	private static final String USER_ID = "user_id";
	private static final String LATITUDE = "lat";
	private static final String LONGITUDE = "lng";
	
	public TaxiProximoService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, true);
		
		this.setShowProgress(false);
	}

	@Override
	protected Serializable prepareToReceive(String data) {
		Gson gson = new Gson();
		objeto = gson.fromJson(data, TaxiProximoObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();
		addParam(params, USER_ID,objeto.getUser_id());
		addParam(params, LATITUDE,objeto.getLatitude());
		addParam(params, LONGITUDE,objeto.getLongitude());
		
		return params;
	}

	@Override
	public boolean enviar(DefaultObj obj) {
		objeto = (TaxiProximoObj) obj;
		return super.enviar();
	}

}
