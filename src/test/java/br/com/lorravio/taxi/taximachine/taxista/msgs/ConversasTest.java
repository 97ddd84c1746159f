/*
 * Covers the driver's conversation list. Conversations and messages are created directly in the
 * in-test backend, the list is opened from the settings screen or directly, and the rows are
 * compared as joined text. The first test checks order, the unread count and that clicking a row
 * opens the chat with that conversation's title. The second checks that a message arriving while
 * the list is open raises the count once a position is sent.
 */
package br.com.lorravio.taxi.taximachine.taxista.msgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.TesteLogadoBase;
import br.com.lorravio.taxi.taximachine.taxista.ConfiguracaoTaxistaActivity;

/** J29: a lista de conversas do taxista, com assunto e nao lidas; o item abre o chat. */
public class ConversasTest extends TesteLogadoBase {

    @Test
    public void listaConversasComNaoLidas_itemAbreOChat() {
        logar();
        String central = ServidorBackend.criarConversa(taxistaId, "Central");
        ServidorBackend.enviarMensagem(central, "Operador", "1", "Bom dia");
        ServidorBackend.enviarMensagem(central, "Operador", "1", "Tudo certo?");
        // A null driver id creates a conversation not tied to this driver, and it still appears in
        // the list as "Avisos gerais".
        ServidorBackend.criarConversa(null, "Avisos gerais");

        Activity conf = abrir(new Intent(app, ConfiguracaoTaxistaActivity.class));
        conf.findViewById(R.id.layMensagens).performClick();
        Activity conversas = abrirProxima();
        ListView lista = (ListView) conversas.findViewById(R.id.listaConversas);
        esperar(() -> lista.getAdapter() != null);
        // Makes the list build its row views so their text can be read.
        shadowOf(lista).populateItems();

        // The group conversation comes first and shows no count, while Central shows 2, one per
        // operator message.
        assertEquals("Avisos gerais | Central | 2 | ", textos(lista));

        // Position 1 is the Central row, given the order asserted above.
        shadowOf(lista).performItemClick(1);
        Activity chat = abrirProxima();
        assertTrue(chat instanceof MensagensActivity);
        assertEquals("Central", ((TextView) chat.findViewById(R.id.txtHeaderCenter)).getText().toString());
    }

    @Test
    public void mensagemNovaComAListaAberta_atualizaAsNaoLidas() {
        logar();
        gps(true);
        String central = ServidorBackend.criarConversa(taxistaId, "Central");
        ServidorBackend.enviarMensagem(central, "Operador", "1", "Bom dia");
        Activity conversas = abrir(new Intent(app, ConversasActivity.class));
        ListView lista = (ListView) conversas.findViewById(R.id.listaConversas);
        esperar(() -> lista.getAdapter() != null);
        shadowOf(lista).populateItems();
        assertEquals("Central | 1 | ", textos(lista));

        ServidorBackend.enviarMensagem(central, "Operador", "1", "Tudo certo?");
        // The test relies on the position send to bring the new count. The rows are rebuilt on
        // every check because the adapter content changes after the refresh.
        enviarPosicao(-23.5505, -46.6333);
        esperar(() -> {
            shadowOf(lista).populateItems();
            return textos(lista).equals("Central | 2 | ");
        });
    }
}
