/*
 * Sends a ride event record to "solicitacao/registroCorrida" with user_id, taxista_id, the ride id
 * and the registro value, and parses the JSON reply into a RegistrarEventoCorridaTaxistaObj.
 * enviar first sets the modification flag on the SolicitacaoSetupObj loaded from the context, the
 * same flag that ObterCorridaAtivaTaxistaService clears, then hands off to the superclass send.
 * prepareToReceive keeps the sent registro by copying it from the request onto the parsed reply.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.RegistrarEventoCorridaTaxistaObj;
import br.com.lorravio.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RegistrarEventoCorridaTaxistaService extends CoreCommJ{

	//ALTERAR AS CONSTANTES ABAIXO DE ACORDO COM O SERVIÇO
	private static final String USER_ID = "user_id";
	private static final String TAXI_ID = "taxista_id";
	/**
	 * The ride id is sent under the plain key "id", not under a ride-specific name.
	 */
	private static final String SOLICITACAO_ID = "id";
	private static final String REGISTRO = "registro";

    //ALTERAR A URL ABAIXO DE ACORDO COM O SERVIÇO
    private static final String URL = "solicitacao/registroCorrida";

    //MANTER ESTA VARIÁVEL ATUALIZADA
    private RegistrarEventoCorridaTaxistaObj objeto;
    /**
     * Holds the sent registro across the swap from request object to reply object in
     * prepareToReceive.
     */
    private String registro_aux;


    public RegistrarEventoCorridaTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }


    @Override
    protected Serializable prepareToReceive(String retorno) {
    	Gson gson = new Gson();
		// Read before the next line replaces objeto, so the reply returned to the caller always
		// carries the registro that was sent.
		registro_aux = objeto.getRegistro();
		objeto = gson.fromJson(retorno, RegistrarEventoCorridaTaxistaObj.class);
		objeto.setRegistro(registro_aux);
		return objeto;
    }


    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> param = new HashMap<String, Object>();

		if (param!=null) {
			addParam(param, USER_ID, objeto.getUser_id());
			addParam(param, TAXI_ID, objeto.getTaxista_id());
			addParam(param, SOLICITACAO_ID, objeto.getId());
			addParam(param, REGISTRO, objeto.getRegistro());
		}

		return param;
    }


    @Override
    public boolean enviar(DefaultObj obj) {
    	//ALTERAR A LINHA ABAIXO DE ACORDO COM O SERVIÇO
    	objeto = (RegistrarEventoCorridaTaxistaObj) obj;
    	
    	SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(ctx);
        // The flag is set before the superclass send is called, so it stays set even when that
        // send returns false.
        solObj.setHouveModificacao();
    	
        return super.enviar();
    }
}
