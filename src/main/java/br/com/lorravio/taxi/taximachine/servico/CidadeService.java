/*
 * Fetches the cities of a state from "cidade", sending only the state id stored by enviar and
 * parsing the reply into the same object type.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.CidadeObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CidadeService extends CoreCommJ {

    private static final String URL_CIDADE = "cidade";
    private CidadeObj objeto;

    private static final String UF_ID = "uf_id";

    public CidadeService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_CIDADE, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        // The parsed reply overwrites the request held in objeto.
        this.objeto = gson.fromJson(json, CidadeObj.class);
        return objeto;
    }


    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<String, Object>();
        // prepareToSend depends on enviar having stored objeto first.
        addParam(map, UF_ID, objeto.getUf_id());
        return map;
    }


    @Override
    public boolean enviar(DefaultObj obj) {

        objeto = (CidadeObj) obj;

        return super.enviar();
    }

}
