/*
 * Fetches the driver queue of a support point. enviar stores a ListaFilaPAObj, prepareToSend sends
 * only its ponto_apoio_id, and prepareToReceive parses the reply with Gson into a new
 * ListaFilaPAObj that replaces the stored one.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.ListaFilaPAObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FilaPAService extends CoreCommJ {
    private static final String URL_DETALHES = "taxista/filaPontoApoio";

    private static final String PA_ID = "ponto_apoio_id";

    private ListaFilaPAObj objeto;

    public FilaPAService(final Context ctx, ICallback callback) {
        super(ctx, callback, URL_DETALHES, true);
        this.setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(final String response) {
        final Gson parser = new Gson();
        this.objeto = parser.fromJson(response, ListaFilaPAObj.class);

        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        final Map<String, Object> parametros = new HashMap<>();

        // ponto_apoio_id is the only parameter; no user or driver id is sent.
        this.addParam(parametros, PA_ID, this.objeto.getPonto_apoio_id());

        return parametros;
    }

    public boolean enviar(final DefaultObj obj) {
        // The cast throws ClassCastException for any other DefaultObj subtype.
        this.objeto = (ListaFilaPAObj) obj;
        return super.enviar();
    }

}
