/*
 * Holds the queue for one ponto_apoio: a transient ponto_apoio_id, which is not serialized, and a
 * response array of FilaPA entries. Each entry carries a name and a position as strings, with the
 * same shape as ListaFilaAreaObj.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

public class ListaFilaPAObj extends DefaultObj {

    private static final long serialVersionUID = -5935759169646256397L;

    /**
     * Transient, so it is left out of the serialized form while response is kept.
     */
    private transient String ponto_apoio_id;
    private FilaPA[] response;



    public FilaPA[] getResponse() {
        return response;
    }

    public void setResponse(FilaPA[] response) {
        this.response = response;
    }


    public String getPonto_apoio_id() {
        return ponto_apoio_id;
    }

    public void setPonto_apoio_id(String ponto_apoio_id) {
        this.ponto_apoio_id = ponto_apoio_id;
    }


    public class FilaPA implements Serializable
    {

        private static final long serialVersionUID = 2956726687745395167L;
        public String nome;
        public String pos;
    }

}
