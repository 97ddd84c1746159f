/*
 * Fetches the scheduled rides for a user and driver. enviar stores a CorridasProgramadasObj,
 * prepareToSend copies its user_id and taxista_id into the request parameters, and
 * prepareToReceive parses the reply with Gson into a new object that replaces the stored one.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.CorridasProgramadasObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CorridasProgramadasService extends CoreCommJ {
    private static final String URL_DETALHES = "solicitacao20/listaProgramadas";

    private static final String USER_ID = "user_id";
    private static final String TAXI_ID = "taxista_id";

    private CorridasProgramadasObj objeto;

    public CorridasProgramadasService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_DETALHES, true);
        this.setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(final String response) {
        final Gson parser = new Gson();
        this.objeto = parser.fromJson(response, CorridasProgramadasObj.class);

        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        final Map<String, Object> parametros = new HashMap<>();

        // Reads objeto, so enviar must have stored a non-null object first, or this throws
        // NullPointerException.
        this.addParam(parametros, USER_ID, this.objeto.getUser_id());
        this.addParam(parametros, TAXI_ID, this.objeto.getTaxista_id());

        return parametros;
    }

    public boolean enviar(final DefaultObj obj) {
        // The cast throws ClassCastException for any other DefaultObj subtype.
        this.objeto = (CorridasProgramadasObj) obj;
        return super.enviar();
    }

}
