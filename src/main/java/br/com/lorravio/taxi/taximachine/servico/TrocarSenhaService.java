/*
 * Changes a driver's password through taxista/trocaSenha. prepareToSend takes the user id, login,
 * current password, new password and its confirmation from the object stored by enviar. The reply
 * is parsed with Gson into a TrocarSenhaObj, which replaces the request in the field, and a
 * progress indicator is shown during the call.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.TrocarSenhaObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TrocarSenhaService extends CoreCommJ {
	private static final String URL 	= "taxista/trocaSenha";
	
	private TrocarSenhaObj objeto;
	
	private static final String USER_ID = "user_id";
	private static final String LOGIN = "login";
	/**
	 * getSenha supplies the current password, which is sent as senha_atual.
	 */
	private static final String SENHA = "senha_atual";
	private static final String NOVA_SENHA = "nova_senha";
	private static final String CONFIRMACAO_NOVA_SENHA = "confirmacao";
	
	public TrocarSenhaService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, false);
		
		this.setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String data) {
		Gson gson = new Gson();
		objeto = gson.fromJson(data, TrocarSenhaObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();
		addParam(params, USER_ID, objeto.getUser_id());
		addParam(params, LOGIN, objeto.getLogin());
		addParam(params, SENHA, objeto.getSenha());
		addParam(params, NOVA_SENHA, objeto.getNova_senha());
		// The new password and its confirmation are both sent as given; this class does not
		// compare them.
		addParam(params, CONFIRMACAO_NOVA_SENHA, objeto.getConfirmacao());
		
		return params;
	}

	@Override
	public boolean enviar(DefaultObj obj) {
		objeto = (TrocarSenhaObj) obj;
		return super.enviar();
	}

}
