/*
 * Holds a city query keyed by the transient uf_id, and its reply. The reply is an array of
 * CidadeJson, each with an id, a name and a UFObj.UFJson.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

public class CidadeObj extends DefaultObj {

    private static final long serialVersionUID = 3017375220482498139L;

    private transient String uf_id;
    private CidadeJson[] response;

    public String getUf_id() {
        return uf_id;
    }

    public void setUf_id(String uf_id) {
        this.uf_id = uf_id;
    }

    public CidadeJson[] getResponse() {
        return response;
    }

    public class CidadeJson implements Serializable {

        private static final long serialVersionUID = 9077926645179537627L;

        private String id;
        private String nome_cidade;
        private UFObj.UFJson uf;

        public String getId() {
            return id;
        }

        public String getNome_cidade() {
            return nome_cidade;
        }

        public UFObj.UFJson getUf() {
            return uf;
        }

        /**
         * Returns only the city name, so anything that renders items by toString shows the name. A
         * city whose name was never set returns null.
         */
        @Override
        public String toString() {
            return nome_cidade;
        }
    }

}
