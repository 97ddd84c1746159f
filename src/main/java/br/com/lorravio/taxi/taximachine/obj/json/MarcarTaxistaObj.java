/*
 * Holds user_id, cliente_id, taxista_id and tipo_relacionamento for a request linking a client and
 * a driver. All four are transient, so none is written when the object is serialized.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

public class MarcarTaxistaObj extends DefaultObj {

    private static final long serialVersionUID = 5329893267409228020L;

    private transient String user_id;
    private transient String cliente_id;
    private transient String taxista_id;
    /**
     * Has a getter but no setter, so it stays null unless written directly.
     */
    private transient String tipo_relacionamento;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public String getTipo_relacionamento() {
        return tipo_relacionamento;
    }
}
