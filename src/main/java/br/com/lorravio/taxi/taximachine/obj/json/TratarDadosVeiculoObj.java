/*
 * Carries a transient user id and id alongside a vehicle record. The record has two boolean
 * features and five strings, including the plate, model and model year, and all of them can be set
 * but not read back. Veiculo is an inner class, so an instance must be created from a
 * TratarDadosVeiculoObj.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

public class TratarDadosVeiculoObj extends DefaultObj {

    private static final long serialVersionUID = 5690232911808466203L;

    private transient String user_id;
    private transient String id;
    /**
     * Not transient, unlike the two ids, so Java serialization includes it.
     */
    private Veiculo veiculo;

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

    public Veiculo getVeiculo() {
        return veiculo;
    }

    public void setVeiculo(Veiculo veiculo) {
        this.veiculo = veiculo;
    }

    public class Veiculo implements Serializable {

        private static final long serialVersionUID = -1187386244165920341L;

        /**
         * Primitive booleans, so both read as false unless set.
         */
        private boolean adaptado_cadeirante;
        private boolean porta_malas_grande;
        /**
         * The passenger count and model year are Strings, so any text is accepted; nothing here
         * parses or range-checks them.
         */
        private String passageiros;
        private String placa;
        private String modelo;
        private String ano_modelo;
        private String vtr_bandeira;

        public void setAdaptado_cadeirante(boolean adaptado_cadeirante) {
            this.adaptado_cadeirante = adaptado_cadeirante;
        }

        public void setPorta_malas_grande(boolean porta_malas_grande) {
            this.porta_malas_grande = porta_malas_grande;
        }

        public void setPassageiros(String passageiros) {
            this.passageiros = passageiros;
        }

        public void setPlaca(String placa) {
            this.placa = placa;
        }

        public void setModelo(String modelo) {
            this.modelo = modelo;
        }

        public void setAno_modelo(String ano_modelo) {
            this.ano_modelo = ano_modelo;
        }

        public void setVtr_bandeira(String vtr_bandeira) {
            this.vtr_bandeira = vtr_bandeira;
        }
    }

}
