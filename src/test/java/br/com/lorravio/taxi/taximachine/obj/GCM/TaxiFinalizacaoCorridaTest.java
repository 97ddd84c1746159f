/*
 * Tests the background completion step of a ride. A ride is accepted, driven through positions and
 * finished through the base class, and the app then starts TaxiFinalizacaoCorridaAndroidService
 * with the ride's extras. The test creates that service itself, or runs its SE_CorridaFinalizada
 * executor one cycle at a time. It checks that the backend ride gets the destination address and
 * the distance. Failures are provoked by stopping ServidorBackend or removing the active network;
 * the failed steps must then sit in the SHARED_PREFS_FINALIZACAO queue and be replayed on a later
 * run. Other tests cover geocode parsing, string-set storage and retries that must not block the
 * UI thread.
 */
package br.com.lorravio.taxi.taximachine.obj.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.GCM.Polling.FactoryPollingService;
import br.com.lorravio.taxi.taximachine.obj.GCM.Polling.SE_CorridaFinalizada;
import br.com.lorravio.taxi.taximachine.obj.json.TrajetoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.SharedPreferencesSet;
import br.com.lorravio.taxi.taximachine.obj.telas.EnderecoObj;
import br.com.lorravio.taxi.taximachine.servico.TrajetoService;
import br.com.lorravio.taxi.taximachine.taxista.CorridaAceitaTestBase;
import br.com.lorravio.taxi.taximachine.util.Util;

/** J28: depois da corrida, em segundo plano, o endereco de destino e a distancia percorrida vao ao backend. */
public class TaxiFinalizacaoCorridaTest extends CorridaAceitaTestBase {

    /**
     * Built in iniciarServico and destroyed after each test, so its worker does not carry over
     * into the next test.
     */
    private ServiceController<TaxiFinalizacaoCorridaAndroidService> servico;
    /**
     * Holds the backend's port in the unanswered-GET test. Closing it after the test frees the
     * port and makes accept throw, which ends the accept loop.
     */
    private ServerSocket portaMuda;

    @After
    public void pararServico() throws IOException {
        if (servico != null) {
            servico.destroy();
        }
        if (portaMuda != null) {
            portaMuda.close();
        }
    }

    /** Corrida levada da partida ao destino (posicoes enviadas pelo polling) e finalizada; devolve o intent da finalizacao. */
    private Intent finalizarCorrida() {
        Activity det = aceitarCorrida("2");
        registrar(det, "C");
        // The positions sent between the registrations form the route whose length is later
        // expected as 2.609.
        andar(LAT_PARTIDA, LNG_PARTIDA);
        registrar(det, "E");
        Button btn = det.findViewById(R.id.btnRegistro);
        // Waits for the button label to change before moving on, so the positions that follow are
        // sent after that registration has taken effect.
        esperar(() -> btn.getText().toString().equals("Corrida finalizada"));
        andar(-23.5570, -46.6450);
        andar(-23.5571, -46.6451); // a 14 m do ponto anterior: descartado no calculo
        andar(LAT_DESTINO, LNG_DESTINO);
        registrar(det, "S");
        esperar(det::isFinishing);
        Intent it;
        // Drains every started service and returns only a start of this class that carries extras.
        // A start of the same class with no extras is skipped.
        while ((it = shadowOf(app).getNextStartedService()) != null) {
            if (it.getComponent().getClassName().equals(TaxiFinalizacaoCorridaAndroidService.class.getName()) && it.getExtras() != null) {
                return it;
            }
        }
        // Reached when the app never asked for a finalization with the ride's extras.
        throw new AssertionError("finalizacao nao iniciada");
    }

    /** O sistema cria o servico iniciado pelo app (a thread dele espera 4 s antes de trabalhar). */
    private void iniciarServico(Intent it) {
        // startCommand(0, 1) delivers the intent to onStartCommand with flags 0 and start id 1,
        // the way a system start would.
        servico = Robolectric.buildService(TaxiFinalizacaoCorridaAndroidService.class, it).create().startCommand(0, 1);
    }

    private String fila() {
        // The whole queue as one map string, so a test can match a key and its stored set as a
        // single substring.
        return app.getSharedPreferences(Util.SHARED_PREFS_FINALIZACAO, Context.MODE_PRIVATE).getAll().toString();
    }

    private void assertDestinoEDistancia() {
        JsonObject c = ServidorBackend.corrida(corridaId);
        assertTrue(c.toString(), c.get("endereco_destino").getAsString().startsWith("Rua Augusta, 153"));
        assertEquals("Pinheiros", c.get("bairro_destino").getAsString());
        assertEquals("SP", c.get("uf_destino").getAsString());
        assertEquals(String.valueOf(LAT_DESTINO), c.get("lat_destino").getAsString());
        assertEquals(String.valueOf(LNG_DESTINO), c.get("lng_destino").getAsString());
        // The distance as the backend stores it. The point 14 m from the previous one is not
        // counted in it.
        assertEquals("2.609", c.get("distancia").getAsString());
    }

    @Test
    public void depoisDaCorrida_enviaOEnderecoDeDestinoEADistanciaDoTrajeto() {
        iniciarServico(finalizarCorrida());

        // The 40 s limit covers the service thread's initial wait plus the network steps.
        esperar(() -> ServidorBackend.corrida(corridaId).has("distancia"), 40000);
        assertDestinoEDistancia();
        assertEquals(taxistaId, ServidorBackend.ultimosParametros("solicitacao/registroDistancia").get("taxista_id"));
    }

    @Test
    public void passosQueFalham_ficamGuardadosESaoRepetidosNaProximaExecucao() {
        Intent it = finalizarCorrida();
        // The backend is down before the service starts, so every step of this run fails.
        ServidorBackend.parar();
        iniciarServico(it);
        // Waits until the failed steps are stored as a set under a finalization key in the queue.
        esperar(() -> fila().contains("ERROFINALIZACAO_000000000001001=[\"0\",\"1\",\"2\"]"), 40000);
        // Stops the first run so that only the second run can deliver anything.
        servico.destroy();
        assertFalse(ServidorBackend.corrida(corridaId).has("distancia"));

        // de volta ao ar; ao voltar ao mapa o app (iniciarServicos) inicia a finalizacao de novo, sem extras
        ServidorBackend.iniciar();
        // A bare intent with no extras, so the second run can only work from what the queue
        // stored.
        iniciarServico(new Intent(app, TaxiFinalizacaoCorridaAndroidService.class));
        // The finalization key leaving the queue shows that replayed steps are removed once they
        // succeed.
        esperar(() -> ServidorBackend.corrida(corridaId).has("distancia") && !fila().contains("ERROFINALIZACAO_"), 40000);
        assertDestinoEDistancia();
    }

    @Test
    public void enderecoDoGeocode_tipoPoliticoPrimeiroOuSemTipos_naoPerdeOBairro() throws Exception {
        // A geocode answer whose first component has an empty types list, and whose neighborhood
        // lists "political" before "neighborhood". The bairro must still be found.
        EnderecoObj e = EnderecoObj.getInstance().carregarJsonFromGeocode(new JSONObject("{\"status\":\"OK\",\"results\":[{"
                + "\"formatted_address\":\"Rua Augusta, 153\",\"geometry\":{\"location\":{\"lat\":-23.56,\"lng\":-46.65}},\"address_components\":["
                + "{\"long_name\":\"X\",\"short_name\":\"X\",\"types\":[]},"
                + "{\"long_name\":\"Pinheiros\",\"short_name\":\"Pinheiros\",\"types\":[\"political\",\"neighborhood\"]}]}]}"));

        assertEquals("Pinheiros", e.getBairro());
        // Latitude comes from geometry.location.
        assertEquals(Double.valueOf(-23.56), e.getLat());
    }

    @Test
    public void filaDeErros_conjuntoVazioOuAninhado_eLidoDeVolta() {
        SharedPreferences sp = app.getSharedPreferences(Util.SHARED_PREFS_FINALIZACAO, Context.MODE_PRIVATE);
        SharedPreferencesSet.putStringSet(sp.edit(), "k", new TreeSet<String>(Arrays.asList("0", "1"))).commit();
        // An empty set written over a non-empty one must read back as an empty set, not as the
        // null default.
        SharedPreferencesSet.putStringSet(sp.edit(), "k", new TreeSet<String>()).commit();
        assertEquals(new TreeSet<String>(), SharedPreferencesSet.getStringSet(sp, "k", null));

        // An unmodifiable set must also be accepted as input.
        SharedPreferencesSet.putStringSet(sp.edit(), "k", Collections.unmodifiableSet(new TreeSet<String>(Arrays.asList("2")))).commit();
        assertEquals(new TreeSet<String>(Arrays.asList("2")), SharedPreferencesSet.getStringSet(sp, "k", null));
    }

    /** O executor da finalizacao da corrida do intent, rodado direto, um ciclo por vez (sem os 60 s da thread entre ciclos). */
    private SE_CorridaFinalizada executor(Intent it) {
        // The factory builds the executor from the same extras the service would receive.
        return (SE_CorridaFinalizada) FactoryPollingService.getInstance().getServiceCorridaFinalizada(app, it.getStringExtra("solicitacao_id"),
                it.getStringExtra("taxista_id"), it.getStringExtra("latitude"), it.getStringExtra("longitude"));
    }

    private void ciclo(SE_CorridaFinalizada se) {
        // execute starts a cycle, and isRunning is polled until that cycle ends.
        se.execute();
        esperar(() -> !se.isRunning(), 40000);
    }

    @Test
    public void trajetoQueFalhaEmDoisCiclos_aDistanciaVaiQuandoEleVolta() {
        // The same executor runs two cycles with the backend down and a third with it up. The
        // steps that stay pending across cycles must still lead to the distance being sent.
        SE_CorridaFinalizada se = executor(finalizarCorrida());
        ServidorBackend.parar();
        ciclo(se);
        ciclo(se);
        ServidorBackend.iniciar();
        ciclo(se);
        assertDestinoEDistancia();
    }

    @Test
    public void semRede_osPassosFicamGuardadosEOCicloTermina() {
        SE_CorridaFinalizada se = executor(finalizarCorrida());
        // Without an active network the cycle must still end, since ciclo waits for it, and the
        // steps must be stored.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ciclo(se);
        assertTrue(fila(), fila().contains("ERROFINALIZACAO_000000000001001=[\"0\",\"1\",\"2\"]"));
    }

    /** Como no aparelho, SystemClock.sleep na thread da tela dorme de verdade; nas outras (as esperas do loopj) segue o relogio do Robolectric. */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class SonoDaTela extends ShadowPausedSystemClock {
        /**
         * Real sleep only on the main looper's thread. Sleeps on other threads advance
         * Robolectric's clock, so those waits do not hold the test up.
         */
        @Implementation
        protected static void sleep(long ms) {
            try {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Thread.sleep(ms);
                } else {
                    ShadowPausedSystemClock.sleep(ms);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    @Config(shadows = SonoDaTela.class)
    public void getSemResposta_aEsperaEntreAsTentativasNaoParaATela() throws IOException {
        // a porta do backend aceita cada conexao e a fecha sem resposta (NoHttpResponseException, que o GET repete ate a falha final)
        ServidorBackend.parar();
        // Binds the backend's port on loopback with a backlog of 50, in place of the stopped
        // server.
        portaMuda = new ServerSocket(ServidorBackend.PORTA, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try {
                while (true) {
                    // Each connection is closed at once, with no response. The loop ends when the
                    // socket is closed after the test.
                    portaMuda.accept().close();
                }
            } catch (IOException e) {
            }
        }).start();
        boolean[] respondeu = {false};
        // The callback sets the flag once the service reports back, which also happens when every
        // retry has failed.
        TrajetoService trajeto = new TrajetoService(app, (msg, r) -> respondeu[0] = true);
        trajeto.setShowErrorMessage(false);
        trajeto.enviar(new TrajetoObj());
        long[] ultima = {System.currentTimeMillis()}, maiorPausa = {0};
        esperar(() -> {
            // Each poll records the longest gap since the previous poll. Polls that fall far apart
            // mean the UI thread was blocked between them.
            maiorPausa[0] = Math.max(maiorPausa[0], System.currentTimeMillis() - ultima[0]);
            ultima[0] = System.currentTimeMillis();
            return respondeu[0];
        }, 30000);
        // Every gap must stay below 1.5 s until the response callback runs.
        assertTrue("a tela parou " + maiorPausa[0] + " ms", maiorPausa[0] < 1500);
    }
}
