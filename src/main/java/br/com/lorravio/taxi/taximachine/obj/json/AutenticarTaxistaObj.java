/*
 * Carries a login request (user_id, login and senha, all transient) and its reply, a TaxistaJson
 * holding an id and a status string.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

public class AutenticarTaxistaObj extends DefaultObj {

    private static final long serialVersionUID = -8302193421795284035L;

    private transient String user_id;
    private transient String login;
    private transient String senha;
    /**
     * response has no setter, and nothing in this class assigns it or the inner fields.
     */
    private TaxistaJson response;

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

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public TaxistaJson getResponse() {
        return response;
    }

    /**
     * Inner class, so each instance is tied to an enclosing AutenticarTaxistaObj.
     */
    public class TaxistaJson implements java.io.Serializable {

        private static final long serialVersionUID = 5120340932511342816L;

        private String id;
        private String status;

        public String getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }
    }

}
