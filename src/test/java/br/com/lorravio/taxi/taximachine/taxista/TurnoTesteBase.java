package br.com.lorravio.taxi.taximachine.taxista;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.SoundPool;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.ServicesMapControllerActivity;
import br.com.lorravio.taxi.taximachine.TesteBase;
import br.com.lorravio.taxi.taximachine.gps.GPSDataObj;
import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;
import br.com.lorravio.taxi.taximachine.obj.GCM.ControlPollingService;
import br.com.lorravio.taxi.taximachine.obj.GCM.MessageController;
import br.com.lorravio.taxi.taximachine.obj.GCM.PollingService;
import br.com.lorravio.taxi.taximachine.obj.GCM.Polling.FactoryPollingService;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.lorravio.taxi.taximachine.servico.AceitarCorridaService;

/**
 * Base dos testes do turno (issue 6): o taxista entra pelo login, confirma o veiculo e chega ao mapa com o ultimo fix
 * salvo. O teste faz o papel do host do servico de polling que o app inicia e liga (MessageController.iniciarServicos).
 */
@Config(shadows = TurnoTesteBase.RelogioReal.class)
public abstract class TurnoTesteBase extends TesteBase {

    protected static final String EMAIL = "joao@taxi.com";
    protected static final String SENHA = "123456";
    protected static final double LAT = -23.5600;
    protected static final double LNG = -46.6400;

    /** SystemClock.sleep dorme de verdade: o laco de 1 s da thread de polling nao dispara o relogio do Robolectric. */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class RelogioReal extends ShadowPausedSystemClock {
        /**
         * Replaces the paused shadow's sleep with a real wait, so the polling thread's one second
         * loop advances in wall time.
         */
        @Implementation
        protected static void sleep(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the polling thread's own code can still see it
                // after the sleep ends early.
                Thread.currentThread().interrupt();
            }
        }
    }

    protected String taxistaId;
    protected ActivityController<MainTaxistaActivity> mainCtrl;
    private ServiceController<ControlPollingService> polling;
    private boolean pollingCriado;

    /**
     * Runs only if the test created the service. It destroys the service, then waits up to 5 s for
     * the polling thread so that thread does not run into the next test.
     */
    @After
    public void pararPolling() throws Exception {
        if (pollingCriado) {
            polling.destroy();
            // The thread is held in the private field "t" of PollingService, so it is read by
            // reflection.
            java.lang.reflect.Field t = PollingService.class.getDeclaredField("t");
            t.setAccessible(true);
            ((Thread) t.get(polling.get())).join(5000);
        }
    }

    /** Ultimo fix como o LocationService o salva. */
    protected void salvarFix(double lat, double lng) {
        // Longitude is passed before latitude to GPSDataObj.
        UltimaPosicaoSetupObj.carregar(app).salvarLocalizacao(app, new GPSDataObj(lng, lat));
    }

    /** Cadastra o taxista, entra pelo login, confirma o veiculo e devolve o mapa ja contextualizado (J13 respondido). */
    protected MainTaxistaActivity entrarNoTurno() {
        // The id is kept, so a second call in the same test reuses the account instead of
        // registering the same email again.
        if (taxistaId == null) {
            taxistaId = cadastrarTaxista(EMAIL, SENHA);
        }
        salvarFix(LAT, LNG);
        // The binder is registered before login, so any bind the app makes during the flow
        // receives this controller's service.
        polling = Robolectric.buildService(ControlPollingService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ControlPollingService.class),
                polling.get().onBind(null));
        Activity setTaxi = entrar(EMAIL, SENHA);
        // Confirm only after the plate has been filled in from the backend.
        esperar(() -> ((TextView) setTaxi.findViewById(R.id.txtPlaca)).length() > 0);
        setTaxi.findViewById(R.id.btnConfirmarDados).performClick();
        esperar(setTaxi::isFinishing);
        // Built from the intent the app actually started, so the map screen gets the same extras.
        mainCtrl = Robolectric.buildActivity(MainTaxistaActivity.class, proximaIniciada(MainTaxistaActivity.class)).setup();
        MainTaxistaActivity main = mainCtrl.get();
        // The screen is ready once the main button is clickable and the fleet configuration has
        // brought the country code.
        esperar(() -> main.findViewById(R.id.imgMainBotao).isClickable()
                && ConfiguracaoTaxistaSetupObj.carregar(app).getSiglaPais() != null);
        return main;
    }

    /**
     * O que um push de corrida nova (tp=1) ou a aba Disponiveis fazem: a thread de polling consulta as corridas na
     * proxima volta (os executores contam o tempo pelo relogio real: sem isso a consulta so viria em 20 s).
     */
    protected void cutucarPolling() {
        MessageController.getInstance(app).getPollingService().callServiceSolicitacaoNow();
    }

    /** Uma volta do executor de corridas disponiveis da thread de polling (SE_CorridasDisponiveis). */
    protected void consultarCorridas() {
        FactoryPollingService.getInstance().getServiceCorridasDisponiveis(app).execute();
    }

    /** Troca o servico de aceite da tela por um que so conta os pedidos de aceite que a tela faz. */
    protected static int[] contarAceites(Activity tela) throws ReflectiveOperationException {
        // A one-element array, so the anonymous subclass can increment the count and the caller
        // can read aceites[0] after its taps.
        int[] aceites = {0};
        java.lang.reflect.Field f = ServicesMapControllerActivity.class.getDeclaredField("aceitarService");
        f.setAccessible(true);
        // The fake returns true without sending anything, so no accept request reaches the
        // backend.
        f.set(tela, new AceitarCorridaService(tela, null) {
            @Override
            public synchronized boolean enviar(DefaultObj obj) {
                aceites[0]++;
                return true;
            }
        });
        return aceites;
    }

    /** O som foi tocado pelo SoundPool do app (ManagerUtil). */
    protected static boolean somTocado(int som) {
        try {
            java.lang.reflect.Field f = ManagerUtil.class.getDeclaredField("soundPool");
            f.setAccessible(true);
            SoundPool sp = (SoundPool) f.get(null);
            // A pool that was never prepared gives false instead of an exception.
            return sp != null && shadowOf(sp).wasResourcePlayed(som);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Cria o servico de polling que o app iniciou (o host do Android faria): a thread comeca a rodar. */
    protected void iniciarPolling() {
        // First consumes the start intent, and fails if the app never started the service.
        // create() then starts the thread, and the flag tells pararPolling to clean it up.
        proximoServicoIniciado(ControlPollingService.class);
        polling.create();
        pollingCriado = true;
    }

    /** Outro taxista no turno, perto, com o status dado (o que o app dele faria no backend). */
    protected static String outroTaxistaNoTurno(String email, double lat, double lng, String status) {
        String id = cadastrarTaxista(email, "111111");
        postar("taxista/login", "login", email, "senha", "111111");
        postar("taxi/posicao", "taxista_id", id, "lat", String.valueOf(lat), "lng", String.valueOf(lng));
        postar("taxi/status", "taxista_id", id, "status", status);
        return id;
    }

    /** O passageiro pede uma corrida pelo app dele (solicitacao/nova), com os campos extras dados ("chave", valorJson...). */
    protected static String pedirCorrida(double lat, double lng, String endereco, String bairro, String... extras) {
        // Extras come in key and raw JSON value pairs. String values must already carry their
        // quotes, for example "\"08:30\"". An odd count throws ArrayIndexOutOfBoundsException.
        StringBuilder json = new StringBuilder("{\"lat_partida\":\"" + lat + "\",\"lng_partida\":\"" + lng
                + "\",\"endereco_partida\":\"" + endereco + "\",\"bairro_partida\":\"" + bairro
                + "\",\"nome_passageiro\":\"Maria Souza\",\"observacao\":\"Portão azul\"");
        for (int i = 0; i < extras.length; i += 2) {
            json.append(",\"").append(extras[i]).append("\":").append(extras[i + 1]);
        }
        return postar("solicitacao/nova", "solicitacao", json.append('}').toString())
                .getAsJsonObject("solicitacao").get("id").getAsString();
    }

    /** Corrida pendente: o taxista a recusou ao ser oferecida e nao restou taxista livre para ela. */
    protected String corridaPendente(String endereco, String bairro) {
        // 0.005 degrees of latitude north of the driver's fix, about 550 m away.
        String id = pedirCorrida(LAT + 0.005, LNG, endereco, bairro);
        postar("solicitacao20/rejeitada", "taxista_id", taxistaId, "id", id);
        return id;
    }

    /** Corrida programada pelo passageiro. */
    protected static String corridaProgramada(String endereco, String bairro) {
        // 0.02 degrees north, about 2.2 km from the driver's fix.
        return pedirCorrida(LAT + 0.02, LNG, endereco, bairro, "data", "\"2030-01-15\"", "hora", "\"08:30\"");
    }

    /** Descarta as activities ja iniciadas pelo app (as proximas buscas veem so as novas). */
    protected void descartarIniciadas() {
        // The loop body is empty on purpose. Each call removes one intent from the queue until it
        // is empty.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    /** O dedo arrasta o deslizador ate o fim: o progresso passa por cada passo, como num arraste de verdade. */
    protected static void deslizar(SeekBar s) {
        // Steps of 5 starting at 0. The bar reaches its maximum only if the maximum is a multiple
        // of 5. For example, a maximum of 100 passes through 0, 5, ..., 100.
        for (int p = 0; p <= s.getMax(); p += 5) {
            s.setProgress(p);
        }
    }

    /** O que cada linha da lista mostra. */
    protected static String linhas(ListView lista) {
        StringBuilder sb = new StringBuilder();
        // A hidden list, or one with no adapter, gives an empty string.
        if (lista.isShown() && lista.getAdapter() != null) {
            for (int i = 0; i < lista.getAdapter().getCount(); i++) {
                sb.append(textos(lista.getAdapter().getView(i, null, lista))).append("\n");
            }
        }
        return sb.toString();
    }

    /** A proxima activity da classe dada que o app iniciou (as outras iniciadas no caminho sao descartadas). */
    protected Intent proximaIniciada(Class<? extends Activity> classe) {
        Intent it;
        // Intents for other classes are consumed and not put back.
        while ((it = shadowOf(app).getNextStartedActivity()) != null) {
            if (it.getComponent() != null && it.getComponent().getClassName().equals(classe.getName())) {
                return it;
            }
        }
        throw new AssertionError("o app nao iniciou " + classe.getSimpleName());
    }

    /**
     * The same as proximaIniciada, but for started services.
     */
    protected Intent proximoServicoIniciado(Class<?> classe) {
        Intent it;
        while ((it = shadowOf(app).getNextStartedService()) != null) {
            if (it.getComponent() != null && it.getComponent().getClassName().equals(classe.getName())) {
                return it;
            }
        }
        throw new AssertionError("o app nao iniciou o servico " + classe.getSimpleName());
    }

    protected static GoogleMap mapa(Activity tela) {
        // The array holds the map handed to the callback. The assertion requires getMapAsync to
        // deliver it before returning.
        final GoogleMap[] m = new GoogleMap[1];
        ((SupportMapFragment) ((android.support.v4.app.FragmentActivity) tela).getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(g -> m[0] = g);
        assertTrue(m[0] != null);
        return m[0];
    }
}
