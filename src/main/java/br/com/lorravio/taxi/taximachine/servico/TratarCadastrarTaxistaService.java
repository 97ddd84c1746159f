/*
 * Registers a driver at the taxista path. enviar stores the registration object; prepareToSend
 * sends the user id and the whole driver record as one JSON string; prepareToReceive parses the
 * reply with Gson. A progress message is shown whose text depends on the app flavor, checked
 * through Util.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.TratarCadastrarTaxistaObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TratarCadastrarTaxistaService extends CoreCommJ {
	private static final String URL 	= "taxista";
	
	private TratarCadastrarTaxistaObj objeto;
	
	private static final String USER_ID = "user_id";
	private static final String TAXISTA = "taxista";
	
	public TratarCadastrarTaxistaService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, false);
		
		this.setShowProgress(true);
	}

	@Override
	protected String getProgressMessage() {
		// When Util.isMotoTaxi is true the text is cadastrandoMotoTaxista; in every other case it
		// is cadastrandoTaxista.
		if(Util.isMotoTaxi(ctx) || Util.isTaxiExecutivo(ctx)){
			return Util.isMotoTaxi(ctx) ? ctx.getResources().getString(R.string.cadastrandoMotoTaxista)
					: ctx.getResources().getString(R.string.cadastrandoTaxista);
		}else{
			return Util.isMotoTaxi(ctx) ? ctx.getResources().getString(R.string.cadastrandoMotoTaxista)
					: ctx.getResources().getString(R.string.cadastrandoTaxista);
		}
	}
	
	
	@Override
	protected Serializable prepareToReceive(String data) {
		Gson gson = new Gson();
		objeto = gson.fromJson(data, TratarCadastrarTaxistaObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Gson gson = new Gson();
		Map<String, Object> params = new HashMap<String, Object>();
		addParam(params, USER_ID, objeto.getUser_id());
		// Gson turns the driver record into a single JSON text value sent under the taxista key.
		addParam(params, TAXISTA, gson.toJson(objeto.getTaxista()));
		
		return params;
	}

	@Override
	public boolean enviar(DefaultObj obj) {
		objeto = (TratarCadastrarTaxistaObj) obj;
		return super.enviar();
	}

}
