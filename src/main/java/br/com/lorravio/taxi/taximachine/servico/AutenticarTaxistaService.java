/*
 * Logs a driver in at "taxista/login" with user id, login and password. The progress message is
 * worded for a motorcycle taxi or a taxi depending on Util.isMotoTaxi. The parsed reply replaces
 * the request object but gets the sent login copied back. enviar records the login in the
 * inherited email field before sending.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.AutenticarTaxistaObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AutenticarTaxistaService extends CoreCommJ {

    private static final String URL = "taxista/login";
    private AutenticarTaxistaObj objeto;

    private static final String USER_ID = "user_id";
    private static final String LOGIN = "login";
    private static final String SENHA = "senha";

    public AutenticarTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);

    }

    @Override
    protected String getProgressMessage() {
        if( Util.isMotoTaxi( ctx)) {
            return ctx.getResources().getString(R.string.fazendoMotoLogin);
        }else{
            return ctx.getResources().getString(R.string.fazendoLogin);
        }
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        // Saved first, because the reply replaces objeto and the returned object must still carry
        // the login that was sent.
        login_aux = objeto.getLogin();

        this.objeto = gson.fromJson(json, AutenticarTaxistaObj.class);

        objeto.setLogin(login_aux);

        return objeto;
    }

    /**
     * Temporary holder for the login across the parse in prepareToReceive.
     */
    private String login_aux;

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<String, Object>();
        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, LOGIN, objeto.getLogin());
        addParam(map, SENHA, objeto.getSenha());
        return map;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        objeto = (AutenticarTaxistaObj) obj;
        // The login is also kept in the inherited email field.
        email = objeto.getLogin();
        return super.enviar();
    }

}
