/*
 * Drives the forgot-password screen reached from the taxi driver's login screen. When an email is
 * filled in, the backend resets the password and its message is shown before the screen closes.
 * When the field is empty, the screen rejects it without sending any request. Both tests follow
 * the real link from the login screen instead of opening the screen directly.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.ContaTesteBase;
import br.com.lorravio.taxi.taximachine.R;

/** J05: esqueci a senha, a partir da tela de login. */
public class EsqueceuSenhaTest extends ContaTesteBase {

    /**
     * Taps the link on the login screen; abrirProxima then builds the activity that tap started,
     * so the screen returned is the one the app itself navigates to.
     */
    private Activity abrirPeloLogin() {
        Activity login = abrir(new Intent(app, LoginTaxistaActivity.class));
        login.findViewById(R.id.txtEsqueciSenha).performClick();
        return abrirProxima();
    }

    @Test
    public void informaOEmail_mostraAMensagemDoBackendEVolta() {
        cadastrarTaxista(EMAIL, SENHA);
        Activity tela = abrirPeloLogin();
        ((EditText) tela.findViewById(R.id.edtEmail)).setText(EMAIL);
        tela.findViewById(R.id.btnEnviarEmail).performClick();

        String esperada = "Uma nova senha foi enviada para " + EMAIL + ".";
        // The backend reply arrives asynchronously, so the test polls until the dialog text
        // matches; the next assert checks that the stored password really changed, not just that a
        // message appeared.
        esperar(() -> esperada.equals(mensagem()));
        assertNotEquals(SENHA, ServidorBackend.senha(EMAIL));
        // Closing the dialog is what finishes the screen, so isFinishing is only expected to be
        // true after ok().
        ok();
        assertTrue(tela.isFinishing());
    }

    @Test
    public void emailVazio_pedeOEmailSemChamarOBackend() {
        Activity tela = abrirPeloLogin();
        tela.findViewById(R.id.btnEnviarEmail).performClick();

        assertEquals(app.getString(R.string.emailObrigatorios), mensagem());
        // A null here means no request to taxista/esqueci was recorded at all, because the empty
        // field is caught on the device.
        assertNull(ServidorBackend.ultimosParametros("taxista/esqueci"));
        assertFalse(tela.isFinishing());
    }
}
