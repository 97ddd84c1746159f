/*
 * Holds one request and its reply for accepting a ride. The four transient fields carry the
 * caller's identifiers and version. response receives an AceitarCorridaJson with pickup,
 * destination, passenger, fare and status data. The request side has setters and getters, while
 * the reply side exposes getters only.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

public class AceitarCorridaObj extends DefaultObj {

    private static final long serialVersionUID = -8907186339906318643L;

    /**
     * The request fields are transient, so Java serialization of this object keeps only response.
     */
    private transient String user_id;
    private transient String taxista_id;
    private transient String versao;
    private transient String id;
    private AceitarCorridaJson response;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public AceitarCorridaJson getResponse() {
        return response;
    }

    public void setResponse(AceitarCorridaJson response) {
        this.response = response;
    }

    /**
     * Inner (non-static) class, so each instance belongs to an enclosing AceitarCorridaObj.
     * Nothing in it assigns its fields; they are read through getters.
     */
    public class AceitarCorridaJson implements Serializable {

        private static final long serialVersionUID = 3283504794315334565L;

        /**
         * The status type is shared with SolicitarTaxiObj rather than defined here.
         */
        private SolicitarTaxiObj.StatusSolicitacaoObj statusSolicitacao;
        private String aviso_taxista;
        private String referencia_partida;
        /**
         * The fare is kept as text, so any arithmetic on it needs parsing first.
         */
        private String valor_corrida;
        private String nome_bandeira_chamada;
        /**
         * Primitive boolean, so it reads false when never assigned, while the Double coordinates
         * below stay null.
         */
        private boolean requer_finalizacao;
        private String endereco_partida;
        private String complemento_partida;
        private String bairro_partida;
        private String cep_partida;
        private String enderecoDesejado;
        private String bairroDesejado;
        private String nome_passageiro;
        private String telefone_passageiro;
        private String passageiros;
        private String observacao;
        /**
         * Pickup and desired coordinates are separate boxed Double pairs. Callers must check each
         * for null before unboxing, or a NullPointerException follows.
         */
        private Double lat_partida;
        private Double lng_partida;
        private Double latDesejado;
        private Double lngDesejado;

        public SolicitarTaxiObj.StatusSolicitacaoObj getStatusSolicitacao() {
            return statusSolicitacao;
        }

        public String getAviso_taxista() {
            return aviso_taxista;
        }

        public String getReferencia_partida() {
            return referencia_partida;
        }

        public String getValor_corrida() {
            return valor_corrida;
        }

        public String getNome_bandeira_chamada() {
            return nome_bandeira_chamada;
        }

        public boolean getRequer_finalizacao() {
            return requer_finalizacao;
        }

        public String getEndereco_partida() {
            return endereco_partida;
        }

        public String getComplemento_partida() {
            return complemento_partida;
        }

        public String getBairro_partida() {
            return bairro_partida;
        }

        public String getCep_partida() {
            return cep_partida;
        }

        public String getEnderecoDesejado() {
            return enderecoDesejado;
        }

        public String getBairroDesejado() {
            return bairroDesejado;
        }

        public String getNome_passageiro() {
            return nome_passageiro;
        }

        public String getTelefone_passageiro() {
            return telefone_passageiro;
        }

        public String getPassageiros() {
            return passageiros;
        }

        public String getObservacao() {
            return observacao;
        }

        public Double getLat_partida() {
            return lat_partida;
        }

        public Double getLng_partida() {
            return lng_partida;
        }

        public Double getLatDesejado() {
            return latDesejado;
        }

        public Double getLngDesejado() {
            return lngDesejado;
        }
    }

}
