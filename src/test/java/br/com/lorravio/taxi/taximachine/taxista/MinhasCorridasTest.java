/*
 * Checks the monthly history of finished rides and the detail of one ride, with the device
 * configured for Brazilian Portuguese. Each ride is built directly on the backend: created,
 * accepted by this driver and, optionally, closed with step S. The history is opened from the
 * settings screen, and the tests then check three things: the month and year sent to
 * solicitacao/historico, which rides are listed, and the fields of one ride's detail. The pt-BR
 * qualifier is what the expected "R$ 18,00" and "Finalizado" texts rely on.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.TesteLogadoBase;

/** J35: o historico das corridas finalizadas do mes e os detalhes de uma delas (aparelho em portugues do Brasil). */
@Config(qualifiers = "pt-rBR")
public class MinhasCorridasTest extends TesteLogadoBase {

    /** Uma corrida pedida pelo passageiro, aceita e encerrada pelo taxista (antes do job). */
    private String corrida(String passageiro, String valor, boolean finalizar) {
        // The ride is sent as a JSON string inside a form field, and the ride id comes back under
        // solicitacao.id; only the passenger name and the value vary, so every row shares the same
        // address.
        String id = postar("solicitacao/nova", "solicitacao", "{\"lat_partida\":\"-23.5530\",\"lng_partida\":\"-46.6570\","
                + "\"endereco_partida\":\"Rua Augusta, 100\",\"bairro_partida\":\"Consolação\",\"nome_passageiro\":\"" + passageiro
                + "\",\"tipo_pagamento\":\"Dinheiro\",\"valor_corrida\":\"" + valor + "\"}")
                .getAsJsonObject("solicitacao").get("id").getAsString();
        postar("solicitacao/aceite", "taxista_id", taxistaId, "id", id);
        // Only rides closed with step S are expected in the history; the third ride, left open, is
        // asserted absent.
        if (finalizar) {
            postar("solicitacao/registroCorrida", "taxista_id", taxistaId, "id", id, "registro", "S");
        }
        return id;
    }

    private Activity abrirHistorico() {
        Activity conf = abrir(new Intent(app, ConfiguracaoTaxistaActivity.class));
        conf.findViewById(R.id.layHistorico).performClick();
        Activity historico = abrirProxima();
        // The list only gets an adapter once the history answer arrives, so waiting for it means
        // the data has loaded.
        esperar(() -> ((ListView) historico.findViewById(R.id.listaMinhasCorridas)).getAdapter() != null);
        return historico;
    }

    @Test
    public void historicoDoMes_listaAsFinalizadas_eODetalheMostraACorrida() {
        logar();
        corrida("Maria Souza", "25.50", true);
        String segunda = corrida("Carlos Dias", "18.00", true);
        corrida("Ana Prado", "30.00", false);

        Activity historico = abrirHistorico();
        Map<String, String> p = ServidorBackend.ultimosParametros("solicitacao/historico");
        // The month must go out as two digits, for example "03", and the year as four digits.
        assertEquals(new SimpleDateFormat("MM").format(new Date()), p.get("mes"));
        assertEquals(new SimpleDateFormat("yyyy").format(new Date()), p.get("ano"));
        ListView lista = (ListView) historico.findViewById(R.id.listaMinhasCorridas);
        // Robolectric does not lay out list rows on its own; populateItems creates them so textos
        // can read their text.
        shadowOf(lista).populateItems();
        String linhas = textos(lista);
        assertTrue(linhas, linhas.contains("Maria Souza | Rua Augusta, 100, Consolação"));
        assertTrue(linhas, linhas.contains("Carlos Dias | Rua Augusta, 100, Consolação"));
        assertTrue(linhas, !linhas.contains("Ana Prado"));

        // Position 1 is the second finished ride, so the detail must show its id, name, payment,
        // value and status.
        shadowOf(lista).performItemClick(1);
        Activity detalhe = abrirProxima();
        assertTrue(detalhe instanceof MinhasCorridasDetalhesActivity);
        // The details load asynchronously, and layCorridas only becomes visible once they arrive.
        esperar(() -> detalhe.findViewById(R.id.layCorridas).getVisibility() == View.VISIBLE);
        assertEquals(segunda, ((TextView) detalhe.findViewById(R.id.txtCorridaDetalheOS)).getText().toString());
        assertEquals("Carlos Dias", ((TextView) detalhe.findViewById(R.id.txtCorridaDetalheNome)).getText().toString());
        assertEquals("Dinheiro", ((TextView) detalhe.findViewById(R.id.txtCorridaDetalheTipoPagamento)).getText().toString());
        assertEquals("R$ 18,00", ((TextView) detalhe.findViewById(R.id.txtCorridaDetalheValor)).getText().toString());
        assertEquals("Finalizado", ((TextView) detalhe.findViewById(R.id.txtCorridaDetalheSituacao)).getText().toString());
    }

    @Test
    public void mesSemCorridas_mostraNenhumaCorrida() {
        logar();
        Activity historico = abrirHistorico();
        // With no rides, the message shows and the adapter still exists with no items, which is
        // why abrirHistorico's wait still ends.
        assertEquals(View.VISIBLE, historico.findViewById(R.id.txtMensagem).getVisibility());
        assertEquals(0, ((ListView) historico.findViewById(R.id.listaMinhasCorridas)).getAdapter().getCount());
    }
}
