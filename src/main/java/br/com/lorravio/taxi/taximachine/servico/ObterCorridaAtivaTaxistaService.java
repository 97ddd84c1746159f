/*
 * Asks "solicitacao20/ativa" for the driver's active ride and parses the reply into a
 * DetalhesCorridaTaxistaObj. enviar clears the modification flag on the SolicitacaoSetupObj loaded
 * from the context; RegistrarEventoCorridaTaxistaService sets that same flag. prepareToSend reads
 * user_id and taxista_id from the request and keeps copies in u_id and t_id. prepareToReceive
 * writes those copies back onto the parsed reply, so the reply carries the ids that were sent.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.DetalhesCorridaTaxistaObj;
import br.com.lorravio.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ObterCorridaAtivaTaxistaService extends CoreCommJ{

	//ALTERAR AS CONSTANTES ABAIXO DE ACORDO COM O SERVIÇO
	private static final String USER_ID = "user_id";
	private static final String TAXI_ID = "taxista_id";
    
    //ALTERAR A URL ABAIXO DE ACORDO COM O SERVIÇO
    private static final String URL_DETALHES = "solicitacao20/ativa";

    //MANTER ESTA VARIÁVEL ATUALIZADA
    private DetalhesCorridaTaxistaObj objeto;
    /**
     * Copies of the sent ids, filled in prepareToSend and read in prepareToReceive; they are null
     * until a request has been prepared.
     */
    private String u_id;
    private String t_id;
    /**
     * When true, the progress message switches to the internetRuim string; otherwise the
     * superclass message is used.
     */
    private boolean retry = false;


    public ObterCorridaAtivaTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_DETALHES, true);
        setShowProgress(true);
    }
    
    
    @Override
    protected String getProgressMessage() {
        return retry?ctx.getResources().getString(R.string.internetRuim):super.getProgressMessage();
    }


    @Override
    protected Serializable prepareToReceive(String retorno) {
    	Gson gson = new Gson();
		objeto = gson.fromJson(retorno, DetalhesCorridaTaxistaObj.class);
		// Overwrites whatever ids the reply JSON held with the sent ones. For example, sending
		// user_id "7" and taxista_id "12" yields a reply object with exactly those two ids.
		objeto.setTaxista_id(t_id);
		objeto.setUser_id(u_id);
		return objeto;
    }


    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> param = new HashMap<String, Object>();

		if (param!=null) {
			addParam(param, USER_ID, objeto.getUser_id());
			addParam(param, TAXI_ID, objeto.getTaxista_id());
			u_id = objeto.getUser_id();
	        t_id = objeto.getTaxista_id();
		}

		return param;
    }

    
    @Override
    public boolean enviar(DefaultObj obj) {
    	//ALTERAR A LINHA ABAIXO DE ACORDO COM O SERVIÇO
    	objeto = (DetalhesCorridaTaxistaObj) obj;

    	SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(ctx);
        // The flag is cleared before the superclass send is called, so it is cleared whatever that
        // send returns.
        solObj.clearHouveModificacao();
        
        return super.enviar();
    }
}
