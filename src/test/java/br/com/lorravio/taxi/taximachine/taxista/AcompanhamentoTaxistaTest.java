/*
 * Tests the tracking map of an accepted ride when no navigation app is chosen. voltarAoMapa builds
 * the map screen for the accepted ride and lets it open the details screen on top. It then closes
 * that screen with the route button and resumes the map. The map is read through its
 * SupportMapFragment: markers by exact position, route polylines and the passenger's info window.
 * A second test moves the pickup point to where no route can be found and checks the alert and the
 * screen closing.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.lorravio.taxi.taximachine.R;

/** J20 com o mapa do app (nenhum app de navegacao escolhido): pins, balao do passageiro e rota. */
public class AcompanhamentoTaxistaTest extends CorridaAceitaTestBase {

    /** Aceita a corrida; o mapa abre os detalhes por cima e o taxista volta ao mapa pelo botao Rota. */
    private ActivityController<AcompanhamentoTaxistaActivity> voltarAoMapa(String... extras) {
        // setup takes the activity through create, start and resume, with the accepted ride's
        // intent plus any extra overrides.
        ActivityController<AcompanhamentoTaxistaActivity> c =
                Robolectric.buildActivity(AcompanhamentoTaxistaActivity.class, aceitar("0", extras)).setup();
        Activity det = abrirProxima(DetalhesCorridaActivity.class);
        // Pausing before the click and resuming after it stands in for the map being covered by
        // the details screen and shown again.
        c.pause();
        det.findViewById(R.id.btnRota).performClick();
        assertTrue(det.isFinishing());
        c.resume();
        // Moves the clock 2.5 s forward before the map is inspected.
        avancar(2500);
        return c;
    }

    private static GoogleMap mapa(Activity a) {
        // The callback result is kept in a one-element array. The method returns null if
        // getMapAsync does not call back before returning.
        GoogleMap[] m = new GoogleMap[1];
        ((SupportMapFragment) ((AcompanhamentoTaxistaActivity) a).getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(g -> m[0] = g);
        return m[0];
    }

    private static Marker marcador(GoogleMap mapa, double lat, double lng) {
        for (Marker m : mapa.getMarkers()) {
            // Uses exact LatLng equality, so a marker must sit at precisely the given coordinates.
            if (m.getPosition().equals(new LatLng(lat, lng))) {
                return m;
            }
        }
        // The failure message lists every marker, to show what was drawn instead.
        throw new AssertionError("sem marcador em " + lat + "," + lng + ": " + mapa.getMarkers());
    }

    @Test
    public void mapa_mostraOsPinsARotaEOBalaoDoPassageiro() {
        ActivityController<AcompanhamentoTaxistaActivity> c = voltarAoMapa();
        GoogleMap mapa = mapa(c.get());
        // Waits until a route polyline exists before reading the markers.
        esperar(() -> !mapa.getPolylines().isEmpty());

        marcador(mapa, LAT_TAXI, LNG_TAXI);
        Marker passageiro = marcador(mapa, LAT_PARTIDA, LNG_PARTIDA);
        // The route must start at the taxi's position.
        assertEquals(new LatLng(LAT_TAXI, LNG_TAXI), mapa.getPolylines().get(0).getPoints().get(0));
        // ao voltar ao mapa, o balao do passageiro se abre
        c.pause().resume();
        assertTrue(passageiro.isInfoWindowShown());
        assertEquals("Maria Souza", passageiro.getTitle());
        assertEquals("Rua Augusta, 100, Consolação", passageiro.getSnippet());
    }

    @Test
    public void mapa_rotaQueNaoPodeSerCalculada_avisaEFecha() {
        // o passageiro pediu do outro lado do oceano: o servico de rotas nao acha caminho
        ActivityController<AcompanhamentoTaxistaActivity> c = voltarAoMapa("lat_partida", "\"38.7223\"", "lng_partida", "\"-9.1393\"");

        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Não foi possível calcular a rota.", shadowOf(d).getMessage().toString());
        // Confirming the alert and moving the clock 100 ms must leave the screen finishing.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        avancar(100);
        assertTrue(c.get().isFinishing());
    }
}
