/*
 * Startup gate that leads to SplashActivity. It checks that the device is online and Google Play
 * services are available, then makes sure a GCM registration ID is saved for the current app
 * version code. Missing IDs are fetched in a background task, with timed retries behind a progress
 * dialog. inicializarPushService is the hub: it re-enters itself after each successful
 * registration or Play services fix, and moves on through inicializarView once conf holds a valid
 * ID. Any failure that cannot be recovered ends in an abort message that finishes the activity.
 */
package br.com.lorravio.taxi.taximachine;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.ConfiguracaoTaxistaUtil;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;
import br.com.lorravio.taxi.taximachine.util.Util;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.Serializable;
import java.util.Date;

public class ChooseActivity extends Activity
{
    private ConfiguracaoObj conf; // objeto que guarda as configuracoes para funcionamento do APP
    private Intent it;
    private Handler h;

    // ****************
    // Classes para registro de servicos GCM
    // ****************
    private GoogleCloudMessaging gcm;
    /**
     * Milliseconds between a failed registration and the next retry.
     */
    private final int DELAY_BETWEEN_CHECK_GCM = 2000;
    /**
     * Request code for the Play services error dialog, matched in onActivityResult.
     */
    private static final int PLAY_SERVICES_RETURN = 5;
    private ProgressDialog pdGCM;
    /**
     * Retry budget. Starting at 3, the retries run with values 3, 2, 1 and 0, giving four retries
     * after the first attempt. The check that finds -1 shows the registration error.
     */
    private int contadorGCM = 3;
    /**
     * Stops a second registration task from starting while one is still running.
     */
    private boolean isRunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose);

        // When offline, only the warning is shown, so conf and h stay null and the activity
        // finishes once the driver dismisses it.
        if (!ManagerUtil.isDeviceOnline(ChooseActivity.this)) {
            Util.showMessageAviso(ChooseActivity.this, R.string.deviceNotOnline, new ICallback() {

                @Override
                public void callback(String sMsgErro, Serializable obj) {
                    finish();
                }
            });
        } else {
            ConfiguracaoTaxistaUtil.getConfiguracoesBandeira(this);
            ManagerUtil.prepareFXSound(this);
            conf = ConfiguracaoObj.carregar(this);
            h = new Handler();

            inicializarPushService();
        }
	}

    /**
     * Opens SplashActivity only when the GCM registration is marked OK and the saved version
     * equals the installed version code. In any other case it goes back through
     * inicializarPushService.
     */
    private void inicializarView()
    {
        it = new Intent(ChooseActivity.this, SplashActivity.class);
        // Como o registro servidor já foi feito, chama este objeto de splash e segue...
        if (conf.getRegistroServidor().isGCMRegistroServidorOk() &&
            ChooseActivity.getAppVersion(this) == conf.getVersion())
        {
            gcm = null;
            startActivity(it);
            finish();
        }
        else
        {
            // Re-checks everything. It does not loop forever, because inicializarPushService only
            // calls back here once it has saved a valid ID.
            inicializarPushService();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the progress dialog whenever the screen pauses. mostrarProgresso creates a new
        // one when pdGCM is null.
        if (pdGCM != null && pdGCM.isShowing()) {
            pdGCM.dismiss();
            pdGCM = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // RESULT_OK from the Play services dialog restarts the whole check; any other result, or
        // any other request code, closes the activity.
        if (requestCode == PLAY_SERVICES_RETURN) {
            if (resultCode == Activity.RESULT_OK)
                inicializarPushService();
            else
                finish();
        } else {
            finish();
        }
    }

    /**
     * Returns true when Play services are available and false after showing a recoverable error
     * dialog. It throws when the error cannot be recovered, and the caller turns that into the
     * not-supported abort.
     */
    private boolean checkPlayServices() throws UnsupportedOperationException
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        boolean playServicesPronto = true;

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RETURN);
                dialog.show();
                playServicesPronto = false;
            } else {
                throw new UnsupportedOperationException();
            }
        }

        return playServicesPronto;
    }

    private void inicializarPushService()
    {
        try {
            // A false result only waits here; the flow resumes in onActivityResult.
            if (checkPlayServices()) {
                gcm = GoogleCloudMessaging.getInstance(ChooseActivity.this);

                String regId = getRegistrationId(this);

                // An empty ID also covers a saved ID from a different app version, because
                // getRegistrationId returns "" in that case.
                if (Util.ehVazio(regId)) {
                    // Clears the saved registration before the new attempt, so an interrupted
                    // attempt leaves no stale ID behind.
                    conf.getRegistroServidor().setGCMRegistroServidorOk(false);
                    conf.getRegistroServidor().setRegistrationID(null);
                    conf.getRegistroServidor().setUltimaTentativa(new Date());

                    conf.salvar(this);
                    mostrarProgresso();
                    registerInBackground();
                } else {
                    conf.getRegistroServidor().setRegistrationID(regId);
                    conf.getRegistroServidor().setGCMRegistroServidorOk(true);
                    conf.getRegistroServidor().setUltimaTentativa(new Date());
                    conf.salvar(this);

                    // Both branches end in inicializarView; sendRegistrationIdToBackend only calls
                    // it.
                    if (!conf.getRegistroServidor()
                                .isRegistroServidorOk())
                        sendRegistrationIdToBackend();
                    else
                        inicializarView();
                }
            }
        } catch (UnsupportedOperationException e) {
            Util.showAbortMessage(ChooseActivity.this, R.string.gcm_not_supported,
                    new ICallback() {

                        public void callback(String sMsgErro, Serializable obj) {
                            finish();
                        }
                    });
        } catch (Exception e) {
            // Any other failure resets all registration flags and the ID and saves them, so the
            // next launch starts registration from scratch.
            conf.getRegistroServidor().setUltimaTentativa(new Date());
            conf.getRegistroServidor()
                    .setGCMRegistroServidorOk(false);
            conf.getRegistroServidor().setRegistroServidorOk(false);
            conf.getRegistroServidor().setRegistrationID(null);
            conf.salvar(this);

            Util.showAbortMessage(ChooseActivity.this, e.getMessage(),
                    new ICallback() {

                        public void callback(String sMsgErro, Serializable obj) {
                            finish();
                        }
                    });
        }
    }

    private void mostrarProgresso()
    {
        // Creates the dialog only if none is showing, so retries never stack up several dialogs.
        if (pdGCM == null || !pdGCM.isShowing())
            pdGCM = ProgressDialog.show(ChooseActivity.this, getResources()
                            .getString(R.string.aviso),
                    getResources().getString(R.string.aguardeRegistroGCM),
                    true, true);
    }

    /**
     * Schedules one retry check after DELAY_BETWEEN_CHECK_GCM. Another check is scheduled again
     * only when that retry's registration also fails.
     */
    private void verificarRegistroGCMPeriodicamente()
    {
        h.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (contadorGCM < 0) {
                    if (pdGCM != null && pdGCM.isShowing()) {
                        pdGCM.dismiss();
                        pdGCM = null;
                    }
                    Util.showAbortMessage(ChooseActivity.this, R.string.gcm_registration_error,
                            new ICallback() {

                                @Override
                                public void callback(String sMsgErro, Serializable obj) {
                                    finish();
                                }
                            });
                } else {
                    // registerInBackground returns at once, so the counter below drops before the
                    // result is known.
                    if (ManagerUtil.isDeviceOnline(ChooseActivity.this)) {
                        registerInBackground();
                    }
                    else {
                        // With no network, the counter is set to 0 and another check is scheduled.
                        // The decrement below then leaves -1, so that check aborts 2000 ms later.
                        contadorGCM = 0;
                        verificarRegistroGCMPeriodicamente(); // sem rede: a proxima verificacao encerra com o aviso
                    }

                    contadorGCM--;
                }

            }

        }, DELAY_BETWEEN_CHECK_GCM);

    }

    /**
     * Gets the current registration ID for application on GCM service, if there
     * is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private String getRegistrationId(Context context) {
        String registrationId = conf.getRegistroServidor()
                .getRegistrationID();
        if (Util.ehVazio(registrationId)) {
           Util.dlog("GCM Registration not found.");
            return "";
        }

        // Compares the version saved at the last successful registration with the installed
        // version code. Any difference makes the caller register again.
        int registeredVersion = conf.getVersion();
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Util.dlog("Different app versions.  New GCM registration required.");
            return "";
        }

        return registrationId;
    }

    /**
     * Reads versionCode from the PackageManager for this app's own package. A missing package is
     * wrapped in a RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void registerInBackground() {
        final String gcm_sender_id = getResources().getString(
                R.string.gcm_sender_id);

        // If a task is already running, this call does nothing and schedules no follow-up check.
        if (!isRunning) {
            isRunning = true;

            final Activity activity = this;

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    try {
                        // Runs off the main thread. On success it saves the new ID, marks GCM as
                        // OK and stores the current version code, which getRegistrationId later
                        // compares against.
                        String regid = gcm.register(gcm_sender_id);

                        conf.getRegistroServidor().setRegistrationID(
                                regid);
                        conf.getRegistroServidor()
                                .setGCMRegistroServidorOk(true);
                        conf.setVersion(getAppVersion(activity));
                        conf.salvar(activity);
                    } catch (Exception e) {
                        // A failure leaves the OK flag as the caller left it (false), so
                        // onPostExecute takes the retry branch.
                        Log.e("erro gcm register", e.getMessage());
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Cleared before the follow-up runs, so a retry or re-entry can start a new
                    // task.
                    isRunning = false;
                    h.post(new Runnable() {

                        @Override
                        public void run() {
                            if (conf.getRegistroServidor()
                                    .isGCMRegistroServidorOk()) {
                                if (pdGCM != null && pdGCM.isShowing()) {
                                    pdGCM.dismiss();
                                    pdGCM = null;
                                }

                                // Re-entry now finds the saved ID with a matching version and
                                // moves on to SplashActivity.
                                inicializarPushService();
                            } else {
                                // Starts or continues the limited retry cycle driven by
                                // contadorGCM.
                                verificarRegistroGCMPeriodicamente();
                            }
                        }
                    });
                }
            }.execute(null, null, null);
        }
    }

    /**
     * Segue para a inicializacao da view.
     */
    private void sendRegistrationIdToBackend() {
        inicializarView();
    }

}
