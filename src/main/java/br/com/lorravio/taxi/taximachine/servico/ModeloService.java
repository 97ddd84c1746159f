/*
 * Parses a JSON reply from the "modelo" endpoint into a ModeloObj. prepareToSend returns null
 * instead of a map. enviar ignores its argument and returns false without calling the superclass
 * send.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.ModeloObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

public class ModeloService extends CoreCommJ {

    //NÃO ALTERAR A URL ABAIXO
    private static final String URL_MODELO = "modelo";

    //MANTER ESTA VARIÁVEL ATUALIZADA
    private DefaultObj objeto;

    public ModeloService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_MODELO, true);
        setShowProgress(true);
    }


    @Override
    protected Serializable prepareToReceive(String retorno) {
    	Gson gson = new Gson();
		// objeto is typed DefaultObj, so the parsed ModeloObj is stored through that wider type.
		objeto = gson.fromJson(retorno, ModeloObj.class);
		return objeto;
    }


    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> param = null;

		return param;
    }


    @Override
    public boolean enviar(DefaultObj obj) {
        // Returns false at once. obj is not stored, so objeto is only ever set by
        // prepareToReceive.
        return false;
    }
}
