/*
 * Looks up vehicle data. enviar stores a DadosVeiculoObj, and prepareToSend always sends user_id
 * but adds placa and taxista_id only when they are present. prepareToReceive parses the reply with
 * Gson into a new DadosVeiculoObj that replaces the stored one, and the progress text comes from a
 * string resource read through ctx.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.DadosVeiculoObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DadosVeiculoService extends CoreCommJ {
    private static final String URL = "veiculo/pesquisa";

    private static final String USER_ID = "user_id";
    private static final String TAXISTA_ID = "taxista_id";
    private static final String PLACA = "placa";

    private DadosVeiculoObj objeto;

    public DadosVeiculoService(final Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        this.setShowProgress(false);
    }

    @Override
    protected String getProgressMessage() {
        return ctx.getResources().getString(R.string.dadosVeiculo);
    }

    @Override
    protected Serializable prepareToReceive(String response) {
        final Gson parser = new Gson();
        this.objeto = parser.fromJson(response, DadosVeiculoObj.class);

        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        final Map<String, Object> parametros = new HashMap<>();

        this.addParam(parametros, USER_ID, this.objeto.getUser_id());
        // placa and taxista_id are each optional and are added only when Util.ehVazio returns
        // false for them, so a request can carry user_id alone, or user_id with either or both of
        // the others.
        if (!Util.ehVazio(this.objeto.getPlaca())) {
            this.addParam(parametros, PLACA, this.objeto.getPlaca());
        }
        if (!Util.ehVazio(this.objeto.getTaxista_id())) {
            this.addParam(parametros, TAXISTA_ID, this.objeto.getTaxista_id());
        }

        return parametros;
    }

    public boolean enviar(final DefaultObj obj) {
        // The cast throws ClassCastException for any other DefaultObj subtype.
        this.objeto = (DadosVeiculoObj) obj;
        return super.enviar();
    }

}
