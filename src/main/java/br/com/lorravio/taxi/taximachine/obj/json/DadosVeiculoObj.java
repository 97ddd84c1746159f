/*
 * Carries a vehicle data request keyed by the transient user_id, taxista_id and placa, and its
 * reply. The reply, a VeiculoJson, holds the plate, model, model year, passengers and two flags.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

public class DadosVeiculoObj extends DefaultObj {

    private static final long serialVersionUID = 3052300788000325047L;

    private transient String user_id;
    private transient String taxista_id;
    /**
     * This request placa is transient and separate from the placa inside the reply; setting one
     * does not change the other.
     */
    private transient String placa;
    private VeiculoJson response;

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

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public VeiculoJson getResponse() {
        return response;
    }

    public class VeiculoJson implements Serializable {

        private static final long serialVersionUID = 4003377155545844410L;

        private String placa;
        private String modelo;
        /**
         * Model year and passengers are strings, not numbers.
         */
        private String ano_modelo;
        private String passageiros;
        /**
         * Primitive booleans, so each reads false when never assigned.
         */
        private boolean porta_malas_grande;
        private boolean adaptado_cadeirante;

        public String getPlaca() {
            return placa;
        }

        public String getModelo() {
            return modelo;
        }

        public String getAno_modelo() {
            return ano_modelo;
        }

        public String getPassageiros() {
            return passageiros;
        }

        public boolean getPorta_malas_grande() {
            return porta_malas_grande;
        }

        public boolean getAdaptado_cadeirante() {
            return adaptado_cadeirante;
        }
    }

}
