/*
 * Holds a driver's conversation list as an array of Conversa entries in response. Conversa can be
 * built straight from a PushPayloadObj. It starts with zero unread messages and a last sequence of
 * "0", and isGrupo tells group conversations apart by their tipo. Both Conversa counters are
 * strings, not numbers.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.GCM.PushPayloadObj;

import java.io.Serializable;

public class ListaConversasObj extends DefaultObj {

    private static final long serialVersionUID = -5935759169646256397L;

    private String taxista_id;
    private Conversa[] response;

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public Conversa[] getResponse() {
        return response;
    }

    public void setResponse(Conversa[] response) {
        this.response = response;
    }


    public class Conversa implements Serializable
    {
        private static final long serialVersionUID = -417960079108273424L;
        public String id;
        public String tipo;
        public String assunto;
        public String nao_lidas;
        public String ultimo_sequencial;

        /**
         * Builds an entry from a push payload. Id comes from getConversaId, tipo from tu and
         * assunto from au of getMensagemWAJson. The two counters start as the string "0".
         */
        public Conversa(PushPayloadObj pObj) {
            this.id = pObj.getConversaId();
            this.tipo = pObj.getMensagemWAJson().tu;
            this.assunto =pObj.getMensagemWAJson().au;
            this.nao_lidas = "0";
            this.ultimo_sequencial = "0";
        }

        /**
         * True only for tipo "G" or "g". A null tipo gives false, because equalsIgnoreCase is
         * called on the literal.
         */
        public boolean isGrupo()
        {
            return "G".equalsIgnoreCase(tipo);
        }
    }
}
