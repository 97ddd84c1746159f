/*
 * Fetches the queue list from "taxista/listaFilas" and parses the JSON reply into a ListaFilasObj.
 * No request fields are sent. The object given to enviar is stored, but its fields are never read,
 * and the parsed reply replaces it.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.ListaFilasObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ListaPAsService extends CoreCommJ {

    //ALTERAR A URL ABAIXO DE ACORDO COM O SERVIÇO
    private static final String URL_DETALHES = "taxista/listaFilas";

    //MANTER ESTA VARIÁVEL ATUALIZADA
    private ListaFilasObj objeto;

    public ListaPAsService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_DETALHES, true);
        setShowProgress(true);
    }


    @Override
    protected Serializable prepareToReceive(String retorno) {
    	Gson gson = new Gson();
		objeto = gson.fromJson(retorno, ListaFilasObj.class);
		return objeto;
    }


    @Override
    protected Map<String, Object> prepareToSend() {
        // The map is left empty rather than null, so no fields of objeto go into the parameters
        // for this endpoint.
        Map<String, Object> param = new HashMap<String, Object>();

		return param;
    }


    @Override
    public boolean enviar(DefaultObj obj) {
    	//ALTERAR A LINHA ABAIXO DE ACORDO COM O SERVIÇO
    	objeto = (ListaFilasObj) obj;
        // The cast still throws ClassCastException if obj is not a ListaFilasObj, even though none
        // of its fields are read.
        return super.enviar();
    }
}
