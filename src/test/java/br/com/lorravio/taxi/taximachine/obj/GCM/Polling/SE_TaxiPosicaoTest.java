package br.com.lorravio.taxi.taximachine.obj.GCM.Polling;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import br.com.lorravio.taxi.taximachine.obj.GCM.PollingTesteBase;
import br.com.lorravio.taxi.taximachine.taxista.CorridasActivity;

/** J39: a posicao enviada ao entrar numa area com corridas pendentes avisa o taxista uma vez so. */
public class SE_TaxiPosicaoTest extends PollingTesteBase {

    @Test
    public void entrarNaAreaComDuasPendentes_abreAsPendentesUmaVez() throws Exception {
        criarAreaCentro();
        String outro = cadastrarTaxista("pedro@taxi.com", "654321");
        // Requests 0.001 and 0.002 degrees north of LAT (about 110 and 220 m), both inside the
        // area.
        for (int i = 1; i <= 2; i++) {
            // nenhum taxista livre aceitou: as corridas ficam pendentes na area
            postar("solicitacao20/rejeitada", "taxista_id", outro, "id", pedirCorrida(LAT + 0.001 * i, LNG));
        }
        fixDoAparelho(LAT, LNG);
        entrarNoTurno();
        // Drains the screens started so far, so only those opened once the polling runs are
        // counted.
        abertas(CorridasActivity.class);
        criarPolling();

        int[] telas = {0};
        // abertas consumes the intents it reads, so counts are summed across polls.
        esperar(() -> (telas[0] += abertas(CorridasActivity.class)) > 0);
        Thread.sleep(2500); // cada pendente a mais tocaria outro bip de 1 s e abriria outra tela
        esperar(() -> true);
        // Adds any screen opened during the sleep; exactly one must have opened in all.
        assertEquals(1, telas[0] + abertas(CorridasActivity.class));
    }

    /** Quantas telas da classe o app abriu desde a ultima contagem. */
    private int abertas(Class<?> classe) {
        int n = 0;
        Intent it;
        // Each call empties the started-activity queue, discarding intents of other classes too.
        while ((it = shadowOf(app).getNextStartedActivity()) != null) {
            if (it.getComponent() != null && it.getComponent().getClassName().equals(classe.getName())) {
                n++;
            }
        }
        return n;
    }
}
