/*
 * Holds one month's list of finished rides for a driver, as an array of CorridaFinalizadaJson
 * entries in response. The constructor takes the user id, driver id, month and year, and it marks
 * all four fields transient. They are left out whenever the object is serialized, while response
 * is kept. The no-argument constructor leaves every field null.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

public class HistoricoCorridasFinalizadasObj extends DefaultObj {

    private static final long serialVersionUID = -4104962196013838431L;

    /**
     * Transient, like the three fields below, so the value is set locally and dropped when the
     * object is serialized.
     */
    private transient String user_id;
    private transient String taxista_id;
    private transient String mes;
    private transient String ano;

    /**
     * Stays null until set through setResponse or filled by whatever builds the object from data.
     */
    private CorridaFinalizadaJson[] response;

    public HistoricoCorridasFinalizadasObj(String user_id, String taxista_id, String mes, String ano) {
        this.user_id = user_id;
        this.taxista_id = taxista_id;
        this.mes = mes;
        this.ano = ano;
    }

    public HistoricoCorridasFinalizadasObj(){}

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public CorridaFinalizadaJson[] getResponse() {
        return response;
    }

    public void setResponse(CorridaFinalizadaJson[] response) {
        this.response = response;
    }

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public String getAno() {
        return ano;
    }

    public void setAno(String ano) {
        this.ano = ano;
    }


    /**
     * One finished ride: its id, request time, pickup address, complement, district and passenger
     * name, all kept as plain strings.
     */
    public class CorridaFinalizadaJson implements Serializable
    {
        private static final long serialVersionUID = -3002078861138680797L;
        private String id;
        private String data_hora_solicitacao;
        private String endereco_partida;
        private String complemento_partida;
        private String bairro_partida;
        private String nome_passageiro;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getData_hora_solicitacao() {
            return data_hora_solicitacao;
        }

        public void setData_hora_solicitacao(String data_hora_solicitacao) {
            this.data_hora_solicitacao = data_hora_solicitacao;
        }

        public String getEndereco_partida() {
            return endereco_partida;
        }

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

        public String getNome_passageiro() {
            return nome_passageiro;
        }

        public void setNome_passageiro(String nome_passageiro) {
            this.nome_passageiro = nome_passageiro;
        }
    }
}
