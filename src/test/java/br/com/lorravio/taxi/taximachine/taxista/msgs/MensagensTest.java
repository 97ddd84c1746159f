/*
 * Tests the chat screen of one conversation against the in-test backend. It covers the latest page
 * of messages, loading older ones, sending typed or canned text, hiding the input for a group
 * without permission, and text-to-speech. `ultimaNoBackend` reads what the backend stored, while
 * the bubble texts show what the screen displays. One test reaches private fields by reflection to
 * hand the screen a late response. Several idle the main looper so posted UI work runs before the
 * assertions.
 */
package br.com.lorravio.taxi.taximachine.taxista.msgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.TesteLogadoBase;
import br.com.lorravio.taxi.taximachine.obj.json.ListaMensagensObj;
import br.com.lorravio.taxi.taximachine.obj.json.MensagemJson;
import br.com.lorravio.taxi.taximachine.obj.shared.MessageVoiceSetupObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

/** J30: o chat de uma conversa (lista, mais antigas, envio digitado ou pronto, grupo sem permissao, voz). */
public class MensagensTest extends TesteLogadoBase {

    /**
     * Returns the newest stored message of the conversation. With no messages the index becomes -1
     * and the call fails, so callers first wait for at least one message.
     */
    private static JsonObject ultimaNoBackend(String conversa) {
        JsonArray a = ServidorBackend.mensagens(conversa);
        return a.get(a.size() - 1).getAsJsonObject();
    }

    @Test
    public void conversaComACentral_mostraAsMensagensEEnviaOTextoDigitado() {
        logar();
        String c = ServidorBackend.criarConversa(taxistaId, "Central");
        ServidorBackend.enviarMensagem(c, "Operador", "1", "Bom dia, tudo certo?");

        // Opened with "P" here, while the group test opens with "G", the case where the text box
        // is hidden.
        Activity chat = abrirChat(c, "P", "Central");
        esperar(() -> baloes(chat).size() == 1);
        assertTrue(textos(chat.findViewById(R.id.layMensagens)).contains("(GG) | Operador | Bom dia, tudo certo?"));

        EditText edt = (EditText) chat.findViewById(R.id.edtMensagem);
        edt.setText("Tudo certo, obrigado.");
        chat.findViewById(R.id.imgSend).performClick();
        // Sending clears the field at once, before the backend has confirmed anything.
        assertEquals("", edt.getText().toString());
        ViewGroup lay = (ViewGroup) chat.findViewById(R.id.layMensagens);
        // The last bubble is the one added locally at send time. Its tag carries the message whose
        // date must be within 5 s of now, and the assertion message prints the raw `dt` string if
        // it is not.
        MensagemJson local = (MensagemJson) lay.getChildAt(lay.getChildCount() - 1).getTag(); // o balao local tem a data de agora
        assertTrue(local.dt, Math.abs(local.getData().getTime() - System.currentTimeMillis()) < 5000);

        esperar(() -> ServidorBackend.mensagens(c).size() == 2);
        assertEquals("Tudo certo, obrigado.", ultimaNoBackend(c).get("tx").getAsString());
        assertEquals(taxistaId, ultimaNoBackend(c).get("taxista_id").getAsString());
        // Once the "sending" label is gone the list must hold exactly two bubbles, so the
        // confirmed message replaced the local one instead of being added as a duplicate.
        esperar(() -> !textos(chat.findViewById(R.id.layMensagens)).contains(app.getString(R.string.enviando)));
        assertEquals(Arrays.asList("Bom dia, tudo certo?", "Tudo certo, obrigado."), baloes(chat));
    }

    @Test
    public void mensagensMaisAntigas_carregaAsAnterioresNoTopo() {
        logar();
        String c = ServidorBackend.criarConversa(taxistaId, "Central");
        List<String> todas = new ArrayList<String>();
        // Posts 25 messages, more than the 20 the screen shows at first.
        for (int i = 1; i <= 25; i++) {
            ServidorBackend.enviarMensagem(c, "Operador", "1", "Mensagem " + i);
            todas.add("Mensagem " + i);
        }

        Activity chat = abrirChat(c, "P", "Central");
        esperar(() -> baloes(chat).size() == 20);
        // `subList(5, 25)` is "Mensagem 6" to "Mensagem 25", the newest 20 in order.
        assertEquals(todas.subList(5, 25), baloes(chat));
        View maisAntigas = chat.findViewById(R.id.btnMensagensMaisAntigas);
        assertEquals(View.VISIBLE, maisAntigas.getVisibility());

        maisAntigas.performClick();
        esperar(() -> baloes(chat).size() == 25);
        assertEquals(todas, baloes(chat));
        // The older-page request carries "primeira" = "6", matching the oldest message shown
        // before the click. After it all 25 are shown and the button is hidden.
        assertEquals("6", ServidorBackend.ultimosParametros("mensageria/anteriores").get("primeira"));
        assertEquals(View.GONE, maisAntigas.getVisibility());
    }

    @Test
    public void respostaAtrasadaSoComMensagensJaMostradas_naoDerrubaOChat() throws Exception {
        logar();
        String c = ServidorBackend.criarConversa(taxistaId, "Central");
        for (int i = 1; i <= 3; i++) {
            ServidorBackend.enviarMensagem(c, "Operador", "1", "Mensagem " + i);
        }
        Activity chat = abrirChat(c, "P", "Central");
        esperar(() -> baloes(chat).size() == 3);

        // a resposta de uma busca anterior chega depois das mensagens seguintes: so a 2, ja mostrada
        Field servico = MensagensActivity.class.getDeclaredField("listaMsgsService");
        Field retorno = CoreCommJ.class.getDeclaredField("callback");
        servico.setAccessible(true);
        retorno.setAccessible(true);
        ICallback cb = (ICallback) retorno.get(servico.get(chat));
        // The fake response holds only the second stored message, which is already displayed.
        // After idling the looper the list must be unchanged, with no duplicate and no crash.
        cb.callback(null, new Gson().fromJson("{\"success\":true,\"response\":[" + ServidorBackend.mensagens(c).get(1) + "]}",
                ListaMensagensObj.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Mensagem 1", "Mensagem 2", "Mensagem 3"), baloes(chat));
    }

    @Test
    public void mensagemPronta_eEnviadaAoEscolher_textoEmBrancoNaoEnvia() {
        logar();
        String c = ServidorBackend.criarConversa(taxistaId, "Central");
        Activity chat = abrirChat(c, "P", "Central");
        // Waits for the initial fetch to reach the backend so the send checks below start from a
        // loaded screen.
        esperar(() -> ServidorBackend.ultimosParametros("mensageria/mensagens") != null);

        ((EditText) chat.findViewById(R.id.edtMensagem)).setText("   ");
        chat.findViewById(R.id.imgSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ServidorBackend.ultimosParametros("mensageria/envia"));
        assertTrue(baloes(chat).isEmpty());

        chat.findViewById(R.id.imgMsgPadrao).performClick();
        // Picks item 3 of the canned-message dialog, and the text stored on the backend must be
        // entry 3 of `central_msg_array`.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        esperar(() -> ServidorBackend.mensagens(c).size() == 1);
        assertEquals(app.getResources().getStringArray(R.array.central_msg_array)[3], ultimaNoBackend(c).get("tx").getAsString());
    }

    @Test
    public void conversaDeGrupoSemPermissaoDeEnvio_escondeACaixaDeTexto() {
        logar();
        String g = ServidorBackend.criarConversa(null, "Avisos gerais");
        Activity chat = abrirChat(g, "G", "Avisos gerais");
        // A "G" chat for a conversation with no driver id hides the whole input layout.
        assertEquals(View.GONE, chat.findViewById(R.id.layMensagem).getVisibility());
    }

    @Test
    public void voz_ligadaLeOBalaoTocado_idiomaNaoSuportadoDesligaEAvisa() {
        logar();
        String c = ServidorBackend.criarConversa(taxistaId, "Central");
        ServidorBackend.enviarMensagem(c, "Operador", "1", "Passageiro aguardando na portaria.");
        Activity chat = abrirChat(c, "P", "Central");
        esperar(() -> baloes(chat).size() == 1);

        // Makes the default locale available, and the init listener is then fired by hand so the
        // voice setup completes and the setting turns on.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        chat.findViewById(R.id.imgReaderConf).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(MessageVoiceSetupObj.carregar(app).isAtivo());

        // With voice on, tapping a bubble speaks its text.
        chat.findViewById(R.id.layBubble).performClick();
        assertEquals("Passageiro aguardando na portaria.", shadowOf(tts).getLastSpokenText());

        // desliga e religa com um idioma que o sintetizador nao tem
        chat.findViewById(R.id.imgReaderConf).performClick();
        assertFalse(MessageVoiceSetupObj.carregar(app).isAtivo());
        // `reset` clears the language availability added above, so the next init finds the default
        // locale unsupported.
        ShadowTextToSpeech.reset();
        chat.findViewById(R.id.imgReaderConf).performClick();
        TextToSpeech semIdioma = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(semIdioma).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // For an unsupported language the setting stays off, the engine is shut down and a dialog
        // starts with the no-language message.
        assertFalse(MessageVoiceSetupObj.carregar(app).isAtivo());
        assertTrue(shadowOf(semIdioma).isShutdown());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith(app.getString(R.string.voiceMessageNoLanguage)));
    }
}
