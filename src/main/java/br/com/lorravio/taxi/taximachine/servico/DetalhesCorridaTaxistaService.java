/*
 * Fetches the details of one ride request for a driver. enviar checks that the device is online,
 * clears a flag on the stored SolicitacaoSetupObj and keeps the request object. prepareToSend
 * sends user_id, taxista_id and the request id and also saves them in t_id, u_id and s_id.
 * prepareToReceive parses the reply with Gson and writes the saved ids back into the new object,
 * so the returned details carry the ids that were sent.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.DetalhesCorridaTaxistaObj;
import br.com.lorravio.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DetalhesCorridaTaxistaService extends CoreCommJ {
    private static final String URL_DETALHES = "solicitacao20/index";

    private static final String USER_ID = "user_id";
    private static final String TAXI_ID = "taxista_id";
    private static final String SOLICITACAO_ID = "id";

    private DetalhesCorridaTaxistaObj objeto;

    /**
     * Filled by prepareToSend; they stay null on an instance where prepareToReceive runs before
     * any prepareToSend.
     */
    private String t_id, u_id, s_id;

    public DetalhesCorridaTaxistaService(final Context ctx, ICallback callback) {
        super(ctx, callback, URL_DETALHES, true);
        this.setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String response) {
        final Gson parser = new Gson();
        this.objeto = parser.fromJson(response, DetalhesCorridaTaxistaObj.class);

        // The parsed reply has already replaced objeto, so the ids come from the saved copies and
        // not from the request object.
        this.objeto.setTaxista_id(t_id);
        this.objeto.setId(s_id);
        this.objeto.setUser_id(u_id);

        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        final Map<String, Object> parametros = new HashMap<>();

        this.addParam(parametros, USER_ID, this.objeto.getUser_id());
        this.addParam(parametros, TAXI_ID, this.objeto.getTaxista_id());
        this.addParam(parametros, SOLICITACAO_ID, this.objeto.getId());

        t_id = this.objeto.getTaxista_id();
        u_id = this.objeto.getUser_id();
        s_id = this.objeto.getId();

        return parametros;
    }

    public boolean enviar(final DefaultObj obj) {
        // The online check comes first, so when it fails nothing is stored or cleared and false is
        // returned without calling super.enviar.
        if (!ManagerUtil.isDeviceOnline(ctx)) {
            return false;
        }

        this.objeto = (DetalhesCorridaTaxistaObj) obj;
        final SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(ctx);
        // Runs only on the online path, and before super.enviar.
        solObj.clearHouveModificacao();

        return super.enviar();
    }
}
