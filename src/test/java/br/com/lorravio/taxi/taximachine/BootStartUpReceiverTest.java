/*
 * Simulates a reboot by sending ACTION_BOOT_COMPLETED and running the main looper, then checks
 * whether polling restarts depending on the saved login.
 */
package br.com.lorravio.taxi.taximachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

import br.com.lorravio.taxi.taximachine.obj.GCM.ControlPollingService;
import br.com.lorravio.taxi.taximachine.obj.GCM.PollingTesteBase;

/** J43: depois de reiniciar o aparelho, o polling do taxista logado volta sozinho. */
public class BootStartUpReceiverTest extends PollingTesteBase {

    @Test
    public void logado_aposReiniciar_pollingVolta() {
        fixDoAparelho(LAT, LNG);
        entrarLogado();
        reiniciarAparelho();

        criarPolling();
        // Polling counts as back once both the available-list and status endpoints have been
        // called, the latter with the logged driver's id.
        esperar(() -> recebido("solicitacao20/listaDisponiveis") != null && recebido("taxi/status") != null);
        assertEquals(taxistaId, recebido("taxi/status").get("taxista_id"));
    }

    @Test
    public void deslogado_aposReiniciar_nadaInicia() {
        reiniciarAparelho();
        // Without a login, the boot broadcast starts no ControlPollingService.
        assertNull(servicoIniciado(ControlPollingService.class));
    }

    private void reiniciarAparelho() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
