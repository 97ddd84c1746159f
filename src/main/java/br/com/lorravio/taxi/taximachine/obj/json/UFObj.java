/*
 * Holds a response array of entries, each with an id, a sigla and a name, and all three are
 * read-only.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

public class UFObj extends DefaultObj {

    private static final long serialVersionUID = -1537230967815243377L;

    private UFJson[] response;

    public UFJson[] getResponse() {
        return response;
    }

    /**
     * Callers can replace the whole array through this setter, but the entries themselves have no
     * setters.
     */
    public void setResponse(UFJson[] response) {
        this.response = response;
    }

    public class UFJson implements Serializable {

        private static final long serialVersionUID = 5318032215660791922L;

        private String id;
        private String sigla;
        private String nome;

        public String getId() {
            return id;
        }

        public String getSigla() {
            return sigla;
        }

        public String getNome() {
            return nome;
        }
    }

}
