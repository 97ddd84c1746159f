/*
 * Holds only a response array of id and name pairs, with no request inputs of its own.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

public class IdiomaObj extends DefaultObj {

    private static final long serialVersionUID = 1762161633485968193L;

    /**
     * There is a getter but no setter, and nothing here assigns the array, so it can be null and
     * should be checked before iterating.
     */
    private IdiomaJson[] response;

    public IdiomaJson[] getResponse() {
        return response;
    }

    /**
     * Unlike the outer response, this type has setters for both fields, but as an inner class it
     * can only be created through an IdiomaObj instance.
     */
    public class IdiomaJson implements Serializable {

        private static final long serialVersionUID = -8462651307762782537L;

        private String id;
        private String nome;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }
    }

}
