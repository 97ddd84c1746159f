/*
 * While an order is accepted, requests the ride details from the server at most once every 30000
 * ms. A static startRunning time, shared by all instances, serves both as the throttle and as the
 * mark of a request in flight. Any reply resets it to zero so the next execute can send at once.
 * If the stored request reports a change, the polling service is asked to query the request
 * immediately; otherwise the reply goes to MessageController.
 */
package br.com.lorravio.taxi.taximachine.obj.GCM.Polling;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.GCM.MessageController;
import br.com.lorravio.taxi.taximachine.obj.json.DetalhesCorridaTaxistaObj;
import br.com.lorravio.taxi.taximachine.servico.DetalhesCorridaTaxistaService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;

import java.io.Serializable;

public class SE_DetalhesCorridaTaxista extends ServiceExecutor {
    private static final int TIMEOUT = 30000;
    private static final int TIME_WAITING_UNTIL_NEXT_POLLING = 30000;

    private static long startRunning = 0;
    public SE_DetalhesCorridaTaxista(Context ctx) {
        super(ctx);
    }

    public void execute() {
        // Runs before the accepted-order check, so lastHit moves forward even when no order is
        // accepted.
        super.execute();
        if (solObj.isOrderAccepted()) {
            // A value of zero means idle, so a send goes out at once; otherwise one sent at t=0
            // with no reply allows the next attempt only at t=30000.
            if( (System.currentTimeMillis() - startRunning) >= TIMEOUT ) {
                startRunning = System.currentTimeMillis();
                DetalhesCorridaTaxistaObj detalheCorridaObj = new DetalhesCorridaTaxistaObj(
                        confObj.getRegistroServidor().getRegistrationID(),
                        taxiSetupObj.getTaxistaID(), solObj.getSolicitacaoID());
                DetalhesCorridaTaxistaService service = new DetalhesCorridaTaxistaService(context, new ICallback() {
                    @Override
                    public void callback(String msgErro, Serializable resposta) {
                        // Reset on every reply, error or not, so the next execute sends without
                        // waiting.
                        startRunning = 0;
                        MessageController mc = MessageController.getInstance(context);
                        if ( solObj.getHouveModificacao() ) {
                            if ( mc.getPollingService() != null ) {
                                // Any exception from the immediate call is swallowed so the
                                // callback still finishes.
                                try { mc.getPollingService().callServiceSolicitacaoNow();
                                } catch (Exception e) {
                                }
                            }
                        } else {

                            mc.notificationFromPollingArrived(resposta);
                        }
                    }
                });
                service.setShowErrorMessage(false);
                service.setNoRetries();
                // A failed send, or a device found offline after sending, resets the time so the
                // next execute tries again.
                if (!service.enviar(detalheCorridaObj) || !ManagerUtil.isDeviceOnline(context)) {
                    startRunning = 0;
                }
            }
        }
    }

    @Override
    public int getTimeWaitingNextPolling() {
        return TIME_WAITING_UNTIL_NEXT_POLLING;
    }
}
