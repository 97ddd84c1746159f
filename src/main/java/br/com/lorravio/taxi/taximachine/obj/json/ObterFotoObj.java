/*
 * Holds the user_id and id for a photo request, plus imageBytes for the photo data.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

public class ObterFotoObj extends DefaultObj {

    private static final long serialVersionUID = 117998321657921754L;

    private transient String user_id;
    private transient String id;
    /**
     * Transient like the ids, so the image bytes are never written when this object is serialized.
     */
    private transient byte[] imageBytes;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }
}
