/*
 * Requests a conversation list from the "mensageria/conversas" path through CoreCommJ, with the
 * progress indicator turned on. The request object given to enviar supplies the single parameter
 * sent, taxista_id. The reply text is parsed by Gson into a ListaConversasObj, which is handed
 * back as the result.
 */
package br.com.lorravio.taxi.taximachine.servico.mensageria;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.ListaConversasObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ListaConversasService extends CoreCommJ {
	private static final String URL_CONVERSAS = "mensageria/conversas";

	private ListaConversasObj objeto;

	private static final String TAXISTA_ID = "taxista_id";

	public ListaConversasService(Context ctx, ICallback callback) {
		super(ctx, callback, URL_CONVERSAS, true);

		this.setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String data) {
		Gson gson = new Gson();
		// The parsed reply replaces the request object in the field.
		objeto = gson.fromJson(data, ListaConversasObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();
		addParam(params, TAXISTA_ID, objeto.getTaxista_id());

		return params;
	}

	@Override
	public boolean enviar(DefaultObj obj) {
		// Stores the request so prepareToSend can read it. The cast throws ClassCastException for
		// anything other than a ListaConversasObj.
		objeto = (ListaConversasObj) obj;
		return super.enviar();
	}

}
