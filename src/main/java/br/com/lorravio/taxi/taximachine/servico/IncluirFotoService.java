/*
 * Sends a photo upload request to the "foto/nova" endpoint and turns the JSON reply back into a
 * FotoObj. The caller hands the request object to enviar, which keeps it in objeto. prepareToSend
 * reads user_id, finalidade and foto from it. prepareToReceive later replaces objeto with the
 * parsed reply and carries the sent finalidade across.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.FotoObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class IncluirFotoService extends CoreCommJ{

	//ALTERAR AS CONSTANTES ABAIXO DE ACORDO COM O SERVIÇO
	private static final String USER_ID = "user_id";
    private static final String FINALIDADE = "finalidade";
    private static final String FOTO = "foto";

    //ALTERAR A URL ABAIXO DE ACORDO COM O SERVIÇO
    protected static final String URL = "foto/nova";

    //MANTER ESTA VARIÁVEL ATUALIZADA
    private FotoObj objeto;
    /**
     * Holds the sent finalidade only between reading it from the request and copying it onto the
     * parsed reply.
     */
    private String f_aux;


    public IncluirFotoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }


    @Override
    protected String getProgressMessage() {
        return ctx.getResources().getString(R.string.incluindoFoto);
    }


    @Override
    protected Serializable prepareToReceive(String retorno) {
    	Gson gson = new Gson();
    	// Must be read before the next line overwrites objeto, because after that the request
    	// object is no longer held here. The reply object therefore carries the finalidade that
    	// was sent, whatever the JSON held for it.
    	f_aux = objeto.getFinalidade();
		objeto = gson.fromJson(retorno, FotoObj.class);
		objeto.setFinalidade(f_aux);
		return objeto;
    }


    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> param = new HashMap<String, Object>();

		if (param!=null) {
			addParam(param, USER_ID, objeto.getUser_id());
			addParam(param, FINALIDADE, objeto.getFinalidade());
			addParam(param, FOTO, objeto.getFoto());
		}

		return param;
    }

    
    @Override
    public boolean enviar(DefaultObj obj) {
    	//ALTERAR A LINHA ABAIXO DE ACORDO COM O SERVIÇO
    	objeto = (FotoObj) obj;

        // The cast above throws ClassCastException for any DefaultObj that is not a FotoObj.
        // objeto has to be set before the superclass send so the prepare methods have a request to
        // read.
        return super.enviar();
    }
}
