/*
 * Each test seeds or leaves the saved ConfiguracaoObj, starts ChooseActivity with the launcher
 * intent and checks the stored registration and the next started activity.
 */
package br.com.lorravio.taxi.taximachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoObj;

/** J01: um inicio com registro GCM ja guardado o reaproveita; o registro so vale para a versao do app que o fez; sem rede, avisa o erro. */
public class ChooseActivityTest extends ContaTesteBase {

    /**
     * Saves what a previous launch would leave: the id, the server-ok flag and the app version
     * that registered it.
     */
    private void guardarRegistro(String id, int versao) {
        ConfiguracaoObj conf = ConfiguracaoObj.carregar(app);
        conf.getRegistroServidor().setRegistrationID(id);
        conf.getRegistroServidor().setGCMRegistroServidorOk(true);
        conf.setVersion(versao);
        conf.salvar(app);
    }

    private Activity abrirLauncher() {
        Intent it = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(ChooseActivity.class, it).setup().get();
    }

    @Test
    public void segundoInicio_reusaOIdGuardadoESegueParaOSplash() {
        // Version 1 matches the current app version, which the next test shows being written back
        // after re-registration.
        guardarRegistro("id-do-inicio-anterior", 1);

        Activity choose = abrirLauncher();

        // Already finishing right after setup, without waiting, since no registration round trip
        // is needed.
        assertTrue(choose.isFinishing());
        assertEquals("id-do-inicio-anterior", ConfiguracaoObj.carregar(app).getRegistroServidor().getRegistrationID());
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void idGuardadoPorOutraVersao_registraDeNovo() {
        // Stored version 0 differs from the current 1, so the id is discarded and a new one is
        // registered and saved with version 1.
        guardarRegistro("id-da-versao-anterior", 0);

        Activity choose = abrirLauncher();
        esperar(() -> choose.isFinishing());

        ConfiguracaoObj conf = ConfiguracaoObj.carregar(app);
        assertNotEquals("id-da-versao-anterior", conf.getRegistroServidor().getRegistrationID());
        assertEquals(1, conf.getVersion());
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void redeCaiDuranteORegistroGcm_avisaOErroDoRegistro() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The monitor is held until the active network is set to null; the test relies on
        // registration locking this same instance.
        synchronized (GoogleCloudMessaging.getInstance(app)) { // o registro so roda depois de a rede cair
            abrirLauncher();
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        // o OK do aviso de erro chama System.exit: o teste nao o toca
        esperar(() -> {
            avancar(2000);
            return mostrou(app.getString(R.string.gcm_registration_error));
        }, 5000);
    }
}
