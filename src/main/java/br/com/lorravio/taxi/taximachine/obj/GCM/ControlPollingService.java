/*
 * Foreground service that keeps a notification with the taxi's current status and runs a polling
 * loop over service executors. On creation it loads the saved setup to fill the notification text.
 * run() repeatedly checks each executor and runs it when it was hit or is due, but only while the
 * setup shows a logged-in driver. Otherwise it stops, and once the loop ends location retrieval is
 * shut down.
 */
package br.com.lorravio.taxi.taximachine.obj.GCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.GCM.Polling.ServiceExecutor;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.taxista.MainTaxistaActivity;
import br.com.lorravio.taxi.taximachine.util.location.LocationGooglePlayRetriever;

public class ControlPollingService extends PollingService {

    /**
     * Used both by startForeground and by updateNotification, so each update replaces the same
     * notification.
     */
    public static final int POLLING_SERVICE_ID = 104;

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns a new binder that gives callers in the same process this service
        // instance.
        return new ControlePollingBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The text is the StatusTaxiEnum label for the status saved in TaxiSetupObj when the
        // service is created.
        startForeground(ControlPollingService.POLLING_SERVICE_ID, this.createNotification(
                        StatusTaxiEnum.getText(TaxiSetupObj.carregar(this).getStatus().getData(), this)));
    }

    private Notification createNotification(String text) {

        Intent notificationIntent = new Intent(this, MainTaxistaActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is required to start an activity from a service context, and with CLEAR_TASK
        // any existing task is cleared before MainTaxistaActivity opens.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and replaces its extras
        // with those of this intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name)).setContentText(text).setAutoCancel(false)// ao
        // clicar
        // nao
        // fecha/cancela
        // a
        // notificacao
        .setContentIntent(pendingIntent);

        return mBuilder.build();
    }

    public void updateNotification(String text) {
        Notification notification = this.createNotification(text);

        NotificationManager mgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.notify(ControlPollingService.POLLING_SERVICE_ID, notification);
    }

    @Override
    public void run() {
        // Reset before each run so the loop can be started again after a previous stop.
        this.stop = false;

        serviceArray = this.popularServicos();
        while (!this.stop) {
            for (ServiceExecutor service : this.serviceArray) {
                // An executor runs on a pass either because it was hit or because its interval has
                // elapsed.
                if (service.isHitted() || service.isTimeToRun()) {
                    // The setup is loaded again for every due executor, so a logout is seen before
                    // the next executor runs.
                    TaxiSetupObj taxiObj = TaxiSetupObj.carregar(this);
                    // A null setup still lets the executor run; only a loaded setup with getLogado
                    // false stops the loop.
                    if (taxiObj == null || taxiObj.getLogado()) {
                        service.execute();
                    }
                    else {
                        // Stopping takes effect after the current pass over all executors ends.
                        this.stop = true;
                    }
                }
            }

            // Pause between passes so the loop does not spin.
            SystemClock.sleep(TIME_SLICE);
        }

        // Para localizacao
        LocationGooglePlayRetriever.getInstance(this).stopRetrieval();
    }

    public class ControlePollingBinder extends Binder {
        /**
         * Returns the outer service instance, so a bound client can call updateNotification on it.
         */
        ControlPollingService getService() {
            return ControlPollingService.this;
        }
    }

}
