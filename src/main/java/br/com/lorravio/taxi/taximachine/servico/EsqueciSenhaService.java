/*
 * Sends a forgotten-password request for a login. enviar stores an EsqueciSenhaObj, prepareToSend
 * copies its user_id and login into the request parameters, and prepareToReceive parses the reply
 * with Gson into a new object that replaces the stored one.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.EsqueciSenhaObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EsqueciSenhaService extends CoreCommJ {
    private static final String URL_ESQUECI = "taxista/esqueci";

    private static final String USER_ID = "user_id";
    private static final String LOGIN = "login";

    private EsqueciSenhaObj objeto;

    public EsqueciSenhaService(final Context ctx, ICallback callback) {
        super(ctx, callback, URL_ESQUECI, false);
        this.setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String response) {
        final Gson parser = new Gson();
        this.objeto = parser.fromJson(response, EsqueciSenhaObj.class);

        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        final Map<String, Object> parametros = new HashMap<>();

        this.addParam(parametros, USER_ID, this.objeto.getUser_id());
        // Reads objeto, so enviar must have stored a non-null object first, or this throws
        // NullPointerException.
        this.addParam(parametros, LOGIN, this.objeto.getLogin());

        return parametros;
    }

    public boolean enviar(final DefaultObj obj) {
        // The cast throws ClassCastException for any other DefaultObj subtype.
        this.objeto = (EsqueciSenhaObj) obj;
        return super.enviar();
    }

}
