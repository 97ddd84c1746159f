/*
 * Follows an accepted ride on its detail screen: what it shows, which buttons fleet flags hide,
 * and the status button stepping through arrival, boarding and finish. Each step goes to the
 * backend stub and relabels the button; finishing marks the ride "F", frees the driver and starts
 * the finalization service with ride, driver and position. When the ride requires a fare,
 * finishing opens a panel whose field formats typed digits as Brazilian currency, sends nothing
 * when empty, and asks to confirm a value such as R$10,00 before sending. servicoIniciado searches
 * the queue of started services for the expected one.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.GCM.TaxiFinalizacaoCorridaAndroidService;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;

/** J20 (tela de detalhes) e J21: o taxista acompanha a corrida aceita, registra chegada, embarque e fim. */
public class DetalhesCorridaTest extends CorridaAceitaTestBase {

    @Test
    public void detalhes_mostraACorridaAceita() {
        Activity det = aceitarCorrida("2", "aviso_taxista", "\"Cliente preferencial\"");

        // The distance text appears later than the rest, so the test waits for " km" before
        // reading the screen.
        esperar(() -> textos(det.getWindow().getDecorView()).contains(" km"));
        String tela = textos(det.getWindow().getDecorView());
        // The passenger name is shown in upper case.
        assertTrue(tela, tela.contains("MARIA SOUZA | " + corridaId + " | Rua Augusta, 100, Consolação | Cliente preferencial | Portão azul"));
        assertTrue(tela, tela.contains("Comum | Solicitada às "));
        assertTrue(tela, tela.contains("Cheguei ao local | Rota | Mensagem | Ligar - 11987654321 | Cancelar"));
    }

    @Test
    public void detalhes_frotaSemCancelarNemLigar_escondeOsBotoes() {
        ServidorBackend.configurar("permiteCancelamentoCorrida", false);
        ServidorBackend.configurar("permiteLigarPassageiro", false);
        Activity det = aceitarCorrida("2");

        assertEquals(View.GONE, det.findViewById(R.id.btnCancelar).getVisibility());
        assertEquals(View.GONE, det.findViewById(R.id.btnLigar).getVisibility());
        assertEquals(View.VISIBLE, det.findViewById(R.id.btnRegistro).getVisibility());
    }

    @Test
    public void registro_chegadaEmbarqueEFim_liberaOTaxistaEIniciaAFinalizacao() {
        Activity det = aceitarCorrida("2");
        Button btn = det.findViewById(R.id.btnRegistro);

        registrar(det, "C");
        // Each step relabels the button, and the next step is only sent once the label has
        // changed.
        esperar(() -> btn.getText().toString().equals("Passageiro embarcou"));
        registrar(det, "E");
        esperar(() -> btn.getText().toString().equals("Corrida finalizada"));
        // After boarding, the address shown switches to the destination.
        assertEquals("Avenida Paulista, 1000, Bela Vista", ((TextView) det.findViewById(R.id.txtEndereco)).getText().toString());
        registrar(det, "S");
        esperar(det::isFinishing);

        assertEquals("F", ServidorBackend.corrida(corridaId).getAsJsonObject("statusSolicitacao").get("status").getAsString());
        assertEquals(StatusTaxiEnum.LIVRE, TaxiSetupObj.carregar(app).getStatus());
        // The finalization service gets the ride and driver ids plus the driver's position as
        // strings.
        Intent fin = servicoIniciado(TaxiFinalizacaoCorridaAndroidService.class);
        assertEquals(corridaId, fin.getStringExtra("solicitacao_id"));
        assertEquals(taxistaId, fin.getStringExtra("taxista_id"));
        assertEquals(String.valueOf(LAT_TAXI), fin.getStringExtra("latitude"));
        assertEquals(String.valueOf(LNG_TAXI), fin.getStringExtra("longitude"));
        proximaIniciada(MainTaxistaActivity.class);
    }

    @Test
    public void fim_corridaComValor_enviaOValorDigitadoNoPainel() {
        Activity det = aceitarCorrida("2", "requer_valor", "true");

        abrirPainelDoValor(det);
        View painel = det.findViewById(R.id.layValorCorrida);
        assertTrue(painel.isShown());
        EditText valor = det.findViewById(R.id.edtValorCorrida);
        // Digits fill from the right with two decimals: "2550" shows "25,50", and the backend
        // receives "25.50".
        digitar(valor, "2550");
        assertEquals("25,50", valor.getText().toString());
        painel.findViewById(R.id.btnOK).performClick();
        esperar(det::isFinishing);

        assertEquals("25.50", ServidorBackend.corrida(corridaId).get("valor_corrida").getAsString());
        assertEquals("F", ServidorBackend.corrida(corridaId).getAsJsonObject("statusSolicitacao").get("status").getAsString());
        assertEquals(StatusTaxiEnum.LIVRE, TaxiSetupObj.carregar(app).getStatus());
        assertEquals(corridaId, servicoIniciado(TaxiFinalizacaoCorridaAndroidService.class).getStringExtra("solicitacao_id"));
    }

    @Test
    public void fim_valorVazioNaoEnviaEValorBaixoPedeConfirmacao() {
        Activity det = aceitarCorrida("2", "requer_valor", "true");
        abrirPainelDoValor(det);
        View painel = det.findViewById(R.id.layValorCorrida);
        EditText valor = det.findViewById(R.id.edtValorCorrida);

        // OK on an empty field sends nothing and keeps the panel open.
        painel.findViewById(R.id.btnOK).performClick();
        avancar(500);
        assertNull(ServidorBackend.ultimosParametros("solicitacao/finalizar"));
        assertTrue(painel.isShown());

        // From twenty pasted digits only the first eleven remain, "12345678901", shown as
        // "123.456.789,01".
        valor.append("12345678901234567890"); // colado com mais de 19 digitos: fica com os 11 do campo
        assertEquals("123.456.789,01", valor.getText().toString());
        valor.setText("");
        digitar(valor, "1000");
        painel.findViewById(R.id.btnOK).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("O valor informado é R$10,00. Confirma?", shadowOf(d).getMessage().toString());
        // Declining sends nothing and keeps the screen; a second OK below brings the dialog back,
        // and confirming sends "10.00".
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        avancar(500);
        assertNull(ServidorBackend.ultimosParametros("solicitacao/finalizar"));
        assertFalse(det.isFinishing());

        painel.findViewById(R.id.btnOK).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(det::isFinishing);
        assertEquals("10.00", ServidorBackend.corrida(corridaId).get("valor_corrida").getAsString());
    }

    /**
     * Consumes the started-services queue until an intent for the given class with extras appears;
     * services passed over are dropped, so a second call cannot return the same intent.
     */
    private Intent servicoIniciado(Class<?> classe) {
        Intent it;
        while ((it = shadowOf(app).getNextStartedService()) != null) {
            if (it.getComponent().getClassName().equals(classe.getName()) && it.getExtras() != null) {
                return it;
            }
        }
        // Reached when the queue runs out without a match.
        throw new AssertionError("servico nao iniciado: " + classe);
    }
}
