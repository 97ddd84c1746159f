/*
 * Carries a ride id and a driver id for rejecting a ride; both are transient, so Java
 * serialization of this object writes neither of them.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

public class RejeitarCorridaObj extends DefaultObj {

    private static final long serialVersionUID = -2648596490106143039L;

    private transient String id;
    private transient String taxista_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }
}
