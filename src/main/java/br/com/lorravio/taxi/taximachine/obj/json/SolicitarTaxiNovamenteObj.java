/*
 * Holds user_id, an id and cliente_id for asking for a taxi again. All three are transient, so
 * they exist only in memory and are dropped by Java serialization and Gson's default mapping.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

public class SolicitarTaxiNovamenteObj extends DefaultObj {

    private static final long serialVersionUID = 2353647370959277802L;

    private transient String user_id;
    private transient String id;
    private transient String cliente_id;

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

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }
}
