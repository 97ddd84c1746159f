/*
 * Tests how the driver app handles chat messages held by the fake backend. Each test creates a
 * conversation in ServidorBackend and queues operator messages. It then makes the app receive
 * them, either by sending a position or by handing it a push payload. The results are read from
 * the open chat's balloons, the next activity the app started, the text-to-speech shadow, and
 * notification id 2 in the Robolectric NotificationManager shadow. The position tests log in and
 * turn GPS on before any position goes out.
 */
package br.com.lorravio.taxi.taximachine.obj.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.Locale;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.TesteLogadoBase;
import br.com.lorravio.taxi.taximachine.obj.shared.MessageVoiceSetupObj;
import br.com.lorravio.taxi.taximachine.taxista.msgs.MensagensActivity;
import br.com.lorravio.taxi.taximachine.util.Util;

/**
 * J32: mensagem que chega. Logado, a resposta da posicao (taxi/posicao, nl/sq/cid) atualiza o chat aberto, ou abre o chat
 * (preferencia pref_pop_message), ou notifica; o push de chat (pid 17) so notifica com o taxista deslogado.
 */
public class MensagemRecebidaTest extends TesteLogadoBase {

    /**
     * Fixed coordinates for every position sent. The tests only need a position to reach the
     * backend, not any particular place.
     */
    private static final double LAT = -23.5505, LNG = -46.6333;

    private NotificationManager notificacoes() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns null when nothing is posted under that id, so one helper serves both waiting for a
     * notification and asserting that there is none.
     */
    private String textoDaNotificacao(int id) {
        Notification n = shadowOf(notificacoes()).getNotification(id);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void novaNaRespostaDaPosicao_comOChatAberto_atualizaOChat() {
        logar();
        gps(true);
        String c = ServidorBackend.criarConversa(taxistaId, "Central");
        ServidorBackend.enviarMensagem(c, "Operador", "1", "Bom dia.");
        Activity chat = abrirChat(c, "P", "Central");
        // Waits for the first message to render first, so the later count of two proves the new
        // balloon came from the position response.
        esperar(() -> baloes(chat).size() == 1);

        ServidorBackend.enviarMensagem(c, "Operador", "1", "Passageiro na portaria 2.");
        enviarPosicao(LAT, LNG);
        esperar(() -> baloes(chat).size() == 2);
        assertEquals(Arrays.asList("Bom dia.", "Passageiro na portaria 2."), baloes(chat));
        // With the chat on screen, the message goes to the chat and no notification is posted
        // under id 2.
        assertNull(shadowOf(notificacoes()).getNotification(2));
    }

    @Test
    public void outraTelaSaiDaEscuta_oChatAbertoSegueAtualizado() {
        logar();
        gps(true);
        String c = ServidorBackend.criarConversa(taxistaId, "Central");
        Activity chat = abrirChat(c, "P", "Central");
        // outra tela que escutava (ex.: a da corrida, que sai da escuta no onDestroy) deixa de escutar
        IStatusChangeReceiver outraTela = dados -> { };
        // Adding a second receiver and then removing it checks that the removal leaves the chat's
        // own receiver in place.
        MessageController.getInstance(app).addClientReceiver(outraTela);
        MessageController.getInstance(app).removeClientReceiver(outraTela);

        ServidorBackend.enviarMensagem(c, "Operador", "1", "Passageiro na portaria 2.");
        enviarPosicao(LAT, LNG);
        esperar(() -> baloes(chat).size() == 1);
        assertNull(shadowOf(notificacoes()).getNotification(2));
    }

    @Test
    public void novaNaRespostaDaPosicao_comPopup_abreOChat_eComVozLeAsQueChegam() {
        logar();
        gps(true);
        // commit writes the preference synchronously, so it is already set when the position
        // response is handled.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_pop_message", true).commit();
        MessageVoiceSetupObj voz = MessageVoiceSetupObj.carregar(app);
        voz.setAtivo(true);
        voz.salvar(app);
        // Marks the default locale as available in the text-to-speech shadow, so a language check
        // against it can pass.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        String c = ServidorBackend.criarConversa(taxistaId, "Central");
        ServidorBackend.enviarMensagem(c, "Operador", "1", "Corrida cancelada pelo passageiro.");

        enviarPosicao(LAT, LNG);
        Intent[] aberta = {null};
        // getNextStartedActivity consumes the intent, so the lambda keeps it in a one-element
        // array instead of reading it again.
        esperar(() -> (aberta[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent it = aberta[0];
        assertEquals(MensagensActivity.class.getName(), it.getComponent().getClassName());
        assertTrue(it.getBooleanExtra(Util.INTENT_PUSH, false));
        Activity chat = abrir(it);
        esperar(() -> baloes(chat).size() == 1);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine's init is fired by hand with SUCCESS. Only the message that arrives after
        // this is expected to be spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        ServidorBackend.enviarMensagem(c, "Operador", "1", "Nova corrida na Rodoviaria.");
        enviarPosicao(LAT, LNG);
        esperar(() -> baloes(chat).size() == 2);
        // The first message was shown when the chat opened. The last spoken text must be the one
        // that arrived afterwards.
        assertEquals("Nova corrida na Rodoviaria.", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void novaNaRespostaDaPosicao_semPopup_notificaAUltimaMensagemUmaVezSo() {
        logar();
        gps(true);
        String c = ServidorBackend.criarConversa(taxistaId, "Central");
        ServidorBackend.enviarMensagem(c, "Operador", "1", "Favor ligar para a central.");

        enviarPosicao(LAT, LNG);
        esperar(() -> textoDaNotificacao(2) != null);
        assertEquals("Operador: Favor ligar para a central.", textoDaNotificacao(2));
        // The notification's content intent is unwrapped to show that tapping it opens
        // MensagensActivity.
        Intent aoTocar = shadowOf(shadowOf(notificacoes()).getNotification(2).contentIntent).getSavedIntent();
        assertEquals(MensagensActivity.class.getName(), aoTocar.getComponent().getClassName());

        // a mesma mensagem na proxima posicao nao notifica de novo
        notificacoes().cancelAll();
        enviarPosicao(LAT, LNG);
        // Gives the app a second in which it could post again. The notification must still be
        // absent.
        avancar(1000);
        assertNull(shadowOf(notificacoes()).getNotification(2));
    }

    @Test
    public void pushDeChat_notificaComOTaxistaDeslogado_eELogadoNao() {
        // Registers a driver without logging in, so the first push arrives while the driver is
        // logged out.
        String id = cadastrarTaxista("joao@taxi.com", "123456");
        String c = ServidorBackend.criarConversa(id, "Central");
        // Flat key/value pairs handed to receberPush. tx and message carry the same text.
        String[] push = {"pid", "17", "cid", c, "au", "Operador", "tu", "1", "sq", "1", "tx", "Amanha tem reuniao.",
                "message", "Amanha tem reuniao.", "dt", "2026-12-10 10:00:00"};

        receberPush(push);
        assertEquals("Operador: Amanha tem reuniao.", textoDaNotificacao(2));

        notificacoes().cancelAll();
        // After logging in, the same payload must not notify.
        entrar("joao@taxi.com", "123456");
        receberPush(push);
        assertNull(shadowOf(notificacoes()).getNotification(2));
    }
}
