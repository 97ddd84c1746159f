package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.RejeitarCorridaObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Rejects a ride request at "solicitacao20/rejeitada" without a progress message.
 */
public class RejeitarCorridaService extends CoreCommJ{

	//ALTERAR AS CONSTANTES ABAIXO DE ACORDO COM O SERVIÇO
	private static final String TAXI_ID = "taxista_id";
	private static final String SOLICITACAO_ID = "id";
	
    //ALTERAR A URL ABAIXO DE ACORDO COM O SERVIÇO
    private static final String URL = "solicitacao20/rejeitada";

    //MANTER ESTA VARIÁVEL ATUALIZADA
    private RejeitarCorridaObj objeto;


    public RejeitarCorridaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(false);
    }


    @Override
    protected Serializable prepareToReceive(String retorno) {
    	Gson gson = new Gson();
		// The reply replaces objeto, and the ids that were sent are not copied onto it.
		objeto = gson.fromJson(retorno, RejeitarCorridaObj.class);
		return objeto;
    }


    @Override
    protected Map<String, Object> prepareToSend() {
        // No user_id is sent here, only taxista_id and the request id under "id".
        Map<String, Object> param = new HashMap<String, Object>();

		if (param!=null) {
			addParam(param, TAXI_ID, objeto.getTaxista_id());
			addParam(param, SOLICITACAO_ID, objeto.getId());
		}

		return param;
    }

    
    @Override
    public boolean enviar(DefaultObj obj) {
    	//ALTERAR A LINHA ABAIXO DE ACORDO COM O SERVIÇO
    	objeto = (RejeitarCorridaObj) obj;

        return super.enviar();
    }
}
