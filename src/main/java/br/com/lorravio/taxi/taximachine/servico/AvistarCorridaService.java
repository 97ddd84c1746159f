/*
 * Tells "solicitacao20/vista" that a driver has seen a ride request, sending just the driver id
 * and the request id. The reply is parsed back into the same object type.
 * CorridasDisponiveisService creates one of these for each listed request id and ignores the
 * reply.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.AvistarCorridaObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AvistarCorridaService extends CoreCommJ {

    private static final String URL = "solicitacao20/vista";
    private AvistarCorridaObj objeto;

    private static final String TAXI_ID = "taxista_id";
    private static final String SOLICITACAO_ID = "id";

    public AvistarCorridaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        // Progress is off; the calls made from CorridasDisponiveisService also run with an empty
        // callback.
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        this.objeto = gson.fromJson(json, AvistarCorridaObj.class);
        return objeto;
    }


    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<String, Object>();
        addParam(map, TAXI_ID, objeto.getTaxista_id());
        addParam(map, SOLICITACAO_ID, objeto.getId());

        return map;
    }


    @Override
    public boolean enviar(DefaultObj obj) {

        objeto = (AvistarCorridaObj) obj;

        return super.enviar();
    }

}
