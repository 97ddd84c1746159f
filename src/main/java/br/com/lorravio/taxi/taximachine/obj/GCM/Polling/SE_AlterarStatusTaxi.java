/*
 * Sends the driver's status to the backend on each poll, at most once per request while a ride is
 * accepted. A GPS check and a static in-flight flag gate each call. The flag is cleared by the
 * service callback, or here when sending fails, and a stale flag is dropped after a time window.
 * When the order is accepted, the status is forced to OCUPADO, and the request ID is remembered
 * after a successful reply so later polls for that request return early.
 */
package br.com.lorravio.taxi.taximachine.obj.GCM.Polling;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.lorravio.taxi.taximachine.obj.json.AlterarStatusTaxiObj;
import br.com.lorravio.taxi.taximachine.servico.AlterarStatusTaxiService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.Util;
import br.com.lorravio.taxi.taximachine.util.location.LocationGooglePlayRetriever;

import java.io.Serializable;

public class SE_AlterarStatusTaxi extends ServiceExecutor {

    /**
     * 180000 ms, i.e. three minutes between polls, returned by getTimeWaitingNextPolling.
     */
    private static final int TIME_WAITING_UNTIL_NEXT_POLLING = 180000;
    /**
     * Static, so the in-flight flag and its start time are shared by every instance in the
     * process; one executor can be skipped because of a request started by another.
     */
    private static Boolean isRunning = false;
    private static long lastRunningFalse = 0;
    /**
     * Per instance, so the duplicate check only holds while the same executor object is reused.
     */
    private String solIDBackendAvisadoStatusOcupado = "";

    public SE_AlterarStatusTaxi(Context ctx) {
        super(ctx);
    }

    @Override
    public void execute() {
        super.execute();

        if(!LocationGooglePlayRetriever.getInstance(context).isGPSEnabled(context))
            return;

        // A pending request older than two minutes is considered stale
        if (isRunning && System.currentTimeMillis() - lastRunningFalse <= DOIS_MINUTOS)
            return;
        else if (isRunning) {
            isRunning = false;
        }

        // Records the start of this attempt; the staleness check above compares against it.
        lastRunningFalse = System.currentTimeMillis();

        final String statusSolicitacao = solObj.getSolicitacao().getStatusSolicitacao().getStatus();
        if (solObj.isOrderAccepted(statusSolicitacao)) {
            taxiSetupObj.setStatus(StatusTaxiEnum.OCUPADO);
            // Returns before sending when this request was already reported as busy.
            if (!Util.ehVazio(solIDBackendAvisadoStatusOcupado) && solIDBackendAvisadoStatusOcupado.equals(solObj.getSolicitacaoID()))
                return;

            Util.dlog("------ AVISANDO STATUS OCUPADO AO BACKEND -------");
        } else {
            solIDBackendAvisadoStatusOcupado = "";
            // Only this branch marks a request as in flight.
            isRunning = true;
        }


        AlterarStatusTaxiObj obj = new AlterarStatusTaxiObj();
        obj.setUser_id(confObj.getRegistroServidor().getRegistrationID());
        obj.setTaxista_id(taxiSetupObj.getTaxistaID());
        obj.setStatus(taxiSetupObj.getStatus().getData());


        AlterarStatusTaxiService service = new AlterarStatusTaxiService(context, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                if (resposta != null) {
                    AlterarStatusTaxiObj obj = (AlterarStatusTaxiObj) resposta;

                    if (obj.isSuccess() && solObj.isOrderAccepted(statusSolicitacao)) {
                        Util.dlog("------ AVISADO STATUS DE OCUPADO AO BACKEND AP\u00d3S CORRIDA ACEITA -------");
                        solIDBackendAvisadoStatusOcupado = solObj.getSolicitacaoID();
                    }
                }

                isRunning = false;
            }
        });

        service.setShowProgress(false);
        // When enviar returns false no callback will clear the flag, so it is cleared here.
        if (!service.enviar(obj))
            isRunning = false;
    }

    @Override
    public int getTimeWaitingNextPolling() {
        return TIME_WAITING_UNTIL_NEXT_POLLING;
    }

}
