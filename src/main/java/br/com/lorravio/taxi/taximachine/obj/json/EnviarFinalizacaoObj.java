/*
 * Holds a user id and a ride-finish payload, both transient so Java serialization of this object
 * skips them; the payload reuses FinalizarCorridaObj's static nested Solicitacao type.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

public class EnviarFinalizacaoObj extends DefaultObj {

    private static final long serialVersionUID = 8363584407979485942L;

    private transient String user_id;
    /**
     * Created with the object, so getSolicitacao never returns null; callers fill it in place,
     * since there is no setter to replace it.
     */
    private transient FinalizarCorridaObj.Solicitacao solicitacao = new FinalizarCorridaObj.Solicitacao();

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public FinalizarCorridaObj.Solicitacao getSolicitacao() {
        return solicitacao;
    }

}
