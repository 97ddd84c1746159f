/*
 * Checks the support-point banner on the main and rides screens. The banner appears either from a
 * push carrying the point name and queue position, or from the backend's answer to a position sent
 * from inside a point. A leaving push hides it, and with GPS off it is never shown. Tapping it
 * goes through the points list to that point's queue.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.TesteLogadoBase;
import br.com.lorravio.taxi.taximachine.taxista.pa.DetalheFilaActivity;
import br.com.lorravio.taxi.taximachine.taxista.pa.ListaPAActivity;

/** J33: o aviso do ponto de apoio / fila (push 16 ou resposta da posicao) nas telas principal e de corridas; o toque abre a fila. */
public class PontoApoioBannerTest extends TesteLogadoBase {

    /**
     * Four corner coordinates, as latitude and longitude, of the Centro area created in the first
     * test.
     */
    private static final double[][] CENTRO = {{-23.54, -46.64}, {-23.54, -46.62}, {-23.56, -46.62}, {-23.56, -46.64}};

    @Test
    public void pushDoPontoDeApoio_mostraOAvisoNaPrincipal_eOToqueAbreAFilaDoPonto() {
        logar();
        gps(true);
        ServidorBackend.criarArea("Centro", CENTRO);
        ServidorBackend.criarPontoApoio("Rodoviária", -23.5160, -46.6250, 200);
        Activity main = abrir(new Intent(app, MainTaxistaActivity.class));
        View aviso = main.findViewById(R.id.incPontoApoio);
        assertEquals(View.GONE, aviso.getVisibility());

        // The push carries the point name and queue position 2, which the banner shows as "2º".
        receberPush("pid", "16", "pa", "Rodoviária", "pf", "2");
        assertEquals(View.VISIBLE, aviso.getVisibility());
        assertEquals("Rodoviária | 2º | ", textos(aviso));

        aviso.performClick();
        Activity listaPA = abrirProxima();
        assertTrue(listaPA instanceof ListaPAActivity);
        // ListaPAActivity opens the queue screen on its own once its data arrives, so the test
        // waits for that start before abrirProxima.
        esperar(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity fila = abrirProxima();
        assertTrue(fila instanceof DetalheFilaActivity);
        assertEquals("Ponto de apoio: Rodoviária", ((TextView) fila.findViewById(R.id.txtFila)).getText().toString());
    }

    @Test
    public void respostaDaPosicaoNoPonto_mostraOAvisoNasCorridas_eASaidaDoPontoEsconde() {
        logar();
        gps(true);
        ServidorBackend.criarPontoApoio("Rodoviária", -23.5160, -46.6250, 200);
        Activity corridas = abrir(new Intent(app, CorridasActivity.class));
        View aviso = corridas.findViewById(R.id.incPontoApoio);
        assertEquals(View.GONE, aviso.getVisibility());

        // The position sent is exactly the point's coordinates, inside its 200 radius. Advancing
        // 20000 ms lets it reach the backend and the reply set the banner with position 1.
        enviarPosicao(-23.5160, -46.6250);
        avancar(20000);
        assertEquals(View.VISIBLE, aviso.getVisibility());
        assertEquals("Rodoviária | 1º | ", textos(aviso));

        // This push hides the banner again.
        receberPush("pid", "16", "tp", "S");
        assertEquals(View.GONE, aviso.getVisibility());
    }

    @Test
    public void gpsDesligado_naoMostraOAviso() {
        logar();
        gps(false);
        Activity main = abrir(new Intent(app, MainTaxistaActivity.class));
        // The same push that shows the banner in the first test has no effect while GPS is off.
        receberPush("pid", "16", "pa", "Rodoviária", "pf", "2");
        assertEquals(View.GONE, main.findViewById(R.id.incPontoApoio).getVisibility());
    }
}
