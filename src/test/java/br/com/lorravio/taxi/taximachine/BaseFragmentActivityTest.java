/*
 * Each test logs in through ContaTesteBase helpers and drives a screen under Robolectric. It then
 * checks shared app state: the saved TaxiSetupObj, requests recorded by ServidorBackend, dialogs
 * shown and activities started.
 */
package br.com.lorravio.taxi.taximachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.taxista.LoginTaxistaActivity;
import br.com.lorravio.taxi.taximachine.taxista.MainTaxistaActivity;
import br.com.lorravio.taxi.taximachine.taxista.SobreTaxistaActivity;
import br.com.lorravio.taxi.taximachine.taxista.msgs.ConversasActivity;
import br.com.lorravio.taxi.taximachine.util.Util;

/** Guardas de toda tela logada: J10 logout ordenado pelo backend, J45 bloqueio de GPS falso, aviso de GPS desligado. */
public class BaseFragmentActivityTest extends ContaTesteBase {

    @Test
    public void statusRespondidoComForceLogout_desconectaComAMensagemDoBackend() {
        logar();
        Activity main = abrir(new Intent(app, MainTaxistaActivity.class));
        // Posted after the main screen is open, so the screen starts with a valid session and only
        // the request triggered by the toggle below can see it ended.
        postar("taxista/logout", "id", taxistaId); // a central encerrou a sessao do taxista
        // Clears activities started so far, so getNextStartedActivity below returns the one
        // started by the logout.
        shadowOf(app).clearNextStartedActivities();

        main.findViewById(R.id.tgButton).performClick();
        esperar(() -> "Sua sessão foi encerrada. Entre novamente.".equals(mensagem()));
        // The setup is already marked logged out while the message is still on screen, before it
        // is answered.
        assertFalse(TaxiSetupObj.carregar(app).getLogado());

        ok();
        esperar(() -> ServidorBackend.ultimosParametros("taxista/logout").containsKey("login"));
        // The login screen is expected only after avancar(2000), once the logout request has
        // carried the login.
        avancar(2000);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginTaxistaActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(EMAIL, ServidorBackend.ultimosParametros("taxista/logout").get("login"));
    }

    @Test
    public void locaisSimuladosPermitidos_bloqueiaSalvoSePermitefakegps() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        logar();
        // o OK do aviso abre as opcoes do desenvolvedor e chama System.exit: o teste nao o toca
        assertTrue(mostrou(app.getString(R.string.msgFakeGPS)));

        // Reflection sets Util's private static fakeGPS to true, so the same mock-location setting
        // takes the allowed path.
        Field permite = Util.class.getDeclaredField("fakeGPS"); // o valor de permitefakegps do url.properties
        permite.setAccessible(true);
        permite.set(null, Boolean.TRUE);
        // Counting dialogs first lets the test prove the new screen adds no warning, besides not
        // finishing.
        int dialogos = ShadowDialog.getShownDialogs().size();
        Activity sobre = abrir(new Intent(app, SobreTaxistaActivity.class));
        assertFalse(sobre.isFinishing());
        assertEquals(dialogos, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void gpsDesligadoComATelaAberta_mostraOAvisoSemEsperarVoltarATela() {
        logar();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS starts enabled so the header is hidden when the screen opens.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity conversas = abrir(new Intent(app, ConversasActivity.class));
        assertFalse(conversas.findViewById(R.id.incHeaderNoGPS).isShown());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false); // o sistema envia PROVIDERS_CHANGED
        // Idling the main looper delivers the broadcast while the activity stays resumed, so the
        // header must update without a pause and resume.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(conversas.findViewById(R.id.incHeaderNoGPS).isShown());
    }
}
