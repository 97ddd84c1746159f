/*
 * Two Robolectric tests follow a device fix into LocationService. Each test sets a fix, enters the
 * shift and starts the polling, then waits before going on. It then moves the fix and runs the
 * resulting service start by hand through entregarAoLocationService. The first test expects the
 * moved latitude to be what the backend last received on taxi/posicao. The second logs out from
 * the configuration screen before the move, and expects a later fix to start no service.
 */
package br.com.lorravio.taxi.taximachine.util.location;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.GCM.PollingTesteBase;
import br.com.lorravio.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.lorravio.taxi.taximachine.taxista.MainTaxistaActivity;

/** J40: os fixes do aparelho chegam ao LocationService; fora da area a posicao vai na hora; deslogado, as atualizacoes param. */
public class LocationServiceTest extends PollingTesteBase {

    @Test
    public void fixForaDaArea_posicaoEnviadaNaHora() {
        criarAreaCentro();
        fixDoAparelho(LAT, LNG);
        entrarNoTurno();
        criarPolling();
        esperar(() -> UltimaPosicaoSetupObj.carregar(app).getAreaAtual() != null);

        // 0.05 degrees of latitude is about 5.6 km north of the starting fix.
        fixDoAparelho(LAT + 0.05, LNG);
        entregarAoLocationService();

        // The value sent is compared with Java's text form of the same double sum.
        esperar(() -> String.valueOf(LAT + 0.05).equals(recebido("taxi/posicao").get("lat")));
    }

    @Test
    public void deslogado_oProximoFixParaAsAtualizacoes() {
        fixDoAparelho(LAT, LNG);
        MainTaxistaActivity main = entrarNoTurno();
        criarPolling();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        esperar(() -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());

        main.findViewById(R.id.imgConfig).performClick();
        Activity config = abrirProxima();
        config.findViewById(R.id.layConfSair).performClick();
        fixDoAparelho(LAT + 0.001, LNG);
        entregarAoLocationService();

        fixDoAparelho(LAT + 0.002, LNG);
        esperar(() -> true);
        assertNull(servicoIniciado(LocationService.class));
    }

    /** Faz o papel do Android: o PendingIntent do fused location inicia o LocationService com o fix. */
    private void entregarAoLocationService() {
        esperar(() -> true);
        // Robolectric records service starts without running them, so the recorded intent is run
        // here, synchronously, through handleIntent.
        Intent it = servicoIniciado(LocationService.class);
        assertNotNull("o fix nao chegou ao LocationService", it);
        Robolectric.buildIntentService(LocationService.class, it).handleIntent();
    }
}
