/*
 * Tests the push path for ride events. Each test calls push, which builds the receive broadcast
 * from key/value extras, lets the receiver start GCMIntentService and then runs that service by
 * hand. The first test checks that a push makes the app report the ride to the backend quickly
 * instead of waiting for the next poll. The second checks that the notification opens
 * MainTaxistaActivity. The third checks that pushes are dropped when logged out, for a rejected
 * ride, when expired, or when they carry no expiration. Expiration texts come from daqui.
 */
package br.com.lorravio.taxi.taximachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.obj.GCM.PollingTesteBase;
import br.com.lorravio.taxi.taximachine.obj.shared.RejeitarListSetupObj;
import br.com.lorravio.taxi.taximachine.taxista.MainTaxistaActivity;

/** J41: o push de evento de corrida (GCMBroadcastReceiver -> GCMIntentService -> MessageController). */
public class GCMIntentServiceTest extends PollingTesteBase {

    /**
     * Sent as the push message and expected back as the notification text.
     */
    private static final String CANCELADA = "A corrida foi cancelada pelo passageiro.";

    @Test
    public void pushDeCorridaNova_buscaAsCorridasNaHora() {
        // Waiting for the first listing request means the initial poll cycle has already run
        // before the clock starts.
        fixDoAparelho(LAT, LNG);
        entrarNoTurno();
        criarPolling();
        esperar(() -> recebido("solicitacao20/listaDisponiveis") != null);

        String corrida = pedirCorrida(LAT + 0.01, LNG);
        long inicio = System.currentTimeMillis();
        push("id", "900", "sid", corrida, "tp", "1", "st", "G", "message", "Nova corrida", "expiration", daqui(3600));

        // The backend counts one viewer of the ride only after the app has fetched it. The next
        // assertion requires this within 10 s of the push, which is well under the 20 s interval
        // named in its message.
        esperar(() -> ServidorBackend.corrida(corrida).getAsJsonArray("vista_por").size() == 1);
        assertTrue("esperou o intervalo de 20 s", System.currentTimeMillis() - inicio < 10000);
    }

    @Test
    public void pushEmSegundoPlano_notificacaoAbreOMapa() {
        entrarLogado(); // sem mapa aberto, e o polling ainda nao ligado
        push("id", "900", "sid", pedirCorrida(LAT + 0.01, LNG), "tp", "1", "st", "C", "message", CANCELADA, "expiration", daqui(3600));

        // The notification is looked up by the service's own id. Its content intent must target
        // the map activity.
        Notification n = notificacao(GCMIntentService.NOTIFICATION_ID);
        assertNotNull(n);
        assertEquals(CANCELADA, texto(n));
        assertEquals(MainTaxistaActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushDeslogadoVencidoOuDeCorridaRejeitada_eDescartado() {
        // Nobody has logged in yet, so even a valid push must not notify.
        push("id", "900", "sid", "1", "tp", "1", "st", "C", "message", CANCELADA, "expiration", daqui(3600));
        assertNull("deslogado", notificacao(GCMIntentService.NOTIFICATION_ID));

        entrarLogado();
        String rejeitada = pedirCorrida(LAT + 0.01, LNG);
        // Marking the ride as rejected before the push is what must suppress it.
        RejeitarListSetupObj.getInstance().addSolicitacaoID(app, rejeitada);
        push("id", "901", "sid", rejeitada, "tp", "1", "st", "C", "message", CANCELADA, "expiration", daqui(3600));
        assertNull("corrida rejeitada", notificacao(GCMIntentService.NOTIFICATION_ID));

        String outra = pedirCorrida(LAT + 0.01, LNG);
        // The expiration is 60 s in the past.
        push("id", "902", "sid", outra, "tp", "1", "st", "C", "message", CANCELADA, "expiration", daqui(-60));
        assertNull("vencido", notificacao(GCMIntentService.NOTIFICATION_ID));
        // The same push with no expiration extra at all.
        push("id", "903", "sid", outra, "tp", "1", "st", "C", "message", CANCELADA);
        assertNull("sem validade", notificacao(GCMIntentService.NOTIFICATION_ID));

        // The same ride with a future expiration does notify. So the earlier nulls came from the
        // expiration checks, not from the ride.
        push("id", "904", "sid", outra, "tp", "1", "st", "C", "message", CANCELADA, "expiration", daqui(3600));
        assertNotNull("o mesmo push, valido", notificacao(GCMIntentService.NOTIFICATION_ID));
    }

    /** O GCM entrega o push (broadcast RECEIVE com os extras); o teste faz o papel do Android e roda o servico iniciado. */
    private void push(String... chaveValor) {
        Intent it = new Intent("com.google.android.c2dm.intent.RECEIVE");
        it.addCategory(app.getPackageName());
        // Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < chaveValor.length; i += 2) {
            it.putExtra(chaveValor[i], chaveValor[i + 1]);
        }
        // Idling the main looper lets the receiver run and start the service.
        app.sendOrderedBroadcast(it, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent servico = servicoIniciado(GCMIntentService.class);
        assertNotNull("o receiver nao iniciou o GCMIntentService", servico);
        // Robolectric does not run started services by itself, so the captured intent is handled
        // directly. The idle afterwards runs whatever the service posted to the main thread.
        Robolectric.buildIntentService(GCMIntentService.class, servico).handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String daqui(int segundos) {
        // Formats now plus the offset in the default time zone. Multiplying by 1000L keeps the sum
        // in long. daqui(3600) is one hour ahead, daqui(-60) one minute ago.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + segundos * 1000L));
    }
}
