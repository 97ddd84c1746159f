/*
 * Holds the queue for one area: area_id, which is transient and so not part of the serialized
 * form, plus a response array of FilaArea entries. Each entry is a name and a position, both
 * strings.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

public class ListaFilaAreaObj extends DefaultObj {

    private static final long serialVersionUID = -5935759169646256397L;

    /**
     * Transient, so only response survives serialization.
     */
    private transient String area_id;
    private FilaArea[] response;



    public FilaArea[] getResponse() {
        return response;
    }

    public void setResponse(FilaArea[] response) {
        this.response = response;
    }


    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }


    public class FilaArea implements Serializable
    {

        private static final long serialVersionUID = 2956726687745395167L;
        public String nome;
        public String pos;
    }

}
