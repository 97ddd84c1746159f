/*
 * Covers the launcher start. Online, ChooseActivity finishes after saving a registration id and
 * version 1 in ConfiguracaoObj, and then SplashActivity and LoginTaxistaActivity open in turn.
 * Offline, it shows the deviceNotOnline message and stays open.
 */
package br.com.lorravio.taxi.taximachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.lorravio.taxi.taximachine.taxista.LoginTaxistaActivity;

/** J01/J02: o app abre pelo launcher, registra no GCM e chega ao login; offline avisa e fecha. */
public class InicioAppTest extends TesteBase {

    /**
     * Uses the launcher intent from the package manager, so the start matches the manifest's
     * launcher entry.
     */
    private Activity abrirLauncher() {
        Intent it = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(ChooseActivity.class, it).setup().get();
    }

    @Test
    public void online_registraGcmEChegaAoLogin() {
        Activity choose = abrirLauncher();
        // The activity finishes only after work that completes later, so the looper is pumped
        // until then.
        esperar(() -> choose.isFinishing());
        ConfiguracaoObj conf = ConfiguracaoObj.carregar(app);
        assertNotNull(conf.getRegistroServidor().getRegistrationID());
        assertEquals(1, conf.getVersion());

        // Each abrirProxima consumes the next started intent: first the splash, then the login.
        Activity splash = abrirProxima();
        assertTrue(splash instanceof SplashActivity);
        Activity login = abrirProxima();
        assertTrue(login instanceof LoginTaxistaActivity);
    }

    @Test
    public void offline_avisaDeviceNotOnline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity choose = abrirLauncher();
        String msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertEquals(app.getString(R.string.deviceNotOnline), msg);
        // With the warning shown, the activity has not finished.
        assertFalse(choose.isFinishing());
    }
}
