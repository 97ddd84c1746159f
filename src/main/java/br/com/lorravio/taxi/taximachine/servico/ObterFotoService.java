package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.ObterFotoObj;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.servico.core.ImageCoreCommJ;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches a photo by id from "foto". The reply may be JSON text or raw image bytes.
 */
public class ObterFotoService extends ImageCoreCommJ {

	//ALTERAR AS CONSTANTES ABAIXO DE ACORDO COM O SERVIÇO
	private static final String USER_ID = "user_id";
	private static final String FOTO_ID = "id";

    //ALTERAR A URL ABAIXO DE ACORDO COM O SERVIÇO
    private static final String URL = "foto";

    //MANTER ESTA VARIÁVEL ATUALIZADA
    private ObterFotoObj objeto;


    public ObterFotoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL);
        setShowProgress(true);
    }


    @Override
    protected String getProgressMessage() {
        return ctx.getResources().getString(R.string.obterFoto);
    }


    @Override
    protected Serializable prepareToReceive(Object retorno) {
    	Gson gson = new Gson();
    	if (retorno!=null) {
    		// A text reply is parsed only when it contains "success". Otherwise objeto stays the
    		// request object and is returned unchanged.
    		if(retorno instanceof String){
    			String strAux = (String)retorno;
    			if(strAux.contains("success")){
    				objeto = gson.fromJson(strAux, ObterFotoObj.class);
    			}
    		}else if(retorno instanceof byte[]){
    			// The bytes are stored on the current objeto, which is the request object unless
    			// an earlier text reply replaced it.
    			objeto.setImageBytes((byte[])retorno);
    		}else{
    			// Any other reply type yields null, and so does a null reply.
    			return null;
    		}
    		return objeto;
    	}else{
    		return null;
    	}
    }

    
    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> param = new HashMap<String, Object>();

		if (param!=null) {
			//ALTERAR LINHA À BAIXO DE ACORDO COM O SERVIÇO
			addParam(param, USER_ID, objeto.getUser_id());
			addParam(param, FOTO_ID, objeto.getId());
		}

		return param;
    }

    
    @Override
    public boolean enviar(DefaultObj obj) {
    	//ALTERAR A LINHA ABAIXO DE ACORDO COM O SERVIÇO
    	objeto = (ObterFotoObj) obj;
        return super.enviar();
    }
}
