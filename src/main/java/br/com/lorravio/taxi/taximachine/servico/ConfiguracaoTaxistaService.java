/*
 * Fetches configuration from "configuracao" without a progress indicator and parses the reply as
 * ConfiguracaoObj. The request object can be any DefaultObj, since none of its fields are read.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.ConfiguracaoObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

public class ConfiguracaoTaxistaService extends CoreCommJ {

    private static final String URL = "configuracao";
    private DefaultObj objeto;

    public ConfiguracaoTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        this.objeto =  gson.fromJson(json, ConfiguracaoObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        // Returns null instead of a parameter map, so no fields of the stored object are built
        // into the request here.
        return null;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        objeto = obj;
        return super.enviar();
    }

}
