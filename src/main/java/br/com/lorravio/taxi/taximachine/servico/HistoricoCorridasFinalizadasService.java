/*
 * Fetches the finished-ride history of one driver for a month and year. enviar stores a
 * HistoricoCorridasFinalizadasObj, prepareToSend copies user_id, taxista_id, mes and ano into the
 * request parameters, and prepareToReceive parses the reply with Gson into a new object that
 * replaces the stored one.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HistoricoCorridasFinalizadasService extends CoreCommJ {
    private static final String URL = "solicitacao/historico";

    private static final String USER_ID = "user_id";
    private static final String MES = "mes";
    private static final String ANO = "ano";
    private static final String TAXISTA_ID = "taxista_id";

    private HistoricoCorridasFinalizadasObj objeto;

    public HistoricoCorridasFinalizadasService(final Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        this.setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String response) {
        final Gson parser = new Gson();
        this.objeto = parser.fromJson(response, HistoricoCorridasFinalizadasObj.class);

        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        final Map<String, Object> parametros = new HashMap<>();

        this.addParam(parametros, USER_ID, this.objeto.getUser_id());
        this.addParam(parametros, TAXISTA_ID, this.objeto.getTaxista_id());
        // mes and ano are passed exactly as the getters return them, with no range check or
        // formatting here, so the caller must supply valid values.
        this.addParam(parametros, MES, this.objeto.getMes());
        this.addParam(parametros, ANO, this.objeto.getAno());

        return parametros;
    }

    public boolean enviar(final DefaultObj obj) {
        // The cast throws ClassCastException for any other DefaultObj subtype.
        this.objeto = (HistoricoCorridasFinalizadasObj) obj;
        return super.enviar();
    }

}
