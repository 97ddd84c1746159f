/*
 * Holds a scheduled-rides request keyed by the transient user_id and taxista_id, and its reply.
 * The reply is a CorridasProgramadas wrapper with an array of CorridaProgramadaJson plus the
 * disponiveis and pendentes strings.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

public class CorridasProgramadasObj extends DefaultObj {

    private static final long serialVersionUID = 631200871636111610L;

    private transient String user_id;
    private transient String taxista_id;
    private CorridasProgramadas response;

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

    public CorridasProgramadas getResponse() {
        return response;
    }

    /**
     * Wrapper inner class. getProgramadas returns the stored array itself, which is null when
     * never assigned.
     */
    public class CorridasProgramadas implements Serializable {

        private static final long serialVersionUID = 6488255561890694923L;

        private CorridaProgramadaJson[] programadas;
        /**
         * Held as strings, so numeric comparisons need parsing first.
         */
        private String disponiveis;
        private String pendentes;

        public CorridaProgramadaJson[] getProgramadas() {
            return programadas;
        }

        public String getDisponiveis() {
            return disponiveis;
        }

        public String getPendentes() {
            return pendentes;
        }
    }

    /**
     * Declared at the outer level rather than inside CorridasProgramadas, so each instance needs
     * an enclosing CorridasProgramadasObj.
     */
    public class CorridaProgramadaJson implements Serializable {

        private static final long serialVersionUID = -1730142987879398416L;

        private String id;
        private String endereco_partida;
        private String bairro_partida;
        private String aviso_taxista;
        private String observacao;
        /**
         * Date and hour are separate strings; combining them into one moment is left to callers.
         */
        private String data;
        private String hora;
        /**
         * Also plain text, with no unit stated here.
         */
        private String antecedencia;

        public String getId() {
            return id;
        }

        public String getEndereco_partida() {
            return endereco_partida;
        }

        public String getBairro_partida() {
            return bairro_partida;
        }

        public String getAviso_taxista() {
            return aviso_taxista;
        }

        public String getObservacao() {
            return observacao;
        }

        public String getData() {
            return data;
        }

        public String getHora() {
            return hora;
        }

        public String getAntecedencia() {
            return antecedencia;
        }
    }

}
