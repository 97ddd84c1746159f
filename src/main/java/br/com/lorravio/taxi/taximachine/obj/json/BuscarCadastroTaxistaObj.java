/*
 * Carries a profile lookup request, made of the transient user_id and id, and its reply. The
 * reply, a BuscarCadastroTaxistaJson, holds personal, address, payment, bank and photo data, a
 * city and a list of Idioma entries. The reply side has getters only and reuses
 * CidadeObj.CidadeJson for the city.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

public class BuscarCadastroTaxistaObj extends DefaultObj {

    private static final long serialVersionUID = -6921692654056874783L;

    /**
     * Transient, so Java serialization of this object keeps only response.
     */
    private transient String user_id;
    private transient String id;
    private BuscarCadastroTaxistaJson response;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public BuscarCadastroTaxistaJson getResponse() {
        return response;
    }

    /**
     * Inner class whose fields nothing here assigns. Each getter returns the stored value as is.
     */
    public class BuscarCadastroTaxistaJson implements Serializable {

        private static final long serialVersionUID = -3196725921109904760L;

        /**
         * The six aceita flags are primitive booleans, so any flag never assigned reads false
         * rather than null.
         */
        private boolean aceita_cartao_credito;
        private boolean aceita_cartao_debito;
        private boolean aceita_animais;
        private boolean aceita_encomendas;
        private boolean aceita_ticket;
        private boolean aceita_voucher;
        private String nome;
        private String email;
        private String telefone;
        private String cpf;
        /**
         * Dates, card validity and bank numbers are all held as text, and no format is checked
         * here.
         */
        private String data_nascimento;
        private String sexo;
        private String vinculo;
        private String numero_cnh;
        private String mensagem;
        private String endereco;
        private String complemento;
        private String bairro;
        private String cep;
        private String forma_pagamento;
        private String bandeira_cartao;
        private String nome_cartao;
        private String numero_cartao;
        private String codigo_seguranca_cartao;
        private String validade_cartao;
        private String cpf_titular_conta;
        private String nome_titular_conta;
        private String numero_banco;
        private String numero_agencia;
        private String numero_conta;
        /**
         * Photos are referenced by id strings; this class holds no image data.
         */
        private String foto_rosto_id;
        private String foto_autonomia_frente_id;
        private String foto_autonomia_verso_id;
        /**
         * The city type comes from CidadeObj, so its toString gives the city name.
         */
        private CidadeObj.CidadeJson cidade;
        /**
         * getIdiomas returns this same array reference, so changes to its elements show through
         * this object. The array is null when never assigned.
         */
        private Idioma[] idiomas;

        public boolean getAceita_cartao_credito() {
            return aceita_cartao_credito;
        }

        public boolean getAceita_cartao_debito() {
            return aceita_cartao_debito;
        }

        public boolean getAceita_animais() {
            return aceita_animais;
        }

        public boolean getAceita_encomendas() {
            return aceita_encomendas;
        }

        public boolean getAceita_ticket() {
            return aceita_ticket;
        }

        public boolean getAceita_voucher() {
            return aceita_voucher;
        }

        public String getNome() {
            return nome;
        }

        public String getEmail() {
            return email;
        }

        public String getTelefone() {
            return telefone;
        }

        public String getCpf() {
            return cpf;
        }

        public String getData_nascimento() {
            return data_nascimento;
        }

        public String getSexo() {
            return sexo;
        }

        public String getVinculo() {
            return vinculo;
        }

        public String getNumero_cnh() {
            return numero_cnh;
        }

        public String getMensagem() {
            return mensagem;
        }

        public String getEndereco() {
            return endereco;
        }

        public String getComplemento() {
            return complemento;
        }

        public String getBairro() {
            return bairro;
        }

        public String getCep() {
            return cep;
        }

        public String getForma_pagamento() {
            return forma_pagamento;
        }

        public String getBandeira_cartao() {
            return bandeira_cartao;
        }

        public String getNome_cartao() {
            return nome_cartao;
        }

        public String getNumero_cartao() {
            return numero_cartao;
        }

        public String getCodigo_seguranca_cartao() {
            return codigo_seguranca_cartao;
        }

        public String getValidade_cartao() {
            return validade_cartao;
        }

        public String getCpf_titular_conta() {
            return cpf_titular_conta;
        }

        public String getNome_titular_conta() {
            return nome_titular_conta;
        }

        public String getNumero_banco() {
            return numero_banco;
        }

        public String getNumero_agencia() {
            return numero_agencia;
        }

        public String getNumero_conta() {
            return numero_conta;
        }

        public String getFoto_rosto_id() {
            return foto_rosto_id;
        }

        public String getFoto_autonomia_frente_id() {
            return foto_autonomia_frente_id;
        }

        public String getFoto_autonomia_verso_id() {
            return foto_autonomia_verso_id;
        }

        public CidadeObj.CidadeJson getCidade() {
            return cidade;
        }

        public Idioma[] getIdiomas() {
            return idiomas;
        }
    }

    /**
     * Declared in the outer class rather than inside BuscarCadastroTaxistaJson, so creating one
     * needs a BuscarCadastroTaxistaObj instance. It holds only an id.
     */
    public class Idioma implements Serializable {

        private static final long serialVersionUID = -3692030070762553288L;

        private String id;

        public String getId() {
            return id;
        }
    }

}
