/*
 * Holds the five inputs of a password change: user_id, login, current password, new password and
 * its confirmation. All are transient, so none is written by Java serialization or Gson's default
 * mapping.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

public class TrocarSenhaObj extends DefaultObj {

    private static final long serialVersionUID = 4287788244918033277L;

    private transient String user_id;
    private transient String login;
    private transient String senha;
    private transient String nova_senha;
    /**
     * This class does not compare it with nova_senha.
     */
    private transient String confirmacao;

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

    public String getNova_senha() {
        return nova_senha;
    }

    public void setNova_senha(String nova_senha) {
        this.nova_senha = nova_senha;
    }

    public String getConfirmacao() {
        return confirmacao;
    }

    public void setConfirmacao(String confirmacao) {
        this.confirmacao = confirmacao;
    }
}
