/*
 * Tests the driver settings screen: each row must start its own activity, and the exit row must
 * log the driver out in the backend and in the saved setup before returning to login on a cleared
 * task. The helper logs in through ContaTesteBase and empties the started-activity queue, so
 * intents raised while opening the screen are not mistaken for a row's target.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.ContaTesteBase;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.taxista.msgs.ConversasActivity;
import br.com.lorravio.taxi.taximachine.taxista.pa.ListaPAActivity;

/** J38 (cada linha da tela de configuracao abre a sua tela) e J09 (sair). */
public class ConfiguracaoTaxistaTest extends ContaTesteBase {

    private Activity abrirConfiguracao() {
        logar();
        Activity tela = abrir(new Intent(app, ConfiguracaoTaxistaActivity.class));
        shadowOf(app).clearNextStartedActivities();
        return tela;
    }

    @Test
    public void cadaLinhaAbreASuaTela() {
        Activity tela = abrirConfiguracao();
        // Each pair maps a row id to the activity class its tap must start; all rows are tapped in
        // turn on the same screen instance.
        Object[][] linhas = {
                {R.id.layListaPA, ListaPAActivity.class},
                {R.id.layConfSobre, SobreTaxistaActivity.class},
                {R.id.laySenha, TrocaSenhaActivity.class},
                {R.id.layMensagens, ConversasActivity.class},
                {R.id.layParametrizacoes, ParametrizacaoActivity.class},
                {R.id.layAutorizacao, AutorizacaoActivity.class},
                {R.id.layHistorico, MinhasCorridasActivity.class},
                {R.id.layCadastro, CadastroTaxistaActivity.class}};
        for (Object[] linha : linhas) {
            tela.findViewById((Integer) linha[0]).performClick();
            // Some rows start their screen only after asynchronous work, so the test peeks until
            // an intent is queued before consuming it.
            esperar(() -> shadowOf(app).peekNextStartedActivity() != null);
            Activity aberta = abrirProxima();
            assertEquals(linha[1], aberta.getClass());
        }
    }

    @Test
    public void sair_desconectaNoBackendEVoltaAoLogin() {
        Activity tela = abrirConfiguracao();
        tela.findViewById(R.id.layConfSair).performClick();

        // Logout is checked first through the logado flag of the backend record, then through
        // TaxiSetupObj.
        esperar(() -> !ServidorBackend.taxista(taxistaId).get("logado").getAsBoolean());
        assertFalse(TaxiSetupObj.carregar(app).getLogado());
        // The login intent is expected only after this two-second advance.
        avancar(2000);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginTaxistaActivity.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set so that the logged-in session's back stack is
        // dropped.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
