/*
 * Maps request statuses to one-letter codes and tells whether the request saved on the device is
 * still active. isSolicitacaoAtiva loads the stored SolicitacaoSetupObj and checks its status
 * code. RegistroCorridaEnum also compares statuses against these codes.
 */
package br.com.lorravio.taxi.taximachine.obj.enumerator;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.shared.SolicitacaoSetupObj;

public enum StatusSolicitacaoEnum {
	
    PENDENTE("D"),
    AGUARDANDO_ACEITE("G"),
    ACEITO("A"),
    EM_ANDAMENTO("E"),
    FINALIZADO("F"),
    NAO_ATENDIDO("N"),
    CANCELADO("C");
    
    private String status;
    
    StatusSolicitacaoEnum(String status){
        this.status = status;
    }
    
    public String getData(){
        return status;
    }

    /**
     * Active means "A", "G", "D" or "E". "F", "N", "C" or an unknown code give false. Any
     * exception while reading the object chain, such as a null object along the way, is swallowed
     * and also gives false.
     */
    public static boolean isSolicitacaoAtiva(Context ctx) {
        boolean isAtiva=false;

        SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(ctx);

        try {
            String status = solObj.getSolicitacao().getStatusSolicitacao().getStatus();

            if (StatusSolicitacaoEnum.ACEITO.getData().equals(status) ||
                    StatusSolicitacaoEnum.AGUARDANDO_ACEITE.getData().equals(status) ||
                    StatusSolicitacaoEnum.PENDENTE.getData().equals(status) ||
                    StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(status)) {

                isAtiva = true;
            }
        } catch(Exception e) {

        }

        return isAtiva;
    }
}
