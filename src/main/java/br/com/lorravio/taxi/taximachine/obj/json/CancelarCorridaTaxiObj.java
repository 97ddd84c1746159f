/*
 * Holds the four string identifiers a cancellation needs: the id, the user, the driver and the
 * chosen cancellation reason. Every field is transient, so a copy made by Java serialization or
 * Gson's defaults carries none of them.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

public class CancelarCorridaTaxiObj extends DefaultObj {

    private static final long serialVersionUID = -1566622676683807415L;

    private transient String id;
    private transient String user_id;
    private transient String taxista_id;
    /**
     * The reason is passed as its id, not as text.
     */
    private transient String motivo_cancelamento_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public String getMotivo_cancelamento_id() {
        return motivo_cancelamento_id;
    }

    public void setMotivo_cancelamento_id(String motivo_cancelamento_id) {
        this.motivo_cancelamento_id = motivo_cancelamento_id;
    }

}
