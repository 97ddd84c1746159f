/*
 * Reports a ride's distance to "solicitacao/registroDistancia" and parses the JSON reply into a
 * RegistroDistanciaObj. enviar stores the request object. prepareToSend puts its user_id,
 * taxista_id, distancia and ride id into the parameter map, and prepareToReceive replaces objeto
 * with the parsed reply. No progress display is requested, and unlike the event and logout
 * services, no request field is copied onto the reply.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.RegistroDistanciaObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RegistroDistanciaService extends CoreCommJ{

	//ALTERAR AS CONSTANTES ABAIXO DE ACORDO COM O SERVIÇO
	private static final String USER_ID = "user_id";
	private static final String TAXI_ID = "taxista_id";
    private static final String DISTANCIA = "distancia";
    /**
     * The ride id goes under the plain key "id", as in the ride event service.
     */
    private static final String SOLICITACAO_ID = "id";
    
    //ALTERAR A URL ABAIXO DE ACORDO COM O SERVIÇO
    private static final String URL = "solicitacao/registroDistancia";

    //MANTER ESTA VARIÁVEL ATUALIZADA
    private RegistroDistanciaObj objeto;


    public RegistroDistanciaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(false);
    }


    @Override
    protected Serializable prepareToReceive(String retorno) {
    	Gson gson = new Gson();
		objeto = gson.fromJson(retorno, RegistroDistanciaObj.class);
		return objeto;
    }


    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> param = new HashMap<String, Object>();

		if (param!=null) {
			addParam(param, USER_ID, objeto.getUser_id());
			addParam(param, TAXI_ID, objeto.getTaxista_id());
			// The distance is added exactly as the getter returns it, with no conversion or
			// rounding here.
			addParam(param, DISTANCIA, objeto.getDistancia());
			addParam(param, SOLICITACAO_ID, objeto.getId());
			
		}

		return param;
    }

    
    @Override
    public boolean enviar(DefaultObj obj) {
    	//ALTERAR A LINHA ABAIXO DE ACORDO COM O SERVIÇO
    	objeto = (RegistroDistanciaObj) obj;

        // The cast above throws ClassCastException for any DefaultObj that is not a
        // RegistroDistanciaObj, before anything is sent.
        return super.enviar();
    }
}
