/*
 * Checks the message button on the accepted-ride screen when the passenger phone is empty: it
 * opens the driver's first private conversation, or shows a warning when there is none. The helper
 * writes an accepted ride straight into the shared setup objects and then opens
 * DetalhesCorridaActivity. Conversations are created on the backend stub; the one created with the
 * taxista's id is the one expected to open, and one created with a null id never is.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.TesteLogadoBase;
import br.com.lorravio.taxi.taximachine.obj.json.SolicitarTaxiObj;
import br.com.lorravio.taxi.taximachine.obj.shared.EnderecoSolicitacaoSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.lorravio.taxi.taximachine.taxista.msgs.MensagensActivity;

/** J31: dos detalhes da corrida aceita, o chat com a central (primeira conversa privativa). */
public class DetalhesCorridaCentralTest extends TesteLogadoBase {

    /** A corrida aceita como o aceite do app a grava (ServicesMapControllerActivity), e a tela de detalhes aberta. */
    private Activity detalhesDaCorridaAceita(String telefone) {
        // Both are inner classes, so each needs an enclosing SolicitarTaxiObj instance.
        SolicitarTaxiObj.SolicitarTaxiJson s = new SolicitarTaxiObj().new SolicitarTaxiJson();
        SolicitarTaxiObj.StatusSolicitacaoObj st = new SolicitarTaxiObj().new StatusSolicitacaoObj();
        // Status "A" marks the ride as accepted.
        st.setStatus("A");
        st.setNome("Aceito");
        s.setId("7");
        s.setStatus_solicitacao(st);
        SolicitacaoSetupObj sol = SolicitacaoSetupObj.carregar(app);
        sol.setKm("0");
        sol.setSec("0");
        sol.setSolicitacao(s);
        EnderecoSolicitacaoSetupObj e = EnderecoSolicitacaoSetupObj.carregar(app);
        e.setEndereco("Rua Augusta, 100");
        e.setBairro("Consolação");
        e.setLat(-23.5530);
        e.setLng(-46.6570);
        e.setNome("Maria Souza");
        // An empty phone is what both tests pass.
        e.setTelefone(telefone);
        sol.setEndereco(e);
        // Saving must come before the screen opens, since the screen is given no extras and has
        // only this saved state.
        sol.salvar(app);
        return abrir(new Intent(app, DetalhesCorridaActivity.class));
    }

    @Test
    public void mensagemSemTelefoneDoPassageiro_abreAPrimeiraConversaPrivativa() {
        logar();
        String central = ServidorBackend.criarConversa(taxistaId, "Central");
        // A conversation with no taxista id; it must never be chosen.
        ServidorBackend.criarConversa(null, "Avisos gerais");
        Activity detalhes = detalhesDaCorridaAceita("");

        detalhes.findViewById(R.id.btnMensagem).performClick();
        // peek leaves the intent queued so abrirProxima can still open it.
        esperar(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent it = shadowOf(app).peekNextStartedActivity();
        assertEquals(MensagensActivity.class.getName(), it.getComponent().getClassName());
        // NO_HISTORY means the chat is not kept on the back stack once left.
        assertTrue((it.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        Activity chat = abrirProxima();
        assertEquals("Central", ((TextView) chat.findViewById(R.id.txtHeaderCenter)).getText().toString());
        esperar(() -> ServidorBackend.ultimosParametros("mensageria/mensagens") != null);
        // The chat loads messages for the private conversation's id, not the general one.
        assertEquals(central, ServidorBackend.ultimosParametros("mensageria/mensagens").get("conversa_id"));
    }

    @Test
    public void semConversaPrivativa_avisaConversaNaoDisponivel() {
        logar();
        ServidorBackend.criarConversa(null, "Avisos gerais");
        Activity detalhes = detalhesDaCorridaAceita("");

        detalhes.findViewById(R.id.btnMensagem).performClick();
        String aviso = app.getString(R.string.conversaPrivativaNaoDisponivel);
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && aviso.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Other activities may have started, but not the chat.
        assertFalse(shadowOf(app).peekNextStartedActivity() != null
                && MensagensActivity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
    }
}
