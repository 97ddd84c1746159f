/*
 * Defines the one-letter codes of the ride record steps and picks which step comes next for the
 * driver. getProximoRegistroTaxista reads the last record stored on a SolicitacaoSetupObj. For the
 * "P" step it also reads that request's status and compares it with StatusSolicitacaoEnum codes.
 */
package br.com.lorravio.taxi.taximachine.obj.enumerator;

import br.com.lorravio.taxi.taximachine.obj.json.RegistroCorridaObj;
import br.com.lorravio.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.lorravio.taxi.taximachine.util.Util;

public enum RegistroCorridaEnum {

    CHEGADA_AO_LOCAL("C"),
    TAXI_MARCA_PASSAGEIRO_ENTROU("E"),
    PASSAGEIRO_MARCA_QUE_ENTROU("P"),
    SAIDA_PASSAGEIRO("S");

    private String registro;

    RegistroCorridaEnum(String registro) {
        this.registro = registro;
    }

    public String getData() {
        return registro;
    }

    /**
     * Returns null when the stored code is "S" or any code other than the four known ones. solObj
     * must be non-null, and for a "P" record its request and status objects must be non-null too.
     */
    public static String getProximoRegistroTaxista(SolicitacaoSetupObj solObj) {
        String data = null;
        RegistroCorridaObj obj = solObj.getRegistroCorrida();

        if(obj != null && !Util.ehVazio(obj.getRegistro())) {


            if(CHEGADA_AO_LOCAL.getData().equals(obj.getRegistro())) {

                data = TAXI_MARCA_PASSAGEIRO_ENTROU.getData();

            } else if(TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(obj.getRegistro())) {

                data = SAIDA_PASSAGEIRO.getData();

            } else if(PASSAGEIRO_MARCA_QUE_ENTROU.getData().equals(obj.getRegistro())) {

                String status = solObj.getSolicitacao().getStatusSolicitacao().getStatus();

                // A "P" record moves to "E" while the request is accepted ("A") or awaiting
                // acceptance ("G"). Any other status, e.g. "E", yields "S".
                if(StatusSolicitacaoEnum.ACEITO.getData().equals(status) ||
                        StatusSolicitacaoEnum.AGUARDANDO_ACEITE.getData().equals(status)) {

                    data = TAXI_MARCA_PASSAGEIRO_ENTROU.getData();

                } else {

                    data = SAIDA_PASSAGEIRO.getData();
                }
            }

        } else {

            // A missing record or an empty code starts the sequence at "C".
            data = CHEGADA_AO_LOCAL.getData();
        }

        return data;
    }
}
