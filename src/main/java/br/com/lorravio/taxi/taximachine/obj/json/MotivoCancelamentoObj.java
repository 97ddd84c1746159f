/*
 * Holds a list of cancellation reasons, each with an id and the same text in three variants.
 * getMotivoCorreto passes the three variants to Util.getMessageFromIdioma, which picks one, and
 * toString returns that pick.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.Serializable;

public class MotivoCancelamentoObj extends DefaultObj {

    private static final long serialVersionUID = 2874409961273605521L;

    /**
     * Has a setter as well as a getter, so callers can replace the whole array at once.
     */
    private MotivoCancelamentoJson[] response;

    public MotivoCancelamentoJson[] getResponse() {
        return response;
    }

    public void setResponse(MotivoCancelamentoJson[] response) {
        this.response = response;
    }

    public class MotivoCancelamentoJson implements Serializable {

        private static final long serialVersionUID = -3901766387340587146L;

        private String id;
        private String motivo;
        private String motivo_en;
        private String motivo_es;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMotivo() {
            return motivo;
        }

        public void setMotivo(String motivo) {
            this.motivo = motivo;
        }

        public String getMotivo_en() {
            return motivo_en;
        }

        public void setMotivo_en(String motivo_en) {
            this.motivo_en = motivo_en;
        }

        public String getMotivo_es() {
            return motivo_es;
        }

        public void setMotivo_es(String motivo_es) {
            this.motivo_es = motivo_es;
        }

        public String getMotivoCorreto() {
            // The arguments go in a fixed order: the base text first, then the _en and _es fields.
            // SolicitarTaxiObj.getNomeCorreto uses the same order for its call.
            return Util.getMessageFromIdioma(motivo, motivo_en, motivo_es);
        }

        /**
         * Returning the chosen text means any caller of toString shows the reason itself instead
         * of the default class name and hash.
         */
        @Override
        public String toString() {
            return getMotivoCorreto();
        }
    }

}
