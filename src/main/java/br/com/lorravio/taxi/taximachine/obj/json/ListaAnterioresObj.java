/*
 * Holds the data for one conversation's message list: taxista_id, conversa_id, primeira, and the
 * MensagemJson array in response. No field here is transient, so all four stay part of the
 * object's serialized form. Every field stays null until its setter runs.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

public class ListaAnterioresObj extends DefaultObj {

    private static final long serialVersionUID = 6011468997407976245L;

    private String taxista_id;
    private String conversa_id;
    private String primeira;
    private MensagemJson[] response;

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public MensagemJson[] getResponse() {
        return response;
    }

    public void setResponse(MensagemJson[] response) {
        this.response = response;
    }

    public String getConversa_id() {
        return conversa_id;
    }

    public void setConversa_id(String conversa_id) {
        this.conversa_id = conversa_id;
    }

    public String getPrimeira() {
        return primeira;
    }

    public void setPrimeira(String primeira) {
        this.primeira = primeira;
    }

}
