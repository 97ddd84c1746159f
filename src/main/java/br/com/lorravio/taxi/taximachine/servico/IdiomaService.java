/*
 * Fetches language data. Sending takes no parameters, and prepareToReceive parses the reply with
 * Gson into an IdiomaObj that replaces whatever object enviar stored.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.IdiomaObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

public class IdiomaService extends CoreCommJ {
    private static final String URL_IDIOMA = "idioma";

    /**
     * Typed as DefaultObj, so enviar needs no cast and accepts any subtype, while a parsed reply
     * is always an IdiomaObj.
     */
    private DefaultObj objeto;

    public IdiomaService(final Context ctx, ICallback callback) {
        super(ctx, callback, URL_IDIOMA, true);
        this.setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(final String response) {
        final Gson parser = new Gson();
        this.objeto = parser.fromJson(response, IdiomaObj.class);

        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        // Returns null rather than a map, and the stored objeto is never read when sending.
        return null;
    }

    public boolean enviar(final DefaultObj obj) {
        // Kept only until prepareToReceive overwrites it with the parsed IdiomaObj.
        this.objeto = obj;
        return super.enviar();
    }

}
