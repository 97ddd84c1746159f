/*
 * Fetches the driver-side cancellation reasons from "motivoCancelamento/taxista" and parses the
 * JSON reply into a MotivoCancelamentoObj. enviar accepts any DefaultObj without a cast, and
 * prepareToSend supplies null rather than a parameter map. prepareToReceive replaces objeto with
 * the parsed reply.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.MotivoCancelamentoObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

public class MotivoCancelamentoTaxistaService extends CoreCommJ {

    //NÃO ALTERAR A URL ABAIXO
    private static final String URL_MOT_CANC_TAXISTA = "motivoCancelamento/taxista";

    //MANTER ESTA VARIÁVEL ATUALIZADA
    private DefaultObj objeto;

    public MotivoCancelamentoTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_MOT_CANC_TAXISTA, true);
        setShowProgress(true);
    }


    @Override
    protected Serializable prepareToReceive(String retorno) {
    	Gson gson = new Gson();
		objeto = gson.fromJson(retorno, MotivoCancelamentoObj.class);
		return objeto;
    }


    @Override
    protected Map<String, Object> prepareToSend() {
        // No parameters: null is returned rather than an empty map, unlike the services here that
        // send fields.
        Map<String, Object> param = null;

		return param;
    }


    @Override
    public boolean enviar(DefaultObj obj) {
    	//ALTERAR A LINHA ABAIXO DE ACORDO COM O SERVIÇO
    	objeto = obj;

        // objeto is typed DefaultObj, so any subclass is accepted and no ClassCastException can
        // arise here.
        return super.enviar();
    }
}
