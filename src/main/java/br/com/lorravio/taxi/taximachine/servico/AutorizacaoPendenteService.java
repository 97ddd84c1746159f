/*
 * Asks "solicitacao/pendenteAutorizacao" for a pending authorization, sending only user and driver
 * ids. The reply is parsed as client ride details into a separate field. That leaves the request
 * object stored by enviar unchanged, and the returned type differs from the one sent.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.AutorizacaoPendenteObj;
import br.com.lorravio.taxi.taximachine.obj.json.DetalhesCorridaClienteObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AutorizacaoPendenteService extends CoreCommJ {

    private static final String URL = "solicitacao/pendenteAutorizacao";
    private AutorizacaoPendenteObj objeto;

    private static final String USER_ID = "user_id";
    private static final String TAXISTA_ID = "taxista_id";

    /**
     * Holds the parsed reply, kept apart from objeto, which is the request.
     */
    private DetalhesCorridaClienteObj obj;

    public AutorizacaoPendenteService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(true);

    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        this.obj = gson.fromJson(json, DetalhesCorridaClienteObj.class);
        return obj;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        // Both values come from the object stored by enviar, which must run first.
        Map<String, Object> map = new HashMap<String, Object>();
        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, TAXISTA_ID, objeto.getTaxista_id());
        return map;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        this.objeto = (AutorizacaoPendenteObj) obj;
        return super.enviar();
    }

}
