/*
 * Sends the finishing of a ride. enviar stores a FinalizarCorridaObj, prepareToSend sends user_id
 * and the nested solicitacao serialized by Gson as one JSON text parameter, and prepareToReceive
 * parses the reply into a new FinalizarCorridaObj that replaces the stored one.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.FinalizarCorridaObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FinalizarCorridaService extends CoreCommJ {
    private static final String URL = "solicitacao/finalizar";

    private static final String USER_ID = "user_id";
    private static final String SOLICITACAO = "solicitacao";

    private FinalizarCorridaObj objeto;

    public FinalizarCorridaService(final Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        this.setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String response) {
        final Gson parser = new Gson();
        this.objeto = parser.fromJson(response, FinalizarCorridaObj.class);

        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        final Gson parser = new Gson();
        final Map<String, Object> parametros = new HashMap<>();

        this.addParam(parametros, USER_ID, this.objeto.getUser_id());
        // The nested object travels as a single JSON string; a null solicitacao becomes the text
        // "null".
        this.addParam(parametros, SOLICITACAO, parser.toJson(this.objeto.getSolicitacao()));

        return parametros;
    }

    public boolean enviar(final DefaultObj obj) {
        // The cast throws ClassCastException for any other DefaultObj subtype.
        this.objeto = (FinalizarCorridaObj) obj;
        return super.enviar();
    }

}
