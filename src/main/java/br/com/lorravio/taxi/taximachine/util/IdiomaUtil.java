/*
 * Holds one language list (IdiomaObj) for the whole app behind a lazily created singleton and
 * answers id, name and lookup queries over its response array. The data is static, so setData on
 * any instance replaces what every caller sees. Until setData is called, every query returns an
 * empty result.
 */
package br.com.lorravio.taxi.taximachine.util;

import br.com.lorravio.taxi.taximachine.obj.json.IdiomaObj;

public class IdiomaUtil {
    private static IdiomaObj idiomaObj;
    private static IdiomaUtil instance;

    public void setData(IdiomaObj _idiomaObj) {
        idiomaObj = _idiomaObj;
    }

    public IdiomaObj getData() {
        return idiomaObj;
    }

    public static IdiomaUtil getInstance() {
        if (instance == null) {
            instance = new IdiomaUtil();
        }
        return instance;
    }

    /**
     * Returns "" when there is no data or when indice is outside the response array; in the second
     * case the exception is swallowed.
     */
    public String getIdFromIndex(int indice) {
        String s = "";
        if (idiomaObj != null && idiomaObj.getResponse() != null) {
            try {
                s = idiomaObj.getResponse()[indice].getId();
            } catch (Exception e) {
                //tudo bem
            }
        }
        return s;
    }

    /**
     * Names come in response order, so position i here matches getIdFromIndex(i). This lets a
     * spinner position be turned into an id.
     */
    public String[] getTextoIdiomas() {
        String[] textos;
        if (idiomaObj != null && idiomaObj.getResponse() != null) {
            textos = new String[idiomaObj.getResponse().length];
            int contador = 0;
            IdiomaObj.IdiomaJson[] idiomas = idiomaObj.getResponse();
            for (IdiomaObj.IdiomaJson i : idiomas) {
                textos[contador++] = i.getNome();
            }
        } else {
            textos = new String[0];
        }
        return textos;
    }

    /**
     * Never returns null: an unknown id, an empty id or missing data all yield a new empty
     * IdiomaJson.
     */
    public IdiomaObj.IdiomaJson getIdiomaById(String id) {
        if (!Util.ehVazio(id) && idiomaObj != null && idiomaObj.getResponse() != null) {
            IdiomaObj.IdiomaJson[] idiomas = idiomaObj.getResponse();
            for (int indice = 0, tamanho = idiomas.length; indice < tamanho; indice++) {
                IdiomaObj.IdiomaJson json = idiomas[indice];
                if (id.equals(json.getId())) {
                    return json;
                }
            }
            return new IdiomaObj().new IdiomaJson();
        } else {
            return new IdiomaObj().new IdiomaJson();
        }
    }

}
