/*
 * Combines four transient request values (a conversation id, a driver id, ultima and a message
 * text) with a MensagemJson array response. Unlike most response fields in these classes, the
 * response has a setter.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

public class ListaMensagensObj extends DefaultObj {

    private static final long serialVersionUID = 1043913798291622887L;

    private transient String conversa_id;
    private transient String taxista_id;
    private transient String ultima;
    private transient String texto;
    /**
     * Not transient, so Java serialization writes it, while the four inputs above are skipped.
     */
    private MensagemJson[] response;

    public String getConversa_id() {
        return conversa_id;
    }

    public void setConversa_id(String conversa_id) {
        this.conversa_id = conversa_id;
    }

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public String getUltima() {
        return ultima;
    }

    public void setUltima(String ultima) {
        this.ultima = ultima;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public MensagemJson[] getResponse() {
        return response;
    }

    public void setResponse(MensagemJson[] response) {
        this.response = response;
    }
}
