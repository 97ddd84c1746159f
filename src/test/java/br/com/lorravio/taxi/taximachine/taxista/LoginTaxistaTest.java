/*
 * Logs a taxi driver in through the login screen against the test backend and checks what the app
 * keeps afterwards. A correct password must open the vehicle confirmation screen and leave
 * TaxiSetupObj logged in, with the backend id as both taxista and login id and an active status.
 * The login must be kept in the shared preferences, but never the password. A wrong password must
 * show the backend's message in a dialog, keep the screen open and leave the saved state logged
 * out.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.TesteBase;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusTaxistaEnum;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.util.Util;

/** J03: login pela tela do app contra o backend. */
public class LoginTaxistaTest extends TesteBase {

    @Test
    public void senhaCerta_logaEAbreConfirmacaoDoVeiculo() {
        // The id returned by the backend registration is the value both saved ids must equal.
        String id = cadastrarTaxista("joao@taxi.com", "123456");
        Activity proxima = entrar("joao@taxi.com", "123456");

        assertTrue(proxima instanceof SetTaxiActivity);
        TaxiSetupObj taxi = TaxiSetupObj.carregar(app);
        assertTrue(taxi.getLogado());
        assertEquals(id, taxi.getTaxistaID());
        assertEquals(id, taxi.getTaxistaLoginID());
        assertEquals(StatusTaxistaEnum.ATIVO, taxi.getStatusTaxista());
    }

    @Test
    public void senhaCerta_naoFicaGuardadaNasPreferencias() {
        cadastrarTaxista("joao@taxi.com", "123456");
        entrar("joao@taxi.com", "123456");

        // Turns every key and value of the shared preferences file into one string, so the check
        // catches the password under any key; the same string is the assert message, showing what
        // was stored when it fails.
        String prefs = app.getSharedPreferences(Util.SHARED_PREFS, Context.MODE_PRIVATE).getAll().toString();
        assertTrue(prefs, prefs.contains("joao@taxi.com"));
        assertFalse(prefs, prefs.contains("123456"));
    }

    @Test
    public void senhaErrada_mostraMensagemDoBackend() {
        cadastrarTaxista("joao@taxi.com", "123456");
        Activity login = abrir(new Intent(app, LoginTaxistaActivity.class));
        ((EditText) login.findViewById(R.id.edtLogin)).setText("joao@taxi.com");
        ((EditText) login.findViewById(R.id.edtSenha)).setText("999999");
        login.findViewById(R.id.btnEntrar).performClick();

        // The dialog only appears once the backend has answered, hence the wait before reading its
        // message.
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Login ou senha inválidos.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(login.isFinishing());
        assertFalse(TaxiSetupObj.carregar(app).getLogado());
    }
}
