/*
 * Whenever this receiver runs, it restarts the MessageController services, but only if the saved
 * TaxiSetupObj says the driver is logged in.
 */
package br.com.lorravio.taxi.taximachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.lorravio.taxi.taximachine.obj.GCM.MessageController;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;

public class BootStartUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TaxiSetupObj taxiSetup = TaxiSetupObj.carregar(context);
        if (taxiSetup.getLogado()) {
            MessageController.getInstance(context).iniciarServicos();
        }
    }
}
