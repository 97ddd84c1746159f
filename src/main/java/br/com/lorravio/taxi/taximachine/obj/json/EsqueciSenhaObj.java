/*
 * Carries a user id and a login as transient inputs, and exposes a response whose only content is
 * a message string.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

public class EsqueciSenhaObj extends DefaultObj {

    private static final long serialVersionUID = 7192220345621241919L;

    private transient String user_id;
    private transient String login;
    /**
     * There is only a getter, and nothing in this class assigns the field, so it stays null until
     * something outside this class's methods fills it.
     */
    private EsqueciSenhaJson response;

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

    public EsqueciSenhaJson getResponse() {
        return response;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing EsqueciSenhaObj, and Java
     * serialization of it also writes that enclosing object.
     */
    public class EsqueciSenhaJson implements Serializable {

        private static final long serialVersionUID = -9174287366948936308L;

        private String mensagem;

        public String getMensagem() {
            return mensagem;
        }
    }

}
