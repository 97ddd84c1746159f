/*
 * Holds the user_id and taxista_id for a pending authorization request; both are transient, so
 * they live only in memory and are dropped by Java serialization and Gson's default mapping.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

public class AutorizacaoPendenteObj extends DefaultObj {

    private static final long serialVersionUID = 4590918294016240934L;

    private transient String user_id;
    private transient String taxista_id;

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

}
