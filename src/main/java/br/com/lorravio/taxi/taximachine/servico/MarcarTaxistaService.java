/*
 * Sends a request to "passageiro/marcarTaxista" that links a client to a driver with a
 * relationship type, and parses the JSON reply into a MarcarTaxistaObj. enviar stores the request
 * object. prepareToSend copies its user_id, cliente_id, taxista_id and tipo_relacionamento into
 * the parameter map, and prepareToReceive replaces objeto with the parsed reply. Unlike most
 * services here, no progress display is requested.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.MarcarTaxistaObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MarcarTaxistaService extends CoreCommJ{

	//ALTERAR AS CONSTANTES ABAIXO DE ACORDO COM O SERVIÇO
	private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String TAXISTA_ID = "taxista_id";
    /**
     * The constant name is shorter than its key: the value is sent under "tipo_relacionamento".
     */
    private static final String TIPO = "tipo_relacionamento";
    
    //ALTERAR A URL ABAIXO DE ACORDO COM O SERVIÇO
    private static final String URL = "passageiro/marcarTaxista";

    //MANTER ESTA VARIÁVEL ATUALIZADA
    private MarcarTaxistaObj objeto;


    public MarcarTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(false);
    }


    @Override
    protected Serializable prepareToReceive(String retorno) {
    	Gson gson = new Gson();
		objeto = gson.fromJson(retorno, MarcarTaxistaObj.class);
		return objeto;
    }


    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> param = new HashMap<String, Object>();

		if (param!=null) {
			addParam(param, USER_ID, objeto.getUser_id());
			addParam(param, CLIENTE_ID, objeto.getCliente_id());
			addParam(param, TAXISTA_ID, objeto.getTaxista_id());
			// Each key maps one to one onto a getter of the request object. Sending a new field
			// means adding a constant and another addParam line here.
			addParam(param, TIPO, objeto.getTipo_relacionamento());
		}

		return param;
    }


    @Override
    public boolean enviar(DefaultObj obj) {
    	//ALTERAR A LINHA ABAIXO DE ACORDO COM O SERVIÇO
    	objeto = (MarcarTaxistaObj) obj;

        // The cast above throws ClassCastException for any DefaultObj that is not a
        // MarcarTaxistaObj.
        return super.enviar();
    }
}
