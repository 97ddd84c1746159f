/*
 * Sends a driver logout to "taxista/logout" with user_id, login and id, and parses the JSON reply
 * into a LogoutTaxistaObj. enviar stores the request and prepareToSend reads its fields.
 * prepareToReceive keeps the sent login by copying it from the request onto the parsed reply
 * before returning that reply.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;
import android.util.Log;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.LogoutTaxistaObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LogoutTaxistaService extends CoreCommJ{

	//ALTERAR AS CONSTANTES ABAIXO DE ACORDO COM O SERVIÇO
	private static final String USER_ID = "user_id";
	private static final String ID = "id";
    private static final String LOGIN = "login";
    
    //ALTERAR A URL ABAIXO DE ACORDO COM O SERVIÇO
    private static final String URL = "taxista/logout";

    //MANTER ESTA VARIÁVEL ATUALIZADA
    private LogoutTaxistaObj objeto;
    /**
     * Carries the login across the swap from request object to reply object in prepareToReceive.
     */
    private String login_aux;


    public LogoutTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }


    @Override
    protected String getProgressMessage() {
        return ctx.getResources().getString(R.string.fazendoLogout);
    }


    @Override
    protected Serializable prepareToReceive(String retorno) {
    	Gson gson = new Gson();
    	// Read before the next line replaces the request object, otherwise the sent login would be
    	// lost. The returned reply always carries the login that was sent, whatever the JSON held
    	// for it.
    	login_aux = objeto.getLogin();
		objeto = gson.fromJson(retorno, LogoutTaxistaObj.class);
		objeto.setLogin(login_aux);
		return objeto;
    }


    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> param = new HashMap<String, Object>();

		if (param!=null) {
			addParam(param, USER_ID, objeto.getUser_id());
			addParam(param, LOGIN, objeto.getLogin());
			addParam(param, ID, objeto.getId());
		}
		Log.e("json", param + "  ");
		return param;
    }

    
    @Override
    public boolean enviar(DefaultObj obj) {
    	//ALTERAR A LINHA ABAIXO DE ACORDO COM O SERVIÇO
    	objeto = (LogoutTaxistaObj) obj;

        // The cast above throws ClassCastException for any DefaultObj that is not a
        // LogoutTaxistaObj, before anything is sent.
        return super.enviar();
    }
}
