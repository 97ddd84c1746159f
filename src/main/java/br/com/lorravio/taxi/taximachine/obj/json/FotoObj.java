/*
 * Pairs the inputs of a photo upload with a response that yields only an id. The inputs are a user
 * id, a purpose string and the raw image bytes, all transient.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

public class FotoObj extends DefaultObj {

    private static final long serialVersionUID = 7153336351177687082L;

    private transient String user_id;
    private transient String finalidade;
    /**
     * The array is stored and returned as the same reference, so any change the caller makes after
     * setFoto shows through getFoto.
     */
    private transient byte[] foto;
    private FotoJson response;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFinalidade() {
        return finalidade;
    }

    public void setFinalidade(String finalidade) {
        this.finalidade = finalidade;
    }

    public byte[] getFoto() {
        return foto;
    }

    public void setFoto(byte[] foto) {
        this.foto = foto;
    }

    public FotoJson getResponse() {
        return response;
    }

    /**
     * Non-static inner class, so an instance can only be created through an enclosing FotoObj.
     */
    public class FotoJson implements Serializable {

        private static final long serialVersionUID = 6545169856862121314L;

        private String id;

        public String getId() {
            return id;
        }
    }

}
