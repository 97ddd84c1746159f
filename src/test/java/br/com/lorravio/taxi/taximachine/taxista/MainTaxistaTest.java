/*
 * Exercises the main shift screen built on TurnoTesteBase: the map with nearby taxi pins, the
 * online count and locate button, and the GPS and network warnings on resume. It also covers
 * resuming an accepted ride after reopening, restoring ride state from preferences, and the ride
 * offer panel with its accept and reject sliders, countdown and conflicts. Most tests enter the
 * shift, create rides directly on the backend with pedirCorrida, and then make the app fetch them,
 * either with consultarCorridas or through the poller with iniciarPolling and cutucarPolling.
 * Timers are driven with avancar, so map refreshes, countdowns and slider resets run without real
 * waiting.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.lorravio.taxi.taximachine.obj.json.DetalhesCorridaTaxistaObj;
import br.com.lorravio.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.lorravio.taxi.taximachine.util.Util;

/** J11 o mapa do turno, J13 retomada da corrida ativa, J14/J15 a oferta de corrida, J19 oferta com o app em segundo plano. */
public class MainTaxistaTest extends TurnoTesteBase {

    /**
     * 0.01 degrees of latitude is about 1.1 km, the distance the offer later shows for this
     * pickup.
     */
    private static final double LAT_PARTIDA = LAT + 0.01;

    @Test
    public void mapa_mostraPinsContagemDeOnlineELocaliza() {
        // The other drivers are offset by 0.002 degrees so every pin has its own position; their
        // last argument is the status that the pin assertions below expect as pinlivre and
        // pinocupado.
        outroTaxistaNoTurno("ana@taxi.com", LAT + 0.002, LNG, "L");
        outroTaxistaNoTurno("rui@taxi.com", LAT, LNG + 0.002, "O");
        MainTaxistaActivity main = entrarNoTurno();
        GoogleMap mapa = mapa(main);

        avancar(15000); // o mapa ja leu o ultimo fix: nova busca dos taxis proximos
        esperar(() -> mapa.getMarkers().size() == 3);
        // The icons are keyed by position, so the checks do not depend on marker order; the
        // driver's own spot (LAT, LNG) must carry pinpontodeedicao.
        Map<LatLng, Integer> pins = new HashMap<LatLng, Integer>();
        for (Marker m : mapa.getMarkers()) {
            pins.put(m.getPosition(), m.getIcon().getResourceId());
        }
        assertEquals(Integer.valueOf(R.drawable.pinpontodeedicao), pins.get(new LatLng(LAT, LNG)));
        assertEquals(Integer.valueOf(R.drawable.pinlivre), pins.get(new LatLng(LAT + 0.002, LNG)));
        assertEquals(Integer.valueOf(R.drawable.pinocupado), pins.get(new LatLng(LAT, LNG + 0.002)));

        iniciarPolling(); // a primeira volta informa o status e traz quantos taxistas estao online
        TextView online = main.findViewById(R.id.numeroTaxistasAtivos);
        // 3 is this driver plus the two added above, and the count only arrives with a polling
        // round.
        esperar(() -> "3".contentEquals(online.getText()));
        assertTrue(main.findViewById(R.id.incTaxistaAtivos).isShown());

        // The camera is first moved far away at zoom 5, so the assert only passes if the locate
        // button really brings it back to the driver.
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-22.9, -43.2), 5));
        main.findViewById(R.id.imgBtnLocal).performClick();
        assertEquals(new LatLng(LAT, LNG), mapa.getCameraPosition().target);
    }

    @Test
    public void semGpsOuSemRede_avisosAoVoltarAoMapa() {
        MainTaxistaActivity main = entrarNoTurno();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With network location still on, losing GPS and connectivity must only show the two
        // header banners; assertSame proves no new dialog replaced this one.
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        mainCtrl.pause();
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true); // localizacao pela rede ligada
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(cm).setActiveNetworkInfo(null);
        mainCtrl.resume();
        assertTrue(main.findViewById(R.id.incHeaderNoGPS).isShown());
        assertTrue(main.findViewById(R.id.incHeaderNoNet).isShown());
        assertSame(antes, ShadowAlertDialog.getLatestAlertDialog());

        mainCtrl.pause();
        // With both location providers off, resume must open the gps_desligado dialog instead, and
        // its negative button ends the activity.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        mainCtrl.resume();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.gps_desligado), shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        esperar(main::isFinishing);
    }

    @Test
    public void reabrirComCorridaAceita_retomaOcupadoEAcompanhamento() {
        // The ride is requested, the account created and logged in, and the ride accepted directly
        // on the backend before the app enters the shift, so the app must rebuild the busy state
        // from the backend: toggle checked, OCUPADO and the ride id saved.
        String id = pedirCorrida(LAT_PARTIDA, LNG, "Rua Augusta, 100", "Consolação");
        taxistaId = cadastrarTaxista(EMAIL, SENHA);
        postar("taxista/login", "login", EMAIL, "senha", SENHA);
        postar("solicitacao/aceite", "taxista_id", taxistaId, "id", id); // aceita antes de o app ser fechado

        MainTaxistaActivity main = entrarNoTurno();
        assertTrue(((ToggleButton) main.findViewById(R.id.tgButton)).isChecked());
        assertEquals(StatusTaxiEnum.OCUPADO, TaxiSetupObj.carregar(app).getStatus());
        assertEquals(id, SolicitacaoSetupObj.carregar(app).getSolicitacaoID());
        proximaIniciada(AcompanhamentoTaxistaActivity.class); // pref_default_map_route "0": o mapa do app
    }

    @Test
    public void corridaAtivaRetomada_textosEmInglesEEspanholVoltamAoReiniciarOProcesso() throws Exception {
        String id = pedirCorrida(LAT_PARTIDA, LNG, "Rua Augusta, 100", "Consolação");
        taxistaId = cadastrarTaxista(EMAIL, SENHA);
        postar("taxista/login", "login", EMAIL, "senha", SENHA);
        postar("solicitacao/aceite", "taxista_id", taxistaId, "id", id);
        // Registering step C on the backend gives the ride the step that the app later reads with
        // the English name Arrived.
        postar("solicitacao/registroCorrida", "taxista_id", taxistaId, "id", id, "registro", "C");
        entrarNoTurno();
        esperar(() -> "Arrived".equals(SolicitacaoSetupObj.carregar(app).getRegistroCorrida().getNome_en()));

        // Clearing the static instance through reflection forces the next carregar to rebuild from
        // preferences only; the asserts then prove the English and Spanish texts of the step and
        // of the client message were saved to disk, not only kept in memory.
        Field f = SolicitacaoSetupObj.class.getDeclaredField("instance"); // o processo morreu: o estado volta das preferencias
        f.setAccessible(true);
        f.set(null, null);
        SolicitacaoSetupObj sol = SolicitacaoSetupObj.carregar(app);
        assertEquals(id, sol.getSolicitacaoID());
        assertEquals("Arrived", sol.getRegistroCorrida().getNome_en());
        assertEquals("Llegada al lugar", sol.getRegistroCorrida().getNome_es());
        assertEquals("Your taxi is on the way.", sol.getSolicitacao().getStatusSolicitacao().getMensagem_cliente_en());
        assertEquals("Su taxi está en camino.", sol.getSolicitacao().getStatusSolicitacao().getMensagem_cliente_es());
    }

    @Test
    public void detalhesDaCorridaSemStatus_saoSalvosSemExigirValorNemObservacao() {
        SolicitacaoSetupObj sol = SolicitacaoSetupObj.carregar(app);
        // The details response has only an id, with no status, value or note fields;
        // updateFromDetalhesCorrida must still save the id under SolicitacaoSetupObj_solicitacaoID
        // and leave both requirement flags false.
        sol.updateFromDetalhesCorrida(app, new Gson().fromJson("{\"success\":true,\"response\":{\"id\":\"7\"}}", DetalhesCorridaTaxistaObj.class));

        assertEquals("7", app.getSharedPreferences(Util.SHARED_PREFS_SOL, Context.MODE_PRIVATE).getString("SolicitacaoSetupObj_solicitacaoID", null));
        assertFalse(sol.getRequerValor());
        assertFalse(sol.getRequerObs());
    }

    @Test
    public void oferta_aceitaDeslizando_corridaDoTaxistaOcupadoEStatusInformado() {
        MainTaxistaActivity main = entrarNoTurno();
        iniciarPolling();
        // Waiting for the first status report before creating the ride makes the offer come from a
        // later round, the one cutucarPolling triggers.
        esperar(() -> ServidorBackend.ultimosParametros("taxi/status") != null); // primeira volta: Livre
        String id = pedirCorrida(LAT_PARTIDA, LNG, "Rua Augusta, 100", "Consolação");

        cutucarPolling();
        esperar(() -> main.findViewById(R.id.layAceitarCorrida).isShown());
        String tela = textos(main.findViewById(R.id.layAceitarCorrida));
        // textos joins the panel's visible texts with " | ", so this checks address and
        // neighbourhood, category, ride id, note and the starting countdown in display order.
        assertTrue(tela, tela.contains("Rua Augusta, 100, Consolação | Comum | " + id + " | Portão azul | (15) | "));
        TextView distancia = main.findViewById(R.id.txtPrevisaoDistancia);
        esperar(() -> distancia.isShown()); // estimativa pela rota (Directions)
        // new DecimalFormat uses the default locale, so the expected text follows the test
        // locale's separator, for example "1.1 km" or "1,1 km".
        assertEquals(new DecimalFormat("#,##0.0").format(1.1) + " km", distancia.getText().toString());
        // The saved km is compared with a 0.05 tolerance, so for example a stored "1.12" passes.
        assertEquals(1.1, Double.parseDouble(SolicitacaoSetupObj.carregar(app).getKm()), 0.05);

        deslizar(main.findViewById(R.id.seekAceitar));
        // The status only becomes OCUPADO after the backend accepts, and the backend record must
        // then show status A and this driver.
        esperar(() -> TaxiSetupObj.carregar(app).getStatus() == StatusTaxiEnum.OCUPADO);
        assertEquals("A", ServidorBackend.corrida(id).getAsJsonObject("statusSolicitacao").get("status").getAsString());
        assertEquals(taxistaId, ServidorBackend.corrida(id).get("taxista_id").getAsString());
        assertFalse(main.findViewById(R.id.layAceitarCorrida).isShown());
        proximaIniciada(AcompanhamentoTaxistaActivity.class);
        // o polling informa o Ocupado logo apos o aceite, sem esperar a volta de 180 s
        esperar(() -> "O".equals(ServidorBackend.ultimosParametros("taxi/status").get("status")));
        assertFalse(main.isFinishing()); // o arraste passou muitas vezes de 50%: o aceite foi um so
    }

    @Test
    public void oferta_arrasteAlemDaMetade_pedeOAceiteUmaVezPorArraste() throws Exception {
        MainTaxistaActivity main = entrarNoTurno();
        // aceites[0] counts the accept requests the screen sends, so the test can tell one drag
        // from many.
        int[] aceites = contarAceites(main);
        pedirCorrida(LAT_PARTIDA, LNG, "Rua Augusta, 100", "Consolação");
        consultarCorridas();
        esperar(() -> main.findViewById(R.id.layAceitarCorrida).isShown());

        deslizar(main.findViewById(R.id.seekAceitar));
        // Exactly one request, even though the drag passes the halfway point many times; the
        // second drag below also counts, so the guard is per drag and not per ride.
        assertEquals(1, aceites[0]);
        avancar(1000); // o deslizador volta ao inicio; a oferta seguinte tambem pode ser aceita
        consultarCorridas(); // o aceite nao chegou ao servidor: a corrida e oferecida de novo
        esperar(() -> main.findViewById(R.id.layAceitarCorrida).isShown());
        deslizar(main.findViewById(R.id.seekAceitar));
        assertEquals(2, aceites[0]);
    }

    @Test
    public void oferta_semResposta_someQuandoOTempoAcaba() {
        MainTaxistaActivity main = entrarNoTurno();
        pedirCorrida(LAT_PARTIDA, LNG, "Rua Augusta, 100", "Consolação");
        consultarCorridas();
        esperar(() -> main.findViewById(R.id.layAceitarCorrida).isShown());
        TextView contagem = main.findViewById(R.id.txtCountdown);

        // The countdown starts at "(15)". After 14000 ms the panel is still up with a changed
        // count; after 18000 ms in total it is gone. The offer therefore expires between those
        // marks, and the status stays LIVRE.
        assertEquals("(15)", contagem.getText().toString());
        avancar(14000);
        assertTrue(main.findViewById(R.id.layAceitarCorrida).isShown());
        assertFalse("(15)".contentEquals(contagem.getText()));
        avancar(4000);
        assertFalse(main.findViewById(R.id.layAceitarCorrida).isShown());
        assertEquals(StatusTaxiEnum.LIVRE, TaxiSetupObj.carregar(app).getStatus());
    }

    @Test
    public void oferta_aceitaPorOutroAntes_avisaERecontextualiza() {
        MainTaxistaActivity main = entrarNoTurno();
        String id = pedirCorrida(LAT_PARTIDA, LNG, "Rua Augusta, 100", "Consolação");
        consultarCorridas();
        esperar(() -> main.findViewById(R.id.layAceitarCorrida).isShown());
        // Another driver accepts on the backend while this offer is on screen, so the local accept
        // is refused; the app must stay LIVRE, and the dialog's positive button restarts
        // MainTaxistaActivity.
        String outro = outroTaxistaNoTurno("ana@taxi.com", LAT, LNG, "L");
        postar("solicitacao/aceite", "taxista_id", outro, "id", id);

        deslizar(main.findViewById(R.id.seekAceitar));
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Esta corrida já foi aceita por outro taxista.", shadowOf(d).getMessage().toString());
        assertEquals(StatusTaxiEnum.LIVRE, TaxiSetupObj.carregar(app).getStatus());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(main::isFinishing);
        proximaIniciada(MainTaxistaActivity.class);
    }

    @Test
    public void oferta_rejeitaDeslizando_saiDasListasENaoVoltaAOferecer() {
        MainTaxistaActivity main = entrarNoTurno();
        String id = pedirCorrida(LAT_PARTIDA, LNG, "Rua Augusta, 100", "Consolação");
        consultarCorridas();
        esperar(() -> main.findViewById(R.id.layAceitarCorrida).isShown());

        deslizar(main.findViewById(R.id.seekRejeitar));
        // The panel hides at once, while the backend's rejeitada_por list is filled
        // asynchronously, hence the wait.
        assertFalse(main.findViewById(R.id.layAceitarCorrida).isShown());
        esperar(() -> ServidorBackend.corrida(id).getAsJsonArray("rejeitada_por").size() == 1);
        assertEquals(taxistaId, ServidorBackend.corrida(id).getAsJsonArray("rejeitada_por").get(0).getAsString());

        // This second ride is 0.01 degrees of longitude away. After another fetch only it is
        // offered, and the available list holds a single ride, so the rejected one is filtered
        // out.
        String outra = pedirCorrida(LAT_PARTIDA, LNG + 0.01, "Rua Vergueiro, 200", "Liberdade");
        consultarCorridas();
        esperar(() -> main.findViewById(R.id.layAceitarCorrida).isShown());
        assertEquals(outra, ((TextView) main.findViewById(R.id.os)).getText().toString());
        assertEquals(1, CorridasDisponiveisTaxiObj.getInstance().getCorridasJson().length);
    }

    @Test
    public void corridaNova_comAppEmSegundoPlano_trazOMapaComAOfertaETocaSom() throws Exception {
        MainTaxistaActivity main = entrarNoTurno();
        iniciarPolling();
        esperar(() -> ServidorBackend.ultimosParametros("taxi/status") != null);
        // Pausing and stopping puts the activity in the background, so the new offer must make the
        // poller itself start MainTaxistaActivity.
        mainCtrl.pause().stop(); // o taxista saiu do app / a tela apagou
        String id = pedirCorrida(LAT_PARTIDA, LNG, "Rua Augusta, 100", "Consolação");

        cutucarPolling();
        Intent[] it = new Intent[1];
        // The lambda stores each started intent in the array, so the matching one is still
        // available after the wait; any other intents started in the meantime are consumed and
        // skipped.
        esperar(() -> (it[0] = shadowOf(app).getNextStartedActivity()) != null
                && MainTaxistaActivity.class.getName().equals(it[0].getComponent().getClassName()));
        // NEW_TASK is required to start an activity from outside one, and CLEAR_TASK replaces the
        // old task with the new screen.
        assertTrue((it[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((it[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The old activity is destroyed and a new one is built from the captured intent, as the
        // system would launch it; it must show the same ride and set FLAG_SHOW_WHEN_LOCKED so it
        // appears over the lock screen.
        mainCtrl.destroy();
        MainTaxistaActivity nova = Robolectric.buildActivity(MainTaxistaActivity.class, it[0]).setup().get();
        assertTrue(nova.findViewById(R.id.layAceitarCorrida).isShown());
        assertEquals(id, ((TextView) nova.findViewById(R.id.os)).getText().toString());
        assertTrue((nova.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);

        // After 400 ms the offer sound must play and the backend must list this driver in
        // vista_por, while the status stays LIVRE because nothing was accepted.
        avancar(400);
        esperar(() -> somTocado(R.raw.passageirochamou));
        esperar(() -> ServidorBackend.corrida(id).getAsJsonArray("vista_por").size() == 1);
        assertEquals(taxistaId, ServidorBackend.corrida(id).getAsJsonArray("vista_por").get(0).getAsString());
        assertEquals(StatusTaxiEnum.LIVRE, TaxiSetupObj.carregar(app).getStatus());
    }
}
