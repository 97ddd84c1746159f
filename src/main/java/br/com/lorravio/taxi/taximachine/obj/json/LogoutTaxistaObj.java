/*
 * Holds user_id, login and id for a driver logout request. All three are transient strings, so
 * they are present only in the live object and are omitted by Java serialization and Gson's
 * default mapping.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

public class LogoutTaxistaObj extends DefaultObj {

    private static final long serialVersionUID = -3750929180428193299L;

    private transient String user_id;
    private transient String login;
    private transient String id;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
