/*
 * Holds configuration read from a reply: wait and inactivity times as text, feature flags, a
 * country code, and a nested response carrying only tipoBandeira. Unlike the sibling request
 * objects, no field is transient and there are no setters.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

public class ConfiguracaoObj extends DefaultObj {

    private static final long serialVersionUID = 3889521338961411446L;

    /**
     * Both times are strings; units and parsing are left to callers.
     */
    private String tempoEspera;
    private String tempoInatividade;
    /**
     * Primitive booleans default to false, so a flag that was never assigned reads as off.
     */
    private boolean permiteCadastrarTaxista;
    private boolean taxista_envia_mensagem_geral;
    private boolean exibeCorridasProgramadas;
    private boolean permiteCancelamentoCorrida;
    private boolean permiteLigarPassageiro;
    private boolean exibeMapa;
    private boolean exibe_taxistas_online;
    private boolean confirmarMudancaStatusTaxi;
    private String siglaPais;
    /**
     * The nested response carries a single value, kept apart from the top-level flags above.
     */
    private ConfiguracaoJson response;

    public String getTempoEspera() {
        return tempoEspera;
    }

    public String getTempoInatividade() {
        return tempoInatividade;
    }

    public boolean getPermiteCadastrarTaxista() {
        return permiteCadastrarTaxista;
    }

    public boolean getTaxista_envia_mensagem_geral() {
        return taxista_envia_mensagem_geral;
    }

    public boolean getExibeCorridasProgramadas() {
        return exibeCorridasProgramadas;
    }

    public boolean getPermiteCancelamentoCorrida() {
        return permiteCancelamentoCorrida;
    }

    public boolean getPermiteLigarPassageiro() {
        return permiteLigarPassageiro;
    }

    public boolean getExibeMapa() {
        return exibeMapa;
    }

    public boolean getExibe_taxistas_online() {
        return exibe_taxistas_online;
    }

    public boolean getConfirmarMudancaStatusTaxi() {
        return confirmarMudancaStatusTaxi;
    }

    public String getSiglaPais() {
        return siglaPais;
    }

    public ConfiguracaoJson getResponse() {
        return response;
    }

    public class ConfiguracaoJson implements Serializable {

        private static final long serialVersionUID = -2391255910322615627L;

        private String tipoBandeira;

        public String getTipoBandeira() {
            return tipoBandeira;
        }
    }

}
