/*
 * Fetches a driver's details for one request made by a client. enviar stores a DetalhesTaxistaObj.
 * prepareToSend sends user_id, cliente_id and the request id and saves them in c_id, u_id and
 * s_id. prepareToReceive parses the reply with Gson and copies the saved ids into the new object,
 * so the result keeps the ids of the request.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.DetalhesTaxistaObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DetalhesTaxistaService extends CoreCommJ {
    private static final String URL_DETALHES = "solicitacao/detalhesTaxista";

    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String SOLICITACAO_ID = "id";

    private DetalhesTaxistaObj objeto;

    /**
     * Set by prepareToSend; null on an instance where prepareToReceive runs before any
     * prepareToSend.
     */
    private String c_id, u_id, s_id;

    public DetalhesTaxistaService(final Context ctx, ICallback callback) {
        super(ctx, callback, URL_DETALHES, true);
        this.setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(final String response) {
        final Gson parser = new Gson();
        this.objeto = parser.fromJson(response, DetalhesTaxistaObj.class);

        // objeto now holds the parsed reply, so the ids are restored from the saved copies.
        this.objeto.setCliente_id(c_id);
        this.objeto.setId(s_id);
        this.objeto.setUser_id(u_id);

        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        final Map<String, Object> parametros = new HashMap<>();

        this.addParam(parametros, USER_ID, this.objeto.getUser_id());
        this.addParam(parametros, CLIENTE_ID, this.objeto.getCliente_id());
        this.addParam(parametros, SOLICITACAO_ID, this.objeto.getId());

        c_id = this.objeto.getCliente_id();
        u_id = this.objeto.getUser_id();
        s_id = this.objeto.getId();

        return parametros;
    }

    public boolean enviar(final DefaultObj obj) {
        // The cast throws ClassCastException for any other DefaultObj subtype.
        this.objeto = (DetalhesTaxistaObj) obj;
        return super.enviar();
    }

}
