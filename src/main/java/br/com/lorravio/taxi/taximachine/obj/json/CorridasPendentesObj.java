/*
 * Holds a parsed list of pending rides plus the success and error state inherited from DefaultObj.
 * The outer object wraps a CorridasPendentes response whose pendentes array of CorridaPendenteJson
 * rides is the main data. Each ride may carry an Empresa, while disponiveis and programadas are
 * plain strings here. Copying goes down to the rides: CorridasPendentes.clone gives the copy its
 * own array and its own ride objects, and each ride clone copies its Empresa. No method here
 * filters or picks rides; the classes only store, expose, clear and copy data.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Wraps one pending-rides response. The nested types are non-static inner classes, each tied to an
 * enclosing instance.
 */
public class CorridasPendentesObj extends DefaultObj implements Cloneable {

    private static final long serialVersionUID = 27586430861634498L;

    /**
     * Transient, so Java serialization leaves it out. The same holds for taxista_id below.
     */
    private transient String user_id;

    private transient String taxista_id;

    private CorridasPendentes response;

    /**
     * @return the user_id
     */
    public String getUser_id() {
        return user_id;
    }

    /**
     * @param user_id the user_id to set
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * @return the taxista_id
     */
    public String getTaxista_id() {
        return taxista_id;
    }

    /**
     * @param taxista_id the taxista_id to set
     */
    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    /**
     * @return the response
     */
    public CorridasPendentes getResponse() {
        return response;
    }

    /**
     * @param response the response to set
     */
    public void setResponse(CorridasPendentes response) {
        this.response = response;
    }

    @Override
    public CorridasPendentesObj clone() throws CloneNotSupportedException {
        // super.clone copies every field by reference, transient ones included. Errors, validation
        // errors and the response are then replaced by copies when present.
        final CorridasPendentesObj obj = (CorridasPendentesObj) super.clone();
        obj.setErros(this.getErros() != null ? this.getErros().clone() : null);
        obj.setSuccess(this.isSuccess());
        obj.setValidationErrors(this.getValidationErrors() != null ? this.getValidationErrors().clone() : null);
        // CorridasPendentes.clone also clones each ride, so the two wrappers share no
        // CorridaPendenteJson objects.
        obj.setResponse(this.getResponse() != null ? this.getResponse().clone() : null);
        return obj;
    }


    /**
     * Company data for a pending ride. The Boolean flags may be null as well as true or false.
     */
    public class Empresa implements Serializable, Cloneable {
        private static final long serialVersionUID = -5284093866910919208L;

        private String id;

        private String nome;

        private Boolean aceita_ticket;

        private Boolean aceita_voucher;

        /**
         * @return the id
         */
        public String getId() {
            return id;
        }

        /**
         * @param id the id to set
         */
        public void setId(String id) {
            this.id = id;
        }

        /**
         * @return the nome
         */
        public String getNome() {
            return nome;
        }

        /**
         * @param nome the nome to set
         */
        public void setNome(String nome) {
            this.nome = nome;
        }

        public Boolean getAceita_ticket() {
            return aceita_ticket;
        }

        public void setAceita_ticket(Boolean aceita_ticket) {
            this.aceita_ticket = aceita_ticket;
        }

        public Boolean getAceita_voucher() {
            return aceita_voucher;
        }

        public void setAceita_voucher(Boolean aceita_voucher) {
            this.aceita_voucher = aceita_voucher;
        }

        @Override
        public Empresa clone() throws CloneNotSupportedException {
            // Only immutable String and Boolean references are copied, so the clone shares nothing
            // mutable with the original.
            final Empresa obj = (Empresa) super.clone();
            obj.setAceita_ticket(aceita_ticket);
            obj.setAceita_voucher(aceita_voucher);
            obj.setId(id);
            obj.setNome(nome);
            return obj;
        }

    }


    /**
     * One pending ride. Unlike an available ride, it adds the request time, area name and
     * support-point name, and it has no event array.
     */
    public class CorridaPendenteJson implements Serializable, Cloneable {

        private static final long serialVersionUID = 2455830792047540252L;

        private String id;

        private Boolean cliente_especificou_taxista;

        /**
         * Request timestamp kept as a string; nothing here parses it.
         */
        private String data_hora_solicitacao;

        private String endereco_partida;

        private String complemento_partida;

        private String bairro_partida;

        private String lat_partida;

        private String lng_partida;

        private String area_nome;

        private String ponto_apoio_nome;

        /**
         * These primitive flags read false until set. cliente_especificou_taxista is a Boolean and
         * can stay null.
         */
        private boolean aceita_cartao_credito;

        private boolean aceita_cartao_debito;

        private boolean pedido_via_ticket;

        private boolean pedido_via_voucher;

        private String observacao;

        private Empresa empresa;

        private String referencia_partida;

        private String aviso_taxista;

        private String nome_bandeira_chamada;

        /**
         * @return the id
         */
        public String getId() {
            return id;
        }

        /**
         * @param id the id to set
         */
        public void setId(String id) {
            this.id = id;
        }

        /**
         * @return the cliente_especificou_taxista
         */
        public Boolean getCliente_especificou_taxista() {
            return cliente_especificou_taxista;
        }

        /**
         * @param cliente_especificou_taxista the cliente_especificou_taxista to set
         */
        public void setCliente_especificou_taxista(Boolean cliente_especificou_taxista) {
            this.cliente_especificou_taxista = cliente_especificou_taxista;
        }

        /**
         * @return the endereco_partida
         */
        public String getEndereco_partida() {
            return endereco_partida;
        }

        /**
         * @param endereco_partida the endereco_partida to set
         */
        public void setEndereco_partida(String endereco_partida) {
            this.endereco_partida = endereco_partida;
        }

        public String getComplemento_partida() {
            return complemento_partida;
        }

        public void setComplemento_partida(String complemento_partida) {
            this.complemento_partida = complemento_partida;
        }

        public String getBairro_partida() {
            return bairro_partida;
        }

        public void setBairro_partida(String bairro_partida) {
            this.bairro_partida = bairro_partida;
        }

        public void clear() {
            // Clears only the three address texts. lat_partida and lng_partida keep their values,
            // so the coordinates survive a clear.
            setBairro_partida(null);
            setEndereco_partida(null);
            setComplemento_partida(null);
        }

        /**
         * @return the aceita_cartao_credito
         */
        public boolean isAceita_cartao_credito() {
            return aceita_cartao_credito;
        }

        /**
         * @param aceita_cartao_credito the aceita_cartao_credito to set
         */
        public void setAceita_cartao_credito(boolean aceita_cartao_credito) {
            this.aceita_cartao_credito = aceita_cartao_credito;
        }

        public boolean isPedido_via_ticket() {
            return pedido_via_ticket;
        }

        public void setPedido_via_ticket(boolean pedido_via_ticket) {
            this.pedido_via_ticket = pedido_via_ticket;
        }

        public boolean isPedido_via_voucher() {
            return pedido_via_voucher;
        }

        public void setPedido_via_voucher(boolean pedido_via_voucher) {
            this.pedido_via_voucher = pedido_via_voucher;
        }

        /**
         * @return the aceita_cartao_debito
         */
        public boolean isAceita_cartao_debito() {
            return aceita_cartao_debito;
        }

        /**
         * @param aceita_cartao_debito the aceita_cartao_debito to set
         */
        public void setAceita_cartao_debito(boolean aceita_cartao_debito) {
            this.aceita_cartao_debito = aceita_cartao_debito;
        }

        /**
         * @return the observacao
         */
        public String getObservacao() {
            return observacao;
        }

        /**
         * @param observacao the observacao to set
         */
        public void setObservacao(String observacao) {
            this.observacao = observacao;
        }

        /**
         * @return the nomeEmpresa
         */
        public String getNomeEmpresa() {
            // Returns null rather than failing when no empresa is attached.
            return this.empresa != null ? this.empresa.getNome() : null;
        }

        /**
         * @return the empresa
         */
        public Empresa getEmpresa() {
            return empresa;
        }

        /**
         * @param empresa the empresa to set
         */
        public void setEmpresa(Empresa empresa) {
            this.empresa = empresa;
        }

        @Override
        public CorridaPendenteJson clone() throws CloneNotSupportedException {
            // super.clone already copies every field, so lat_partida, lng_partida, area_nome,
            // ponto_apoio_nome and nome_bandeira_chamada reach the copy without a setter call
            // below.
            final CorridaPendenteJson obj = (CorridaPendenteJson) super.clone();

            obj.setAceita_cartao_credito(aceita_cartao_credito);
            obj.setAceita_cartao_debito(aceita_cartao_debito);
            obj.setBairro_partida(bairro_partida);
            obj.setCliente_especificou_taxista(cliente_especificou_taxista);
            obj.setComplemento_partida(complemento_partida);
            // The company is cloned so that edits to the copy's Empresa stay out of the original.
            // A null empresa stays null.
            obj.setEmpresa(empresa != null ? empresa.clone() : null);
            obj.setEndereco_partida(endereco_partida);
            obj.setId(id);
            obj.setObservacao(observacao);
            obj.setPedido_via_ticket(pedido_via_ticket);
            obj.setPedido_via_voucher(pedido_via_voucher);
            obj.setReferencia_partida(referencia_partida);
            obj.setAviso_taxista(aviso_taxista);
            obj.setData_hora_solicitacao(data_hora_solicitacao);
            return obj;
        }

        /**
         * @return the referencia_partida
         */
        public String getReferencia_partida() {
            return referencia_partida;
        }

        /**
         * @param referencia_partida the referencia_partida to set
         */
        public void setReferencia_partida(String referencia_partida) {
            this.referencia_partida = referencia_partida;
        }

        /**
         * @return the aviso_taxista
         */
        public String getAviso_taxista() {
            return aviso_taxista;
        }

        /**
         * @param aviso_taxista the aviso_taxista to set
         */
        public void setAviso_taxista(String aviso_taxista) {
            this.aviso_taxista = aviso_taxista;
        }

        /**
         * @return the lat_partida
         */
        public String getLat_partida() {
            return lat_partida;
        }

        /**
         * @param lat_partida the lat_partida to set
         */
        public void setLat_partida(String lat_partida) {
            this.lat_partida = lat_partida;
        }

        /**
         * @return the lng_partida
         */
        public String getLng_partida() {
            return lng_partida;
        }

        /**
         * @param lng_partida the lng_partida to set
         */
        public void setLng_partida(String lng_partida) {
            this.lng_partida = lng_partida;
        }

        /**
         * @return the data_hora_solicitacao
         */
        public String getData_hora_solicitacao() {
            return data_hora_solicitacao;
        }

        /**
         * @param data_hora_solicitacao the data_hora_solicitacao to set
         */
        public void setData_hora_solicitacao(String data_hora_solicitacao) {
            this.data_hora_solicitacao = data_hora_solicitacao;
        }

        /**
         * @return the area_nome
         */
        public String getArea_nome() {
            return area_nome;
        }

        /**
         * @param area_nome the area_nome to set
         */
        public void setArea_nome(String area_nome) {
            this.area_nome = area_nome;
        }

        /**
         * @return the ponto_apoio_nome
         */
        public String getPonto_apoio_nome() {
            return ponto_apoio_nome;
        }

        /**
         * @param ponto_apoio_nome the ponto_apoio_nome to set
         */
        public void setPonto_apoio_nome(String ponto_apoio_nome) {
            this.ponto_apoio_nome = ponto_apoio_nome;
        }

        /**
         * @return the nome_bandeira_chamada
         */
        public String getNome_bandeira_chamada() {
            return nome_bandeira_chamada;
        }

        /**
         * @param nome_bandeira_chamada the nome_bandeira_chamada to set
         */
        public void setNome_bandeira_chamada(String nome_bandeira_chamada) {
            this.nome_bandeira_chamada = nome_bandeira_chamada;
        }

    }


    /**
     * Pending-rides response body. Only pendentes is structured; disponiveis and programadas are
     * stored as strings.
     */
    public class CorridasPendentes implements Serializable, Cloneable {

        private static final long serialVersionUID = -780427726616961689L;

        private String disponiveis;

        private String programadas;

        private CorridaPendenteJson[] pendentes;

        @Override
        public CorridasPendentes clone() throws CloneNotSupportedException {
            final CorridasPendentes obj = (CorridasPendentes) super.clone();
            // The copy needs its own array before the loop, because the loop writes into
            // obj.pendentes. Writing into a shared array would replace the original's entries too.
            obj.setPendentes(pendentes != null ? pendentes.clone() : null);
            // Replaces each slot with a clone of that ride, so the two arrays have equal length
            // but share no CorridaPendenteJson objects, and null slots stay null. Example: two
            // rides give a new array of two new rides, each with its own Empresa copy. The null
            // check in the condition keeps the loop from running when there is no array.
            for (int i = 0; pendentes != null && i < pendentes.length; i++) {
                obj.pendentes[i] = pendentes[i] != null ? pendentes[i].clone() : null;
            }
            // Strings are immutable, so copying these references is enough.
            obj.setDisponiveis(disponiveis);
            obj.setProgramadas(programadas);
            return obj;
        }

        /**
         * @return the disponiveis
         */
        public String getDisponiveis() {
            return disponiveis;
        }

        /**
         * @param disponiveis the disponiveis to set
         */
        public void setDisponiveis(String disponiveis) {
            this.disponiveis = disponiveis;
        }

        /**
         * @return the pendentes
         */
        public CorridaPendenteJson[] getPendentes() {
            return pendentes;
        }

        /**
         * @param pendentes the pendentes to set
         */
        public void setPendentes(CorridaPendenteJson[] pendentes) {
            this.pendentes = pendentes;
        }

        /**
         * @return the programadas
         */
        public String getProgramadas() {
            return programadas;
        }

        /**
         * @param programadas the programadas to set
         */
        public void setProgramadas(String programadas) {
            this.programadas = programadas;
        }

    }

}
