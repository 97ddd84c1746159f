/*
 * Holds only a reply for ride details: an id, a pickup address, fare text, a Cliente with a name
 * and an array of EventoSolicitacao with date-time strings. There are no request fields and no
 * setters.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

public class DetalhesCorridaClienteObj extends DefaultObj {

    private static final long serialVersionUID = -9022796373018519420L;

    private DetalhesCorridaClienteJson response;

    public DetalhesCorridaClienteJson getResponse() {
        return response;
    }

    public class DetalhesCorridaClienteJson implements Serializable {

        private static final long serialVersionUID = 774678826663027296L;

        private String id;
        private String endereco_partida;
        private String valor_corrida;
        private Cliente cliente;
        /**
         * The array is returned as stored, so it may be null or empty. data_hora in each entry is
         * plain text.
         */
        private EventoSolicitacao[] eventoSolicitacaos;

        public String getId() {
            return id;
        }

        public String getEndereco_partida() {
            return endereco_partida;
        }

        public String getValor_corrida() {
            return valor_corrida;
        }

        public Cliente getCliente() {
            return cliente;
        }

        public EventoSolicitacao[] getEventoSolicitacaos() {
            return eventoSolicitacaos;
        }
    }

    /**
     * Its own nested type, distinct from DetalhesCorridaTaxistaObj.Cliente, which has more fields;
     * the two are not interchangeable.
     */
    public class Cliente implements Serializable {

        private static final long serialVersionUID = -4843450691681147260L;

        private String nome;

        public String getNome() {
            return nome;
        }
    }

    public class EventoSolicitacao implements Serializable {

        private static final long serialVersionUID = -2593840482869305339L;

        private String data_hora;

        public String getData_hora() {
            return data_hora;
        }
    }

}
