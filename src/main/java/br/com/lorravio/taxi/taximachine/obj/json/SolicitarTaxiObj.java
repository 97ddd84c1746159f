/*
 * Models a taxi request made of a transient user id plus a solicitacao that holds the request id
 * and a status object. The status carries a code, a name and a client message, each name and
 * message in three variants, and two boolean flags. getNomeCorreto passes the name variants to
 * Util.getMessageFromIdioma to pick one, while the message variants are exposed raw. Both nested
 * types are inner classes, so building one needs an enclosing SolicitarTaxiObj.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.Serializable;

public class SolicitarTaxiObj extends DefaultObj {

    private static final long serialVersionUID = 7310688164829045372L;

    private transient String user_id;
    /**
     * Not transient, unlike user_id, so it is part of the Java serialized form of this object.
     */
    private SolicitarTaxiJson solicitacao;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public SolicitarTaxiJson getSolicitacao() {
        return solicitacao;
    }

    public void setSolicitacao(SolicitarTaxiJson solicitacao) {
        this.solicitacao = solicitacao;
    }

    public class SolicitarTaxiJson implements Serializable {

        private static final long serialVersionUID = -4158911702285376054L;

        private String id;
        private StatusSolicitacaoObj statusSolicitacao;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public StatusSolicitacaoObj getStatusSolicitacao() {
            return statusSolicitacao;
        }

        /**
         * The setter's name (status_solicitacao) differs from the getter's and the field's
         * (statusSolicitacao), so search for both forms when tracing or renaming this property.
         */
        public void setStatus_solicitacao(StatusSolicitacaoObj statusSolicitacao) {
            this.statusSolicitacao = statusSolicitacao;
        }
    }

    public class StatusSolicitacaoObj implements Serializable {

        private static final long serialVersionUID = 1995403478823610938L;

        private String status;
        private String nome;
        private String nome_en;
        private String nome_es;
        private String mensagem_cliente;
        private String mensagem_cliente_en;
        private String mensagem_cliente_es;
        /**
         * Primitive booleans default to false, so a status that was never given these values reads
         * false from both getters.
         */
        private boolean requer_valor;
        private boolean requer_obs;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getNome_en() {
            return nome_en;
        }

        public void setNome_en(String nome_en) {
            this.nome_en = nome_en;
        }

        public String getNome_es() {
            return nome_es;
        }

        public void setNome_es(String nome_es) {
            this.nome_es = nome_es;
        }

        /**
         * Passes the name in base, _en, _es order, and the result comes only from Util's choice
         * among those three stored values.
         */
        public String getNomeCorreto() {
            return Util.getMessageFromIdioma(nome, nome_en, nome_es);
        }

        /**
         * Only the raw variants of the client message are exposed, so callers pick the language
         * themselves, unlike with getNomeCorreto.
         */
        public String getMensagem_cliente() {
            return mensagem_cliente;
        }

        public void setMensagem_cliente(String mensagem_cliente) {
            this.mensagem_cliente = mensagem_cliente;
        }

        public String getMensagem_cliente_en() {
            return mensagem_cliente_en;
        }

        public void setMensagem_cliente_en(String mensagem_cliente_en) {
            this.mensagem_cliente_en = mensagem_cliente_en;
        }

        public String getMensagem_cliente_es() {
            return mensagem_cliente_es;
        }

        public void setMensagem_cliente_es(String mensagem_cliente_es) {
            this.mensagem_cliente_es = mensagem_cliente_es;
        }

        public boolean getRequer_valor() {
            return requer_valor;
        }

        public void setRequer_valor(boolean requer_valor) {
            this.requer_valor = requer_valor;
        }

        public boolean getRequer_obs() {
            return requer_obs;
        }

        public void setRequer_obs(boolean requer_obs) {
            this.requer_obs = requer_obs;
        }
    }

}
