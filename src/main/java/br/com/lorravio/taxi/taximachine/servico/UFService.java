/*
 * Loads the state list through the same service interface as the network calls. enviar parses the
 * raw uf resource into a UFObj with Gson and passes it straight to the callback.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.UFObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

public class UFService extends CoreCommJ {
	private static final String URL 	= "uf";
	
	private DefaultObj objeto;
	
	public UFService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, true);
		
		this.setShowProgress(false);
	}

	@Override
	protected Serializable prepareToReceive(String data) {
		Gson gson = new Gson();
		objeto = gson.fromJson(data, UFObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		return null;
	}

	@Override
	public boolean enviar(DefaultObj obj) {
		// The argument is stored but is replaced at once by the parsed UFObj in prepareToReceive.
		objeto = obj;
		
		// The state list is read from a bundled raw resource instead of the server
		((ICallback) callback).callback(null, prepareToReceive(Util.readRawData(ctx, R.raw.uf)));
		
		// Returns true in every case, after the callback has already run on the calling thread.
		return true;
	}

}
