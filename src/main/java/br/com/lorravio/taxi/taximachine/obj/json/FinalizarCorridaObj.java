/*
 * Builds a request to finish a ride from a transient user id plus a Solicitacao that holds the
 * ride id, driver id, fare, authorization number and driver note, all as strings. Solicitacao is a
 * static nested class, so other types such as EnviarFinalizacaoObj can create it without an
 * enclosing FinalizarCorridaObj.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

public class FinalizarCorridaObj extends DefaultObj {

    private static final long serialVersionUID = -5659905464375259376L;

    private transient String user_id;
    /**
     * Created with the object so callers set its fields in place; no setter exists to swap it for
     * another instance.
     */
    private transient Solicitacao solicitacao = new Solicitacao();

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public Solicitacao getSolicitacao() {
        return solicitacao;
    }

    public static class Solicitacao implements Serializable {

        private static final long serialVersionUID = -3267754329254884489L;

        private String id;
        private String taxista_id;
        /**
         * Kept as a String, so the number format is up to the caller; nothing here parses or
         * checks it.
         */
        private String valor_corrida;
        private String numero_autorizacao;
        /**
         * Write-only within this class: it has a setter but no getter.
         */
        private String observacao_taxista;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTaxista_id() {
            return taxista_id;
        }

        public void setTaxista_id(String taxista_id) {
            this.taxista_id = taxista_id;
        }

        public String getValor_corrida() {
            return valor_corrida;
        }

        public void setValor_corrida(String valor_corrida) {
            this.valor_corrida = valor_corrida;
        }

        public String getNumero_autorizacao() {
            return numero_autorizacao;
        }

        public void setNumero_autorizacao(String numero_autorizacao) {
            this.numero_autorizacao = numero_autorizacao;
        }

        public void setObservacao_taxista(String observacao_taxista) {
            this.observacao_taxista = observacao_taxista;
        }
    }

}
