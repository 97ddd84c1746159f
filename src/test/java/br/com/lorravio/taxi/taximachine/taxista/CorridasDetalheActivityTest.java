/*
 * Tests the detail screen of one ride, opened either by tapping the first row of a list tab or by
 * an intent built from JSON parsed with Gson. Which sliders appear depends on ride type and driver
 * status: available rides offer accept and reject, pending ones only accept, scheduled ones
 * neither but show the schedule panel, and a busy driver gets neither. Sliding accept assigns the
 * ride on the backend stub and makes the driver busy; sliding reject adds an entry to the ride's
 * rejeitada_por list. The corridas field is shared state that each list-based test sets before
 * calling detalhar.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;

import org.junit.Test;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.lorravio.taxi.taximachine.obj.enumerator.TipoCorridaEnum;
import br.com.lorravio.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.lorravio.taxi.taximachine.obj.json.CorridasPendentesObj;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.util.Util;

/** J17: os detalhes de uma corrida da lista, com aceitar/rejeitar conforme o tipo da corrida e o status do taxista. */
public class CorridasDetalheActivityTest extends TurnoTesteBase {

    /**
     * List screen that detalhar clicks through; null until a test assigns it.
     */
    private CorridasActivity corridas;

    private CorridasActivity abrirCorridas(MainTaxistaActivity main) {
        descartarIniciadas();
        main.findViewById(R.id.imgMainBotao).performClick();
        return (CorridasActivity) abrir(proximaIniciada(CorridasActivity.class));
    }

    /** Toca na aba e depois na primeira corrida listada; devolve os detalhes abertos. */
    private CorridasDetalheActivity detalhar(int aba) {
        ListView lista = corridas.findViewById(R.id.listaCorridas);
        // Clearing the adapter first makes the wait below depend on the new tab's data; otherwise
        // the previous tab's rows would satisfy it and the wrong ride would be tapped.
        lista.setAdapter(null);
        corridas.findViewById(aba).performClick();
        esperar(() -> lista.isShown() && lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
        // Only the first row is tapped, so each test seeds at most one ride per tab.
        shadowOf(lista).performItemClick(0);
        return (CorridasDetalheActivity) abrir(proximaIniciada(CorridasDetalheActivity.class));
    }

    /**
     * True when the accept slider's layout is visible on screen, ancestors included.
     */
    private static boolean aceitar(CorridasDetalheActivity d) {
        return d.findViewById(R.id.laySlideAceitar).isShown();
    }

    /**
     * True when the reject slider's layout is visible, checked the same way as aceitar.
     */
    private static boolean rejeitar(CorridasDetalheActivity d) {
        return d.findViewById(R.id.laySlideRejeitar).isShown();
    }

    @Test
    public void disponivel_aceitaDeslizando_ficaComACorridaEFecha() {
        MainTaxistaActivity main = entrarNoTurno();
        String id = pedirCorrida(LAT + 0.01, LNG, "Rua Augusta, 100", "Consolação");
        consultarCorridas();
        esperar(() -> main.findViewById(R.id.layAceitarCorrida).isShown());
        corridas = abrirCorridas(main);

        CorridasDetalheActivity det = detalhar(R.id.txtTabDisponiveis);
        // textos gathers the window's visible texts joined by " | ", which is why the assertions
        // search for pipe-separated runs.
        String tela = textos(det.getWindow().getDecorView());
        assertTrue(tela, tela.contains("Comum | Rua Augusta, 100, Consolação | "));
        assertTrue(tela, tela.contains(id));
        assertTrue(tela, tela.contains("Portão azul"));
        assertTrue(aceitar(det) && rejeitar(det));

        // The screen finishes only after the accept round-trip, so the test waits on isFinishing
        // before checking the driver's status.
        deslizar(det.findViewById(R.id.seekAceitar));
        esperar(det::isFinishing);
        assertEquals(StatusTaxiEnum.OCUPADO, TaxiSetupObj.carregar(app).getStatus());
        assertEquals(taxistaId, ServidorBackend.corrida(id).get("taxista_id").getAsString());
        // A successful accept also launches the ride-tracking screen; proximaIniciada fails if it
        // was not started.
        proximaIniciada(AcompanhamentoTaxistaActivity.class);
    }

    @Test
    public void deslizadores_conformeTipoEStatus_eRejeitarDisponivel() {
        MainTaxistaActivity main = entrarNoTurno();
        String disponivel = pedirCorrida(LAT + 0.01, LNG, "Rua Augusta, 100", "Consolação");
        corridaPendente("Rua Vergueiro, 200", "Liberdade");
        corridaProgramada("Avenida Paulista, 900", "Bela Vista");
        consultarCorridas();
        esperar(() -> main.findViewById(R.id.layAceitarCorrida).isShown());
        corridas = abrirCorridas(main);

        // A pending ride offers only accept.
        CorridasDetalheActivity det = detalhar(R.id.txtTabPendentes);
        assertTrue(aceitar(det));
        assertFalse(rejeitar(det));
        // Each call to detalhar opens a new detail screen from the list; earlier ones are left as
        // they are.
        det = detalhar(R.id.txtTabProgramadas);
        assertFalse(aceitar(det) || rejeitar(det));
        assertTrue(det.findViewById(R.id.layAgendamento).isShown());

        det = detalhar(R.id.txtTabDisponiveis);
        deslizar(det.findViewById(R.id.seekRejeitar));
        // Reject finishes the screen at once, before the backend records it, so finishing is
        // asserted directly and the rejection count is awaited.
        assertTrue(det.isFinishing());
        esperar(() -> ServidorBackend.corrida(disponivel).getAsJsonArray("rejeitada_por").size() == 1);

        // Once busy, even the pending ride that offered accept earlier shows no slider.
        corridas.findViewById(R.id.tgButton).performClick(); // Ocupado
        esperar(() -> TaxiSetupObj.carregar(app).getStatus() == StatusTaxiEnum.OCUPADO);
        det = detalhar(R.id.txtTabPendentes);
        assertFalse(aceitar(det) || rejeitar(det));
    }

    /** Os detalhes de uma corrida disponivel (taxista Livre) com os eventos de solicitacao dados. */
    private CorridasDetalheActivity abrirDisponivel(String eventos) {
        entrarNoTurno();
        // The events text is inserted raw into the JSON, so callers pass a JSON array literal such
        // as "[]".
        CorridasDisponiveisObj.CorridaJson disponivel = new Gson().fromJson("{\"response\":{\"disponiveis\":[{\"id\":\"78\","
                + "\"endereco_partida\":\"Rua Augusta, 100\",\"bairro_partida\":\"Consolação\",\"eventoSolicitacaos\":" + eventos
                + "}]}}", CorridasDisponiveisObj.class).getResponse().getDisponiveis()[0];
        Intent it = new Intent(app, CorridasDetalheActivity.class);
        // The type id tells the detail screen which ride class the EXTRA_INTENT extra holds; here
        // an available ride.
        it.putExtra(Util.INTENT_TIPO_CORRIDAS, TipoCorridaEnum.DISPONIVEIS.getID());
        it.putExtra(Intent.EXTRA_INTENT, disponivel);
        return (CorridasDetalheActivity) abrir(it);
    }

    @Test
    public void disponivel_arrasteAlemDaMetade_pedeOAceiteUmaVez() throws Exception {
        CorridasDetalheActivity det = abrirDisponivel("[{\"data_hora\":\"2030-01-15 08:30:00\",\"taxistaEventoSolicitacaos\":[]}]");
        // aceites[0] is read after deslizar returns; one full slide must yield exactly one accept.
        int[] aceites = contarAceites(det);
        deslizar(det.findViewById(R.id.seekAceitar));
        assertEquals(1, aceites[0]);
    }

    @Test
    public void disponivelSemEventos_abreSemAHoraDaSolicitacao() {
        // An empty event list must still open the screen: the address shows and the request time
        // stays hidden.
        CorridasDetalheActivity det = abrirDisponivel("[]");
        assertTrue(det.findViewById(R.id.corridaEndereco).isShown());
        assertFalse(det.findViewById(R.id.txtSolicitacao).isShown());
    }

    @Test
    public void pendenteSemBandeira_naoMostraORotulo() {
        entrarNoTurno();
        // An empty nome_bandeira_chamada must hide the flag label rather than show it blank.
        CorridasPendentesObj.CorridaPendenteJson pendente = new Gson().fromJson("{\"response\":{\"pendentes\":[{\"id\":\"77\","
                + "\"endereco_partida\":\"Rua Vergueiro, 200\",\"bairro_partida\":\"Liberdade\",\"nome_bandeira_chamada\":\"\","
                + "\"data_hora_solicitacao\":\"2030-01-15 08:30:00\"}]}}", CorridasPendentesObj.class).getResponse().getPendentes()[0];
        Intent it = new Intent(app, CorridasDetalheActivity.class);
        it.putExtra(Util.INTENT_TIPO_CORRIDAS, TipoCorridaEnum.PENDENTES.getID());
        it.putExtra(Intent.EXTRA_INTENT, pendente);

        CorridasDetalheActivity det = (CorridasDetalheActivity) abrir(it);
        assertTrue(det.findViewById(R.id.corridaEndereco).isShown());
        assertFalse(det.findViewById(R.id.txtBandeira).isShown());
    }
}
