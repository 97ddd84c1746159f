/*
 * Requests the messages of one conversation from the "mensageria/mensagens" path through
 * CoreCommJ, with the progress indicator turned on. The request object given to enviar supplies
 * conversa_id, taxista_id and ultima. The reply text is parsed by Gson into a ListaMensagensObj,
 * which is returned as the result.
 */
package br.com.lorravio.taxi.taximachine.servico.mensageria;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.ListaMensagensObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ListaMensagensService extends CoreCommJ {
	private static final String URL_MENSAGENS = "mensageria/mensagens";

	private ListaMensagensObj objeto;

	private static final String CONVERSA_ID = "conversa_id";
	private static final String TAXISTA_ID = "taxista_id";
	private static final String ULTIMA = "ultima";

	public ListaMensagensService(Context ctx, ICallback callback) {
		super(ctx, callback, URL_MENSAGENS, true);

		this.setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String data) {
		Gson gson = new Gson();
		// The parsed reply overwrites the stored request object.
		objeto = gson.fromJson(data, ListaMensagensObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		// Sends three keys, each read from the object that enviar stored. prepareToSend therefore
		// depends on enviar(obj) having set it first.
		Map<String, Object> params = new HashMap<String, Object>();
		addParam(params, CONVERSA_ID, objeto.getConversa_id());
		addParam(params, TAXISTA_ID, objeto.getTaxista_id());
		addParam(params, ULTIMA, objeto.getUltima());

		return params;
	}

	@Override
	public boolean enviar(DefaultObj obj) {
		// The cast throws ClassCastException for anything other than a ListaMensagensObj.
		objeto = (ListaMensagensObj) obj;
		return super.enviar();
	}

}
