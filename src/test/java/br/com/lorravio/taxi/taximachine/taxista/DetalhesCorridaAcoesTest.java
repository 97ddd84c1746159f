/*
 * Exercises the action buttons of the accepted-ride screen, each test starting from
 * aceitarCorrida, whose optional extra pair overrides one ride field. With "2" the route opens
 * Google Maps navigation and with "1" Waze, as the two route tests show. Outgoing intents are read
 * from the application shadow, SMS from the SmsManager shadow and dialogs from ShadowAlertDialog,
 * while ServidorBackend keeps the last parameters each endpoint received. The tests cover routing
 * to pickup and then destination, calling, canned SMS, the ride's private chat, driver
 * cancellation with a required reason and cancellation by the passenger picked up by polling.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.GCM.Polling.FactoryPollingService;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.lorravio.taxi.taximachine.obj.json.ListaConversasObj;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.taxista.msgs.MensagensActivity;
import br.com.lorravio.taxi.taximachine.util.Util;

/** J22-J26: na tela da corrida o taxista navega, liga, manda mensagem, cancela; o passageiro cancela. */
public class DetalhesCorridaAcoesTest extends CorridaAceitaTestBase {

    @Test
    public void rota_googleMaps_navegaAtePartidaEDepoisAteDestino() {
        Activity det = aceitarCorrida("2");

        det.findViewById(R.id.btnRota).performClick();
        // Before arrival the origin is the driver's position and the target is the pickup point.
        Intent it = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals("com.google.android.maps.driveabout.app.NavigationActivity", it.getComponent().getClassName());
        assertEquals("http://maps.google.com/maps?f=d&hl=pt-br&saddr=" + LAT_TAXI + "," + LNG_TAXI
                + "&daddr=" + LAT_PARTIDA + "," + LNG_PARTIDA + "&dirflg=d&nav=1", it.getDataString());

        // After arrival (C) and boarding (E) the target becomes the destination; waiting on the
        // button label confirms the second status took effect before the route is asked again.
        registrar(det, "C");
        registrar(det, "E");
        Button btn = det.findViewById(R.id.btnRegistro);
        esperar(() -> btn.getText().toString().equals("Corrida finalizada"));
        det.findViewById(R.id.btnRota).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("&daddr=" + LAT_DESTINO + "," + LNG_DESTINO + "&"));
    }

    @Test
    public void rota_waze_navegaAtePartida() {
        Activity det = aceitarCorrida("1");

        det.findViewById(R.id.btnRota).performClick();
        Intent it = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals("waze://?ll=" + LAT_PARTIDA + "," + LNG_PARTIDA + "&navigate=yes", it.getDataString());
    }

    @Test
    public void ligar_chamaOTelefoneDoPassageiro() {
        Activity det = aceitarCorrida("2");

        det.findViewById(R.id.btnLigar).performClick();
        Intent it = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, it.getAction());
        assertEquals("tel:11987654321", it.getDataString());
    }

    @Test
    public void ligar_telefoneInvalido_naoLiga() {
        // A 9-digit number without area code, against the 11 digits of the valid case, must start
        // no call.
        Activity det = aceitarCorrida("2", "telefone_passageiro", "\"987654321\"");

        det.findViewById(R.id.btnLigar).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void mensagem_smsProntoPeloTipoDaFrota_eAvisoDeEnviado() {
        // Fleet type "M" changes the vehicle word in the canned messages, so item 1 reads "moto".
        ServidorBackend.configurar("tipoBandeira", "M");
        Activity det = aceitarCorrida("2");

        det.findViewById(R.id.btnMensagem).performClick();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        dialogo.findViewById(R.id.btnSMS).performClick();
        ListView lista = dialogo.findViewById(R.id.list);
        assertEquals("Sua moto chegou ao local", lista.getAdapter().getItem(1));
        // Picking the item sends at once; the sent text adds the vehicle model and plate after " -
        // ".
        lista.performItemClick(null, 1, 1);

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("11987654321", sms.getDestinationAddress());
        assertEquals("Sua moto chegou ao local - Modelo Corsa; Placa ABC1234", sms.getText());
        // o sistema avisa que o SMS saiu
        app.sendOrderedBroadcast(shadowOf(sms.getSentIntent()).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
        avancar(100);
        assertEquals("SMS enviado com sucesso.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mensagem_central_abreAConversaPrivativaDaCorrida() {
        Activity det = aceitarCorrida("2");

        det.findViewById(R.id.btnMensagem).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnCentral).performClick();

        Intent it = proximaIniciada(MensagensActivity.class);
        // The chat must receive the conversation the backend tied to this ride, matched by id.
        ListaConversasObj.Conversa conversa = (ListaConversasObj.Conversa) it.getSerializableExtra(Util.INTENT_PARAM);
        assertEquals(ServidorBackend.corrida(corridaId).get("conversa_id").getAsString(), conversa.id);
    }

    @Test
    public void cancelar_comMotivo_liberaOTaxistaEVoltaAoMapa_semMotivoNada() {
        Activity det = aceitarCorrida("2");

        det.findViewById(R.id.btnCancelar).performClick();
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list) != null);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ListView lista = dialogo.findViewById(R.id.list);
        // The backend stub offers four cancellation reasons.
        assertEquals(4, lista.getAdapter().getCount());

        // OK with no reason selected keeps the dialog open and calls nothing on the backend.
        dialogo.findViewById(R.id.btnOK).performClick();
        avancar(500);
        assertTrue(dialogo.isShowing());
        assertNull(ServidorBackend.ultimosParametros("solicitacao/cancelamento"));

        // Picking position 1 sends reason id "2", as asserted below.
        lista.performItemClick(null, 1, 1);
        dialogo.findViewById(R.id.btnOK).performClick();
        proximaIniciada(MainTaxistaActivity.class);

        assertEquals("2", ServidorBackend.ultimosParametros("solicitacao/cancelamento").get("motivo_cancelamento_id"));
        // Cancelling marks the ride "C" on the backend and sets the driver free both there ("L")
        // and in the local setup.
        assertEquals("C", ServidorBackend.corrida(corridaId).getAsJsonObject("statusSolicitacao").get("status").getAsString());
        assertEquals("L", ServidorBackend.taxista(taxistaId).get("status_taxi").getAsString());
        assertEquals(StatusTaxiEnum.LIVRE, TaxiSetupObj.carregar(app).getStatus());
        assertTrue(det.isFinishing());
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    public void passageiroCancela_voltaAoMapaComOMotivoDoPassageiro() {
        Activity det = aceitarCorrida("2");

        ServidorBackend.cancelarPeloCliente(corridaId);
        // o passo da thread de polling que consulta os detalhes da corrida aceita
        FactoryPollingService.getInstance().getServiceDetalhesCorrida(app).execute();
        abrirProxima(MainTaxistaActivity.class);

        assertTrue(det.isFinishing());
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The message joins a fixed prefix with the reason the passenger gave.
        assertEquals("A corrida foi cancelada pelo passageiro: Desisti da corrida",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(StatusTaxiEnum.LIVRE, TaxiSetupObj.carregar(app).getStatus());
    }
}
