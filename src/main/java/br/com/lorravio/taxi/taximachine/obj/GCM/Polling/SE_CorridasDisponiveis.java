/*
 * Polls the server for available rides while no order is accepted, sending the driver id and
 * registration id and passing any valid reply to MessageController. A static running flag and
 * last-execution time, shared by every instance, stop a second request from starting while one is
 * pending, unless 20000 ms have passed since the last one. A reply can also carry a new polling
 * interval in seconds, which getTimeWaitingNextPolling turns into milliseconds.
 */
package br.com.lorravio.taxi.taximachine.obj.GCM.Polling;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.GCM.MessageController;
import br.com.lorravio.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.lorravio.taxi.taximachine.servico.CorridasDisponiveisService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.Serializable;

public class SE_CorridasDisponiveis extends ServiceExecutor {
    public static final int TIME_WAITING_UNTIL_NEXT_POLLING = 20000;

    /**
     * Interval in seconds from the last valid reply, shared by all instances; zero or less means
     * the 20000 ms default applies.
     */
    private static int newTimeToWaitUntilNextPolling;
    private static boolean running = false;
    private static long lastExecution = 0;


    public SE_CorridasDisponiveis(Context ctx) {
        super(ctx);
    }

    public void execute() {
        if (!solObj.isOrderAccepted()) {
            // A request starts only if none is pending, or if the pending one is at least 20000 ms
            // old, so a callback that never arrives cannot stop polling for good.
            if (!running || System.currentTimeMillis() - lastExecution >= TIME_WAITING_UNTIL_NEXT_POLLING) {
                running = true;
                lastExecution = System.currentTimeMillis();
                // Stamps lastHit and reloads any missing setup object before taxiSetupObj and
                // confObj are read below.
                super.execute();
                final CorridasDisponiveisObj obj = new CorridasDisponiveisObj();
                obj.setTaxista_id(taxiSetupObj.getTaxistaID());
                obj.setUser_id(confObj.getRegistroServidor().getRegistrationID());
                CorridasDisponiveisService s = new CorridasDisponiveisService(context, new ICallback() {
                    @Override
                    public void callback(String msgErro, Serializable resposta) {
                        // Cleared before the reply is checked, so an error reply still lets the
                        // next poll go out.
                        running = false;
                        CorridasDisponiveisObj obj = (CorridasDisponiveisObj) resposta;
                        if (!Util.ehVazio(msgErro) || obj == null || obj.getResponse() == null) {
                            return;
                        }
                        String tempoPolling = obj.getResponse().getTempoListaDisponiveis();
                        if (!Util.ehVazio(tempoPolling)) {
                            // Text that is not a number makes Integer.parseInt throw
                            // NumberFormatException here, after running has already been cleared.
                            newTimeToWaitUntilNextPolling = Integer.parseInt(tempoPolling);
                        } else {
                            // An empty value resets the interval to the default.
                            newTimeToWaitUntilNextPolling = 0;
                        }
                        MessageController mc = MessageController.getInstance(context);
                        mc.notificationFromPollingArrived(resposta);
                    }
                });
                s.setNoRetries();
                // If the send fails, the flag is cleared so the next call can retry at once
                // instead of waiting 20000 ms.
                if (!s.enviar(obj)) {
                    running = false;
                }
            }
        }
    }

    @Override
    public int getTimeWaitingNextPolling() {
        // Example: a reply of "15" gives 15 * 1000 = 15000 ms; a value of 0, or none at all, gives
        // 20000 ms.
        return newTimeToWaitUntilNextPolling <= 0 ? TIME_WAITING_UNTIL_NEXT_POLLING : (newTimeToWaitUntilNextPolling * 1000);
    }

}
