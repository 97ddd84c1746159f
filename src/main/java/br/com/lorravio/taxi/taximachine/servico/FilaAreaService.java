/*
 * Fetches the driver queue of an area. enviar stores a ListaFilaAreaObj, prepareToSend sends only
 * its area_id, and prepareToReceive parses the reply with Gson into a new ListaFilaAreaObj that
 * replaces the stored one.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.ListaFilaAreaObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FilaAreaService extends CoreCommJ {
    private static final String URL_DETALHES = "taxista/filaArea";

    private static final String AREA_ID = "area_id";

    private ListaFilaAreaObj objeto;

    public FilaAreaService(final Context ctx, ICallback callback) {
        super(ctx, callback, URL_DETALHES, true);
        this.setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(final String response) {
        final Gson parser = new Gson();
        this.objeto = parser.fromJson(response, ListaFilaAreaObj.class);

        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        final Map<String, Object> parametros = new HashMap<>();

        // area_id is the only parameter; no user or driver id is sent, unlike the other services.
        this.addParam(parametros, AREA_ID, this.objeto.getArea_id());

        return parametros;
    }

    public boolean enviar(final DefaultObj obj) {
        // The cast throws ClassCastException for any other DefaultObj subtype.
        this.objeto = (ListaFilaAreaObj) obj;
        return super.enviar();
    }

}
