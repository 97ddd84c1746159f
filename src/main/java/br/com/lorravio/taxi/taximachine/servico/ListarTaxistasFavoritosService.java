/*
 * Requests a client's favourite drivers from "solicitacao/listaTaxistasFavoritos" and parses the
 * reply into a ListaTaxistasFavoritosObj. enviar stores the request object, and prepareToSend
 * builds the parameters from its user_id and cliente_id. prepareToReceive then replaces objeto
 * with the parsed reply, so after a response objeto holds the reply instead of the request.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.ListaTaxistasFavoritosObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ListarTaxistasFavoritosService extends CoreCommJ{

	//ALTERAR AS CONSTANTES ABAIXO DE ACORDO COM O SERVIÇO
	private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    
    //ALTERAR A URL ABAIXO DE ACORDO COM O SERVIÇO
    private static final String URL = "solicitacao/listaTaxistasFavoritos";

    //MANTER ESTA VARIÁVEL ATUALIZADA
    private ListaTaxistasFavoritosObj objeto;


    public ListarTaxistasFavoritosService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(true);
    }


    @Override
    protected String getProgressMessage() {
        return ctx.getResources().getString(R.string.carregandoTaxistasFavoritos);
    }


    @Override
    protected Serializable prepareToReceive(String retorno) {
    	Gson gson = new Gson();
		// objeto now holds the reply; enviar resets it to the caller's request before each send.
		objeto = gson.fromJson(retorno, ListaTaxistasFavoritosObj.class);
		return objeto;
    }


    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> param = new HashMap<String, Object>();

		if (param!=null) {
			addParam(param, USER_ID, objeto.getUser_id());
			// Both ids come from the request object stored by enviar, so enviar must have set
			// objeto before this runs.
			addParam(param, CLIENTE_ID, objeto.getCliente_id());
		}

		return param;
    }

    
    @Override
    public boolean enviar(DefaultObj obj) {
    	//ALTERAR A LINHA ABAIXO DE ACORDO COM O SERVIÇO
    	objeto = (ListaTaxistasFavoritosObj) obj;

        // The cast above throws ClassCastException for any DefaultObj that is not a
        // ListaTaxistasFavoritosObj.
        return super.enviar();
    }
}
