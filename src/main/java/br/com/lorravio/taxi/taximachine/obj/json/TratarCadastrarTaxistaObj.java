/*
 * Carries a driver registration record in both directions: taxista holds the outgoing data, and
 * response holds a record of the same Taxista type. Taxista gathers personal, address, document,
 * card and bank strings, six int flags, three nullable photo ids, a Cidade and an array of Idioma.
 * Apart from its id, Taxista and the two helper types have setters but no getters, so their values
 * cannot be read back through this class's methods. All three nested types are inner classes, so
 * each must be created through a TratarCadastrarTaxistaObj instance.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

public class TratarCadastrarTaxistaObj extends DefaultObj {

    private static final long serialVersionUID = -3629185470028876154L;

    private transient String user_id;
    /**
     * Only user_id is transient; taxista and response both take part in Java serialization.
     */
    private Taxista taxista;
    /**
     * Uses the same type as the outgoing record, so a reply has the same field layout, but getId
     * is the only value readable from it.
     */
    private Taxista response;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public Taxista getTaxista() {
        return taxista;
    }

    public void setTaxista(Taxista taxista) {
        this.taxista = taxista;
    }

    public Taxista getResponse() {
        return response;
    }

    public void setResponse(Taxista response) {
        this.response = response;
    }

    public class Taxista implements Serializable {

        private static final long serialVersionUID = 8121707350254426393L;

        private String id;
        private String nome;
        private String cpf;
        private String sexo;
        /**
         * The birth date is a plain String; no format is enforced here.
         */
        private String data_nascimento;
        private String email;
        private String telefone;
        private String endereco;
        private String complemento;
        private String bairro;
        private String cep;
        private String mensagem;
        private String vinculo;
        private String numero_cnh;
        private String forma_pagamento;
        private String bandeira_cartao;
        private String nome_cartao;
        private String numero_cartao;
        private String validade_cartao;
        private String codigo_seguranca_cartao;
        private String nome_titular_conta;
        private String cpf_titular_conta;
        private String numero_banco;
        private String numero_agencia;
        private String numero_conta;
        /**
         * These six flags are ints, not booleans, and the code puts no range on them, so any int
         * value is stored as given.
         */
        private int aceita_animais;
        private int aceita_cartao_credito;
        private int aceita_cartao_debito;
        private int aceita_encomendas;
        private int aceita_ticket;
        private int aceita_voucher;
        /**
         * Boxed Integer, so an unset photo id stays null rather than 0 and is distinct from an id
         * of zero.
         */
        private Integer foto_rosto_id;
        private Integer foto_autonomia_frente_id;
        private Integer foto_autonomia_verso_id;
        /**
         * Holds the exact Cidade passed to setCidade, so later changes to that object show through
         * here.
         */
        private Cidade cidade;
        /**
         * Stores the caller's array itself, so edits made to it after setIdiomas are seen here;
         * null is accepted.
         */
        private Idioma[] idiomas;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public void setCpf(String cpf) {
            this.cpf = cpf;
        }

        public void setSexo(String sexo) {
            this.sexo = sexo;
        }

        public void setData_nascimento(String data_nascimento) {
            this.data_nascimento = data_nascimento;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setTelefone(String telefone) {
            this.telefone = telefone;
        }

        public void setEndereco(String endereco) {
            this.endereco = endereco;
        }

        public void setComplemento(String complemento) {
            this.complemento = complemento;
        }

        public void setBairro(String bairro) {
            this.bairro = bairro;
        }

        public void setCep(String cep) {
            this.cep = cep;
        }

        public void setMensagem(String mensagem) {
            this.mensagem = mensagem;
        }

        public void setVinculo(String vinculo) {
            this.vinculo = vinculo;
        }

        public void setNumero_cnh(String numero_cnh) {
            this.numero_cnh = numero_cnh;
        }

        public void setForma_pagamento(String forma_pagamento) {
            this.forma_pagamento = forma_pagamento;
        }

        public void setBandeira_cartao(String bandeira_cartao) {
            this.bandeira_cartao = bandeira_cartao;
        }

        public void setNome_cartao(String nome_cartao) {
            this.nome_cartao = nome_cartao;
        }

        public void setNumero_cartao(String numero_cartao) {
            this.numero_cartao = numero_cartao;
        }

        public void setValidade_cartao(String validade_cartao) {
            this.validade_cartao = validade_cartao;
        }

        public void setCodigo_seguranca_cartao(String codigo_seguranca_cartao) {
            this.codigo_seguranca_cartao = codigo_seguranca_cartao;
        }

        public void setNome_titular_conta(String nome_titular_conta) {
            this.nome_titular_conta = nome_titular_conta;
        }

        public void setCpf_titular_conta(String cpf_titular_conta) {
            this.cpf_titular_conta = cpf_titular_conta;
        }

        public void setNumero_banco(String numero_banco) {
            this.numero_banco = numero_banco;
        }

        public void setNumero_agencia(String numero_agencia) {
            this.numero_agencia = numero_agencia;
        }

        public void setNumero_conta(String numero_conta) {
            this.numero_conta = numero_conta;
        }

        public void setAceita_animais(int aceita_animais) {
            this.aceita_animais = aceita_animais;
        }

        public void setAceita_cartao_credito(int aceita_cartao_credito) {
            this.aceita_cartao_credito = aceita_cartao_credito;
        }

        public void setAceita_cartao_debito(int aceita_cartao_debito) {
            this.aceita_cartao_debito = aceita_cartao_debito;
        }

        public void setAceita_encomendas(int aceita_encomendas) {
            this.aceita_encomendas = aceita_encomendas;
        }

        public void setAceita_ticket(int aceita_ticket) {
            this.aceita_ticket = aceita_ticket;
        }

        public void setAceita_voucher(int aceita_voucher) {
            this.aceita_voucher = aceita_voucher;
        }

        public void setFoto_rosto_id(Integer foto_rosto_id) {
            this.foto_rosto_id = foto_rosto_id;
        }

        public void setFoto_autonomia_frente_id(Integer foto_autonomia_frente_id) {
            this.foto_autonomia_frente_id = foto_autonomia_frente_id;
        }

        public void setFoto_autonomia_verso_id(Integer foto_autonomia_verso_id) {
            this.foto_autonomia_verso_id = foto_autonomia_verso_id;
        }

        public void setCidade(Cidade cidade) {
            this.cidade = cidade;
        }

        public void setIdiomas(Idioma[] idiomas) {
            this.idiomas = idiomas;
        }
    }

    /**
     * Names a city by id and name plus a uf_id, all plain strings, with no link to any other
     * object in this class.
     */
    public class Cidade implements Serializable {

        private static final long serialVersionUID = -6247870334612089305L;

        private String id;
        private String nome_cidade;
        private String uf_id;

        public void setId(String id) {
            this.id = id;
        }

        public void setNome_cidade(String nome_cidade) {
            this.nome_cidade = nome_cidade;
        }

        public void setUf_id(String uf_id) {
            this.uf_id = uf_id;
        }
    }

    /**
     * Wraps a single id, so idiomas is an array of objects that each hold one id, not an array of
     * strings.
     */
    public class Idioma implements Serializable {

        private static final long serialVersionUID = 2740180539462015716L;

        private String id;

        public void setId(String id) {
            this.id = id;
        }
    }

}
