/*
 * Saves a driver's vehicle data at taxista/veiculo and shows the confirmandoVeiculo progress
 * message. enviar stores the vehicle object and calls the base send. prepareToSend sends the user
 * id, the driver id and the vehicle serialized as a JSON string, and prepareToReceive parses the
 * reply into the same type with Gson.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;
import android.util.Log;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.TratarDadosVeiculoObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TratarDadosVeiculoService extends CoreCommJ {
	private static final String URL = "taxista/veiculo";
	
	private TratarDadosVeiculoObj objeto;
	
	private static final String USER_ID = "user_id";
	/**
	 * The driver id goes out under the plain key id.
	 */
	private static final String TAXI_ID = "id";
	private static final String VEICULO = "veiculo";
	
	public TratarDadosVeiculoService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, false);
		
		this.setShowProgress(true);
	}

	@Override
	protected String getProgressMessage() {
		return ctx.getResources().getString(R.string.confirmandoVeiculo);
	}
	
	@Override
	protected Serializable prepareToReceive(String data) {
		Gson gson = new Gson();
		objeto = gson.fromJson(data, TratarDadosVeiculoObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Gson gson = new Gson();
		Map<String, Object> params = new HashMap<String, Object>();
		addParam(params, USER_ID, objeto.getUser_id());
		addParam(params, TAXI_ID, objeto.getId());
		addParam(params, VEICULO, gson.toJson(objeto.getVeiculo()));
		// The full parameter map, vehicle JSON included, is written to the Android log at error
		// level.
		Log.e("veiculo taxista--->", params.toString());
		return params;
	}

	@Override
	public boolean enviar(DefaultObj obj) {
		objeto = (TratarDadosVeiculoObj) obj;
		return super.enviar();
	}

}
