/*
 * Carries a ride details request and its reply. The three request values are transient and can be
 * given through the three-argument constructor or the setters. The reply, a DetalhesCorridaJson,
 * gathers payment, pickup, destination, passenger and status data. It reuses types from
 * SolicitarTaxiObj, RegistroCorridaObj, MotivoCancelamentoObj and CidadeObj, and adds its own
 * Empresa and Cliente.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

public class DetalhesCorridaTaxistaObj extends DefaultObj {

    private static final long serialVersionUID = 5259434907509393874L;

    private transient String user_id;
    private transient String taxista_id;
    /**
     * The request id is transient and separate from the id inside DetalhesCorridaJson.
     */
    private transient String id;
    private DetalhesCorridaJson response;

    /**
     * Leaves all three request values null until the setters run.
     */
    public DetalhesCorridaTaxistaObj() {
    }

    /**
     * All three parameters are strings, so the compiler cannot catch arguments passed in the wrong
     * order.
     */
    public DetalhesCorridaTaxistaObj(String user_id, String taxista_id, String id) {
        this.user_id = user_id;
        this.taxista_id = taxista_id;
        this.id = id;
    }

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public DetalhesCorridaJson getResponse() {
        return response;
    }

    /**
     * Inner class whose fields nothing here assigns; read it through its getters.
     */
    public class DetalhesCorridaJson implements Serializable {

        private static final long serialVersionUID = 2188789885928574666L;

        private String id;
        private String tipo_pagamento;
        private String numero_autorizacao;
        private String referencia_partida;
        private String aviso_taxista;
        /**
         * Boxed Boolean, unlike the primitive requer_finalizacao in AceitarCorridaObj, so it can
         * be null. Unboxing a null throws NullPointerException, so test for null or compare with
         * Boolean.TRUE.
         */
        private Boolean requer_finalizacao;
        private Boolean cancelada_pelo_cliente;
        private String valor_corrida;
        private String nome_bandeira_chamada;
        /**
         * The destination appears twice: in these text fields and in the Desejado address and
         * coordinates below. Nothing in this class links the two sets.
         */
        private String endereco_destino;
        private String bairro_destino;
        private SolicitarTaxiObj.StatusSolicitacaoObj statusSolicitacao;
        /**
         * RegistroCorridaObj is used directly here, not a nested Json type.
         */
        private RegistroCorridaObj registroCorrida;
        private MotivoCancelamentoObj.MotivoCancelamentoJson motivoCancelamento;
        private Empresa empresa;
        private Cliente cliente;
        private String nome_passageiro;
        private String telefone_passageiro;
        private String passageiros;
        private String observacao;
        private String endereco_partida;
        private String complemento_partida;
        private String bairro_partida;
        private String cep_partida;
        private String enderecoDesejado;
        private String bairroDesejado;
        /**
         * The coordinates are boxed Double and may be null; check before unboxing.
         */
        private Double lat_partida;
        private Double lng_partida;
        private Double latDesejado;
        private Double lngDesejado;
        private CidadeObj.CidadeJson cidadePartida;

        public String getId() {
            return id;
        }

        public String getTipo_pagamento() {
            return tipo_pagamento;
        }

        public String getNumero_autorizacao() {
            return numero_autorizacao;
        }

        public String getReferencia_partida() {
            return referencia_partida;
        }

        public String getAviso_taxista() {
            return aviso_taxista;
        }

        public Boolean getRequer_finalizacao() {
            return requer_finalizacao;
        }

        public Boolean getCancelada_pelo_cliente() {
            return cancelada_pelo_cliente;
        }

        public String getValor_corrida() {
            return valor_corrida;
        }

        public String getNome_bandeira_chamada() {
            return nome_bandeira_chamada;
        }

        public String getEndereco_destino() {
            return endereco_destino;
        }

        public String getBairro_destino() {
            return bairro_destino;
        }

        public SolicitarTaxiObj.StatusSolicitacaoObj getStatusSolicitacao() {
            return statusSolicitacao;
        }

        public RegistroCorridaObj getRegistroCorrida() {
            return registroCorrida;
        }

        public MotivoCancelamentoObj.MotivoCancelamentoJson getMotivoCancelamento() {
            return motivoCancelamento;
        }

        public Empresa getEmpresa() {
            return empresa;
        }

        public Cliente getCliente() {
            return cliente;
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

        public CidadeObj.CidadeJson getCidadePartida() {
            return cidadePartida;
        }
    }

    /**
     * Holds only a name.
     */
    public class Empresa implements Serializable {

        private static final long serialVersionUID = -3424337477830028396L;

        private String nome;

        public String getNome() {
            return nome;
        }
    }

    /**
     * Carries contact and address fields, unlike the single-name Cliente in
     * DetalhesCorridaClienteObj. Each is an inner class tied to its own enclosing object.
     */
    public class Cliente implements Serializable {

        private static final long serialVersionUID = -602874923842806510L;

        private String id;
        private String nome_razao;
        private String sobrenome_fantasia;
        private String nome_contato;
        private String email;
        private String telefone;
        private String endereco;
        private String bairro;
        /**
         * Text, with no set of allowed values defined here.
         */
        private String tipo_cliente;

        public String getId() {
            return id;
        }

        public String getNome_razao() {
            return nome_razao;
        }

        public String getSobrenome_fantasia() {
            return sobrenome_fantasia;
        }

        public String getNome_contato() {
            return nome_contato;
        }

        public String getEmail() {
            return email;
        }

        public String getTelefone() {
            return telefone;
        }

        public String getEndereco() {
            return endereco;
        }

        public String getBairro() {
            return bairro;
        }

        public String getTipo_cliente() {
            return tipo_cliente;
        }
    }

}
