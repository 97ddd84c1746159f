package br.com.lorravio.taxi.taximachine.obj.GCM;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import com.google.gson.JsonObject;

import java.util.Map;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.TesteBase;
import br.com.lorravio.taxi.taximachine.taxista.MainTaxistaActivity;
import br.com.lorravio.taxi.taximachine.taxista.TurnoTesteBase;

/**
 * Base dos testes do polling, da localizacao, do push e do boot (issue 9). O teste faz o papel do Android: cria o
 * ControlPollingService que o app iniciou e entrega ao app o binder dele. O laco do polling dorme com SystemClock.sleep,
 * que no Robolectric so adianta o relogio falso (o laco giraria sem parar); aqui ele dorme de verdade, como no aparelho.
 */
@Config(shadows = TurnoTesteBase.RelogioReal.class)
public abstract class PollingTesteBase extends TesteBase {

    protected static final String EMAIL = "joao@taxi.com";
    protected static final String SENHA = "123456";
    protected static final double LAT = -23.5505;
    protected static final double LNG = -46.6333;

    protected String taxistaId;
    protected ServiceController<ControlPollingService> polling;
    private boolean pollingCriado;
    private long relogioFix;

    @Before
    public void prepararHost() {
        // Built before the app binds, so bindService hands the app this instance's binder;
        // onCreate runs only later in criarPolling.
        polling = Robolectric.buildService(ControlPollingService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ControlPollingService.class),
                polling.get().onBind(null));
    }

    @After
    public void pararPolling() throws InterruptedException {
        // Only a created service is destroyed, so a test that never called criarPolling does not
        // run onDestroy without onCreate.
        if (pollingCriado) {
            polling.destroy();
            polling.get().t.join(5000);
        }
    }

    /** Cadastra o taxista, entra pelo login, confirma o veiculo e chega ao mapa (que inicia os servicos). */
    protected MainTaxistaActivity entrarNoTurno() {
        return confirmarVeiculo(entrarLogado());
    }

    /** Confirma o veiculo na tela que segue o login e abre o mapa. */
    protected MainTaxistaActivity confirmarVeiculo(Activity setTaxi) {
        // The plate loads asynchronously; confirming waits until it is shown.
        esperar(() -> ((TextView) setTaxi.findViewById(R.id.txtPlaca)).length() > 0);
        setTaxi.findViewById(R.id.btnConfirmarDados).performClick();
        // The next screen is read only after the confirmation screen finishes.
        esperar(setTaxi::isFinishing);
        return (MainTaxistaActivity) abrirProxima();
    }

    /** Cadastra o taxista e entra pelo login; devolve a confirmacao do veiculo. */
    protected Activity entrarLogado() {
        taxistaId = cadastrarTaxista(EMAIL, SENHA);
        return entrar(EMAIL, SENHA);
    }

    /** Faz o papel do Android: cria o ControlPollingService que o app pediu para iniciar. */
    protected void criarPolling() {
        // Fails if the app never asked to start the polling; started services of other classes are
        // drained in passing.
        assertTrue("o app nao iniciou o ControlPollingService", servicoIniciado(ControlPollingService.class) != null);
        polling.create();
        pollingCriado = true;
    }

    /** O proximo servico da classe dada que o app iniciou (os de outras classes sao descartados). */
    protected Intent servicoIniciado(Class<?> classe) {
        Intent it;
        // Consumes the queue: a second call finds the class again only if the app started it
        // again.
        while ((it = shadowOf(app).getNextStartedService()) != null) {
            if (it.getComponent() != null && it.getComponent().getClassName().equals(classe.getName())) {
                return it;
            }
        }
        return null;
    }

    /** O GPS do aparelho da um fix (o fused location stand-in o repassa ao LocationService, 3 s no minimo entre fixes). */
    protected void fixDoAparelho(double lat, double lng) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setAccuracy(10);
        loc.setTime(System.currentTimeMillis());
        // Each fix moves elapsed realtime forward 5 s (5,000,000,000 ns), above the 3 s minimum
        // between fixes, so back-to-back calls are all delivered.
        relogioFix += 5000000000L;
        loc.setElapsedRealtimeNanos(relogioFix);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
    }

    /** Uma area da central (quadrado de ~2 km) em volta de LAT/LNG. */
    protected static void criarAreaCentro() {
        // 0.01 degree on each side is about 1.1 km of latitude, giving a square about 2.2 km wide
        // centred on LAT/LNG.
        ServidorBackend.criarArea("Centro", new double[][]{
                {LAT - 0.01, LNG - 0.01}, {LAT - 0.01, LNG + 0.01}, {LAT + 0.01, LNG + 0.01}, {LAT + 0.01, LNG - 0.01}});
    }

    /** O app do passageiro pede uma corrida partindo do ponto dado. */
    protected static String pedirCorrida(double lat, double lng) {
        JsonObject s = new JsonObject();
        s.addProperty("lat_partida", String.valueOf(lat));
        s.addProperty("lng_partida", String.valueOf(lng));
        s.addProperty("nome_passageiro", "Maria");
        return ServidorBackend.solicitarCorrida(s);
    }

    protected static Map<String, String> recebido(String caminho) {
        return ServidorBackend.ultimosParametros(caminho);
    }

    protected Notification notificacao(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    protected static String texto(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
