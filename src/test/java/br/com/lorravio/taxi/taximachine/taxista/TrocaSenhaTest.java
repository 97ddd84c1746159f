/*
 * Exercises the change-password screen. One test submits the current password with a matching new
 * one, waits for the success message and dismisses it. It then checks that the screen closes and
 * that the new password now logs in. The other test checks that an empty repetition or a
 * mismatched repetition each shows its own warning, and that the backend never records a call to
 * the change-password endpoint.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.ContaTesteBase;
import br.com.lorravio.taxi.taximachine.R;

/** J08: trocar a senha. */
public class TrocaSenhaTest extends ContaTesteBase {

    /**
     * Fills all three fields and clicks save in one step, so each call submits the whole form
     * again with the given values.
     */
    private void preencher(Activity tela, String atual, String nova, String repetir) {
        ((EditText) tela.findViewById(R.id.edtSenhaAtual)).setText(atual);
        ((EditText) tela.findViewById(R.id.edtNovaSenha)).setText(nova);
        ((EditText) tela.findViewById(R.id.edtRepetirSenha)).setText(repetir);
        tela.findViewById(R.id.btnSalvarSenha).performClick();
    }

    @Test
    public void trocaASenha_oProximoLoginUsaANova() {
        logar();
        Activity tela = abrir(new Intent(app, TrocaSenhaActivity.class));
        preencher(tela, SENHA, "654321", "654321");

        // `ok()` is called only after the success text is the shown message, so the test does not
        // dismiss an earlier dialog by mistake.
        esperar(() -> app.getString(R.string.senhaAlterada).equals(mensagem()));
        ok();
        assertTrue(tela.isFinishing());

        // Reaching the vehicle screen with the new password shows that the backend stored it, not
        // only that the screen reported success.
        assertTrue(entrar(EMAIL, "654321") instanceof SetTaxiActivity);
    }

    @Test
    public void campoVazioOuRepeticaoDiferente_avisaSemChamarOBackend() {
        logar();
        Activity tela = abrir(new Intent(app, TrocaSenhaActivity.class));

        preencher(tela, SENHA, "654321", "");
        assertEquals(app.getString(R.string.camposObrigatorios), mensagem());

        preencher(tela, SENHA, "654321", "654322");
        assertEquals(app.getString(R.string.senhasNaoBatem), mensagem());

        // Null means the endpoint received no parameters at all across both failed attempts, so
        // validation happened before any request.
        assertNull(ServidorBackend.ultimosParametros("taxista/trocaSenha"));
    }
}
