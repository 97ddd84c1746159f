/*
 * Holds a parsed list of rides a driver can take, together with the success and error state
 * inherited from DefaultObj. The outer object wraps a CorridasDisponiveis response, and that
 * response's disponiveis array of CorridaJson rides is the main data. Each ride may carry an
 * Empresa and an array of EventoSolicitacao records, which in turn hold TaxistaEventoSolicitacao
 * entries. eliminarCorridasRejeitadas drops rides whose ids the shared RejeitarListSetupObj
 * instance reports as rejected. buscarCorridaMaisRecente returns whatever ride sits at index 0, so
 * running the filter first makes the result the first ride not yet rejected. Every level
 * implements clone, but how deep each copy goes differs by level.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.shared.RejeitarListSetupObj;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Wraps one response. The nested types below are non-static inner classes, so each of their
 * instances holds a reference to an enclosing object and cannot be created without one.
 */
public class CorridasDisponiveisObj extends DefaultObj implements Cloneable {

    private static final long serialVersionUID = 6569270775961491395L;

    /**
     * Transient, so Java serialization of this object leaves it out, and it is null after
     * deserialization until set again. The same holds for taxista_id below.
     */
    private transient String user_id;

    private transient String taxista_id;

    /**
     * Parsed response body. buscarCorridaMaisRecente reads it without a null check, so it must be
     * set before that method is called.
     */
    private CorridasDisponiveis response;

    /**
     * Returns the first available ride in the list, or null if there is none.
     */
    public CorridaJson buscarCorridaMaisRecente(Context ctx) {
        // Stays null when the disponiveis array is null or empty, and that null is then the
        // result.
        CorridaJson cj = null;
        if (response.getDisponiveis() != null) {
            // The loop breaks on its first pass, so only element 0 is read; for rides [A, B, C]
            // the result is A. A null first entry is returned as is.
            for (CorridaJson obj : response.getDisponiveis()) {
                cj = obj;
                break;
            }
        }
        return cj;
    }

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
    public CorridasDisponiveis getResponse() {
        return response;
    }

    /**
     * @param response the response to set
     */
    public void setResponse(CorridasDisponiveis response) {
        this.response = response;
    }

    @Override
    public CorridasDisponiveisObj clone() throws CloneNotSupportedException {
        // super.clone copies every field by reference, the transient user_id and taxista_id
        // included. The lines below then replace the nested objects with copies where they are
        // present.
        final CorridasDisponiveisObj obj = (CorridasDisponiveisObj) super.clone();
        // Errors and validation errors are copied through their own clone only when present, so a
        // null stays null in the copy.
        obj.setErros(this.getErros() != null ? this.getErros().clone() : null);
        obj.setSuccess(this.isSuccess());
        obj.setValidationErrors(this.getValidationErrors() != null ? this.getValidationErrors().clone() : null);
        // CorridasDisponiveis.clone copies the disponiveis array but not the rides in it, so both
        // objects see the same CorridaJson instances. Changing a ride, for example with clear(),
        // shows in both.
        obj.setResponse(this.getResponse() != null ? this.getResponse().clone() : null);
        return obj;
    }


    /**
     * Company attached to a ride. The two flags are Boolean objects, so each can be null as well
     * as true or false.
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
            // All four fields are immutable String or Boolean references, so the field-for-field
            // copy from super.clone already shares nothing mutable with the original.
            final Empresa obj = (Empresa) super.clone();
            obj.setAceita_ticket(aceita_ticket);
            obj.setAceita_voucher(aceita_voucher);
            obj.setId(id);
            obj.setNome(nome);
            return obj;
        }

    }


    /**
     * One available ride, with its pickup address and coordinates, accepted payment modes,
     * optional company and messages.
     */
    public class CorridaJson implements Serializable, Cloneable {

        private static final long serialVersionUID = 2455830792047540252L;

        private String id;

        private Boolean cliente_especificou_taxista;

        /**
         * Request events for the ride. clone copies this array but shares its EventoSolicitacao
         * elements.
         */
        private EventoSolicitacao[] eventoSolicitacaos;

        private String endereco_partida;

        private String complemento_partida;

        private String bairro_partida;

        /**
         * Latitude and longitude are kept as strings, and this class never parses them into
         * numbers.
         */
        private String lat_partida;

        private String lng_partida;

        /**
         * These four flags are primitive booleans, so they read false until set.
         * cliente_especificou_taxista, by contrast, is a Boolean and can be null.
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
         * @return the eventoSolicitacaos
         */
        public EventoSolicitacao[] getEventoSolicitacaos() {
            return eventoSolicitacaos;
        }

        /**
         * @param eventoSolicitacaos the eventoSolicitacaos to set
         */
        public void setEventoSolicitacaos(EventoSolicitacao[] eventoSolicitacaos) {
            this.eventoSolicitacaos = eventoSolicitacaos;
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
            // Resets only the five pickup-location fields. The id, payment flags, empresa,
            // referencia_partida and the message fields keep their values.
            setBairro_partida(null);
            setEndereco_partida(null);
            setComplemento_partida(null);
            setLat_partida(null);
            setLng_partida(null);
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
            // Gives null when no empresa is set, so callers need not check getEmpresa first.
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
        public CorridaJson clone() throws CloneNotSupportedException {
            // super.clone copies every field, including nome_bandeira_chamada, which no setter
            // call below touches.
            final CorridaJson obj = (CorridaJson) super.clone();
            obj.setLat_partida(lat_partida);
            obj.setLng_partida(lng_partida);
            obj.setAceita_cartao_credito(aceita_cartao_credito);
            obj.setAceita_cartao_debito(aceita_cartao_debito);
            obj.setBairro_partida(bairro_partida);
            obj.setCliente_especificou_taxista(cliente_especificou_taxista);
            obj.setComplemento_partida(complemento_partida);
            // The company gets its own copy, so editing the clone's Empresa leaves the original
            // untouched. A null empresa stays null.
            obj.setEmpresa(empresa != null ? empresa.clone() : null);
            obj.setEndereco_partida(endereco_partida);
            // Array clone is shallow: the new array holds the same EventoSolicitacao objects as
            // the original.
            obj.setEventoSolicitacaos(eventoSolicitacaos != null ? eventoSolicitacaos.clone() : null);
            obj.setId(id);
            obj.setObservacao(observacao);
            obj.setPedido_via_ticket(pedido_via_ticket);
            obj.setPedido_via_voucher(pedido_via_voucher);
            obj.setReferencia_partida(referencia_partida);
            obj.setAviso_taxista(aviso_taxista);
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
     * Response body: the list of available rides, several string fields, and an int array of
     * pending ids that this class stores without interpreting.
     */
    public class CorridasDisponiveis implements Serializable, Cloneable {

        private static final long serialVersionUID = -780427726616961689L;

        private String pendentes;

        private String programadas;

        private String hash_pendentes;

        private String hash_programadas;

        private String tld;

        /**
         * Both the filter and the lookup work on this field only, and each treats null and empty
         * as having no rides.
         */
        private CorridaJson[] disponiveis;

        private int[] pendentes_ids;

        /**
         * @return the pendentes
         */
        public String getPendentes() {
            return pendentes;
        }

        /**
         * @param pendentes the pendentes to set
         */
        public void setPendentes(String pendentes) {
            this.pendentes = pendentes;
        }

        /**
         * @return the disponiveis
         */
        public CorridaJson[] getDisponiveis() {
            return disponiveis;
        }

        /**
         * @param disponiveis the disponiveis to set
         */
        public void setDisponiveis(CorridaJson[] disponiveis) {
            this.disponiveis = disponiveis;
        }

        @Override
        public CorridasDisponiveis clone() throws CloneNotSupportedException {
            // hash_pendentes, hash_programadas, tld and pendentes_ids reach the copy only through
            // super.clone, so the copy shares the same pendentes_ids array.
            final CorridasDisponiveis obj = (CorridasDisponiveis) super.clone();
            obj.setPendentes(pendentes);
            obj.setProgramadas(programadas);
            // The copy gets a new array holding the same CorridaJson elements.
            obj.setDisponiveis(disponiveis != null ? disponiveis.clone() : null);
            return obj;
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

        /**
         * Remove as ordens de corridas já rejeitadas!
         */
        public void eliminarCorridasRejeitadas() {
            // Null and empty arrays are left untouched, so a null list stays null rather than
            // becoming empty.
            if (getDisponiveis() != null && getDisponiveis().length != 0) { //verifica ordens de serviços.
                // Rejected ids come from the shared instance returned by getInstance, so the
                // result depends on what has been recorded there.
                final RejeitarListSetupObj r = RejeitarListSetupObj.getInstance();
                final ArrayList<CorridaJson> corridasNaoRejeitadasList = new ArrayList<CorridaJson>();
                for (CorridaJson corrida : getDisponiveis()) {
                    // Each ride must be non-null here, since its id is read directly. Example:
                    // rides with ids 10, 11 and 12, where 11 is rejected, leave [10, 12] in their
                    // original order.
                    if (!r.isSolicitacaoIDRejected(corrida.getId())) {
                        corridasNaoRejeitadasList.add(corrida);
                    }
                }
                // The array is replaced, not edited in place, so any earlier reference to the old
                // array still sees every ride. If all rides were rejected, the result is an empty
                // array, and buscarCorridaMaisRecente then returns null.
                setDisponiveis(corridasNaoRejeitadasList.toArray(new CorridaJson[corridasNaoRejeitadasList.size()]));
            }
        }

        /**
         * @return the hash_pendentes
         */
        public String getHash_pendentes() {
            return hash_pendentes;
        }

        /**
         * @param hash_pendentes the hash_pendentes to set
         */
        public void setHash_pendentes(String hash_pendentes) {
            this.hash_pendentes = hash_pendentes;
        }

        /**
         * @return the hash_programadas
         */
        public String getHash_programadas() {
            return hash_programadas;
        }

        /**
         * @param hash_programadas the hash_programadas to set
         */
        public void setHash_programadas(String hash_programadas) {
            this.hash_programadas = hash_programadas;
        }

        public String getTempoListaDisponiveis() {
            return tld;
        }

        public void setTempoListaDisponiveis(String tld) {
            // Util.ehVazio decides emptiness, and when it reports the input empty, "0" is stored
            // instead. The default applies only through this setter; the field itself starts null.
            this.tld = Util.ehVazio(tld) ? "0" : tld;
        }

        public int[] getPendentes_ids() {
            return pendentes_ids;
        }

        public void setPendentes_id(int[] pendentes_id) {
            // Writes the field pendentes_ids and keeps the given array by reference.
            this.pendentes_ids = pendentes_id;
        }

    }

    /**
     * One event on a ride request: a type, a timestamp string, and the drivers linked to it.
     */
    public class EventoSolicitacao implements Serializable, Cloneable {
        private static final long serialVersionUID = 7057999489744261095L;

        private String id;

        private String tipo_evento_solicitacao;

        private String data_hora;

        private TaxistaEventoSolicitacao[] taxistaEventoSolicitacaos;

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
         * @return the tipo_evento_solicitacao
         */
        public String getTipo_evento_solicitacao() {
            return tipo_evento_solicitacao;
        }

        /**
         * @param tipo_evento_solicitacao the tipo_evento_solicitacao to set
         */
        public void setTipo_evento_solicitacao(String tipo_evento_solicitacao) {
            this.tipo_evento_solicitacao = tipo_evento_solicitacao;
        }

        /**
         * @return the data_hora
         */
        public String getData_hora() {
            return data_hora;
        }

        /**
         * @param data_hora the data_hora to set
         */
        public void setData_hora(String data_hora) {
            this.data_hora = data_hora;
        }

        /**
         * @return the taxistaEventoSolicitacaos
         */
        public TaxistaEventoSolicitacao[] getTaxistaEventoSolicitacaos() {
            return taxistaEventoSolicitacaos;
        }

        /**
         * @param taxistaEventoSolicitacaos the taxistaEventoSolicitacaos to set
         */
        public void setTaxistaEventoSolicitacaos(
                TaxistaEventoSolicitacao[] taxistaEventoSolicitacaos) {
            this.taxistaEventoSolicitacaos = taxistaEventoSolicitacaos;
        }

        @Override
        public EventoSolicitacao clone() throws CloneNotSupportedException {
            final EventoSolicitacao obj = (EventoSolicitacao) super.clone();
            obj.setData_hora(data_hora);
            obj.setId(id);
            // Shallow array copy: the clone gets a new array holding the same
            // TaxistaEventoSolicitacao objects.
            obj.setTaxistaEventoSolicitacaos(taxistaEventoSolicitacaos != null ? taxistaEventoSolicitacaos.clone() : null);
            obj.setTipo_evento_solicitacao(tipo_evento_solicitacao);
            return obj;
        }

        /**
         * Inner class of an inner class, so an instance needs an enclosing EventoSolicitacao,
         * which in turn needs an enclosing CorridasDisponiveisObj.
         */
        public class TaxistaEventoSolicitacao implements Serializable, Cloneable {

            private static final long serialVersionUID = -3555408057536144597L;

            private String lat;

            private String lng;

            /**
             * Distance is kept as a string, and nothing here converts it or checks its unit.
             */
            private String distancia_km;

            private String id;

            private String taxista_id;

            /**
             * @return the lat
             */
            public String getLat() {
                return lat;
            }

            /**
             * @param lat the lat to set
             */
            public void setLat(String lat) {
                this.lat = lat;
            }

            /**
             * @return the lng
             */
            public String getLng() {
                return lng;
            }

            /**
             * @param lng the lng to set
             */
            public void setLng(String lng) {
                this.lng = lng;
            }

            /**
             * @return the distancia_km
             */
            public String getDistancia_km() {
                return distancia_km;
            }

            /**
             * @param distancia_km the distancia_km to set
             */
            public void setDistancia_km(String distancia_km) {
                this.distancia_km = distancia_km;
            }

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

            @Override
            public TaxistaEventoSolicitacao clone() throws CloneNotSupportedException {
                // Every field is a String, so the copy from super.clone already shares nothing
                // mutable with the original.
                final TaxistaEventoSolicitacao obj = (TaxistaEventoSolicitacao) super.clone();
                obj.setDistancia_km(distancia_km);
                obj.setId(id);
                obj.setLat(lat);
                obj.setLng(lng);
                obj.setTaxista_id(taxista_id);
                return obj;
            }

        }
    }
}
