/*
 * Tests the queue screens. Areas and support points are created in the in-test backend, and the
 * list is opened from the settings screen. Clicking an entry opens its detail screen with the
 * vehicles queued there. One test checks the group headers, the entries and the ranking of two
 * drivers at a support point. The other checks that an empty area shows the no-vehicle message in
 * place of the list.
 */
package br.com.lorravio.taxi.taximachine.taxista.pa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.TesteLogadoBase;
import br.com.lorravio.taxi.taximachine.taxista.ConfiguracaoTaxistaActivity;

/** J34: as filas (areas e pontos de apoio) e quem esta em cada uma. */
public class FilasTest extends TesteLogadoBase {

    /**
     * Returns only after the adapter is set and the rows are built, so callers can read or click
     * rows right away.
     */
    private Activity abrirListaPA() {
        Activity conf = abrir(new Intent(app, ConfiguracaoTaxistaActivity.class));
        conf.findViewById(R.id.layListaPA).performClick();
        Activity listaPA = abrirProxima();
        ExpandableListView lista = (ExpandableListView) listaPA.findViewById(R.id.listaPA);
        esperar(() -> lista.getExpandableListAdapter() != null);
        shadowOf(lista).populateItems();
        return listaPA;
    }

    @Test
    public void listaAsFilas_eOPontoDeApoioMostraOsVeiculosEmOrdem() {
        logar();
        // Square polygon given as lat/lng corner pairs. Neither driver in the first test is placed
        // inside it.
        ServidorBackend.criarArea("Centro", new double[][]{{-23.54, -46.64}, {-23.54, -46.62}, {-23.56, -46.62}, {-23.56, -46.64}});
        // Both drivers below are posted within about 0.0001 degrees of this point, roughly a dozen
        // metres.
        ServidorBackend.criarPontoApoio("Rodoviária", -23.5160, -46.6250, 200);
        // Pedro is created with only a name and email. His row then shows just the name, while the
        // logged-in driver's row shows name and plate.
        String pedro = postar("taxista", "taxista", "{\"nome\":\"Pedro Lima\",\"email\":\"pedro@taxi.com\"}")
                .getAsJsonObject("response").get("id").getAsString();
        // Pedro's position is posted before the logged-in driver's, and the assertion expects him
        // ranked 1º.
        postar("taxi/posicao", "taxista_id", pedro, "lat", "-23.5161", "lng", "-46.6251");
        postar("taxi/posicao", "taxista_id", taxistaId, "lat", "-23.5159", "lng", "-46.6249");

        Activity listaPA = abrirListaPA();
        ExpandableListView lista = (ExpandableListView) listaPA.findViewById(R.id.listaPA);
        // The rows are flattened as header, entry, header, entry, so position 1 is Centro and
        // position 3 is Rodoviária.
        assertEquals("Áreas | Centro | Pontos de apoio | Rodoviária | ", textos(lista));

        shadowOf(lista).performItemClick(3);
        Activity fila = abrirProxima();
        assertTrue(fila instanceof DetalheFilaActivity);
        assertEquals("Ponto de apoio: Rodoviária", ((TextView) fila.findViewById(R.id.txtFila)).getText().toString());
        ListView veiculos = (ListView) fila.findViewById(R.id.listaDetalhes);
        esperar(() -> veiculos.getAdapter() != null);
        shadowOf(veiculos).populateItems();
        // The list holds one rank row and one name row per vehicle, two vehicles in all.
        assertEquals("1º | Pedro Lima | 2º | Joao da Silva - ABC1234 | ", textos(veiculos));
    }

    @Test
    public void areaSemVeiculos_mostraNenhumVeiculo() {
        logar();
        ServidorBackend.criarArea("Centro", new double[][]{{-23.54, -46.64}, {-23.54, -46.62}, {-23.56, -46.62}, {-23.56, -46.64}});

        Activity listaPA = abrirListaPA();
        shadowOf((ExpandableListView) listaPA.findViewById(R.id.listaPA)).performItemClick(1);
        Activity fila = abrirProxima();
        assertEquals("Área: Centro", ((TextView) fila.findViewById(R.id.txtFila)).getText().toString());
        // Waits for both the queue request and the visible message, since checking the text before
        // the response arrives could read an empty or hidden view.
        esperar(() -> ServidorBackend.ultimosParametros("taxista/filaArea") != null
                && fila.findViewById(R.id.txtMensagem).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.nenhumveiculo), ((TextView) fila.findViewById(R.id.txtMensagem)).getText().toString());
        assertEquals(View.GONE, fila.findViewById(R.id.listaDetalhes).getVisibility());
    }
}
