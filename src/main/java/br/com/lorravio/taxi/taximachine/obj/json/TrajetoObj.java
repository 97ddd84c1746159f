/*
 * Takes a transient user id and id as inputs, and holds the response as a two-dimensional array of
 * boxed Doubles.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

public class TrajetoObj extends DefaultObj {

    private static final long serialVersionUID = 7625487550151425972L;

    private transient String user_id;
    private transient String id;
    /**
     * The array can be jagged: each row may have its own length and any element may be null, so
     * check both before reading an entry.
     */
    private Double[][] response;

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

    public Double[][] getResponse() {
        return response;
    }

    public void setResponse(Double[][] response) {
        this.response = response;
    }
}
