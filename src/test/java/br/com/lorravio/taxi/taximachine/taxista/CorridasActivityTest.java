/*
 * Robolectric tests of the ride list screen opened from the main screen's central button. Each
 * test enters a shift, seeds rides on the ServidorBackend stub, forces a poll with
 * consultarCorridas and waits for the main screen to react before opening the list. Tab headers
 * carry a count in parentheses, and the tests check those counts along with the rows each tab
 * lists. The last test drives the pending-ride alert, which depends on a shared preference, and
 * follows the notification's intent back into the list.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.telas.CorridasDisponiveisTaxiObj;

/** J16 as listas de corridas, J18 o alerta de corridas pendentes. */
public class CorridasActivityTest extends TurnoTesteBase {

    /**
     * Reads a tab header, whose text is the label followed by a "(n)" count.
     */
    private String titulo(CorridasActivity tela, int aba) {
        return ((TextView) tela.findViewById(aba)).getText().toString();
    }

    private CorridasActivity abrirCorridas(MainTaxistaActivity main) {
        // Clearing the activities already started lets proximaIniciada find the CorridasActivity
        // launched by this click and not an earlier one.
        descartarIniciadas();
        main.findViewById(R.id.imgMainBotao).performClick();
        return (CorridasActivity) abrir(proximaIniciada(CorridasActivity.class));
    }

    @Test
    public void abas_listamDisponiveisPendentesEProgramadasComContagens() {
        MainTaxistaActivity main = entrarNoTurno();
        pedirCorrida(LAT + 0.01, LNG, "Rua Augusta, 100", "Consolação");
        corridaPendente("Rua Vergueiro, 200", "Liberdade");
        corridaProgramada("Avenida Paulista, 900", "Bela Vista");
        consultarCorridas();
        // The accept panel appearing on the main screen shows the poll has landed; opening the
        // list before that could show empty tabs.
        esperar(() -> main.findViewById(R.id.layAceitarCorrida).isShown());

        CorridasActivity corridas = abrirCorridas(main);
        ListView lista = corridas.findViewById(R.id.listaCorridas);
        // Rows read as "street, district"; the whole list text is the failure message, so a miss
        // shows what was actually listed.
        assertTrue(linhas(lista), linhas(lista).contains("Rua Augusta, 100, Consolação"));
        assertEquals(app.getString(R.string.abvdisponiveis) + " (1)", titulo(corridas, R.id.txtTabDisponiveis));

        corridas.findViewById(R.id.txtTabPendentes).performClick();
        // The tab click reloads the single shared ListView, so the test waits for the pending row
        // instead of asserting at once.
        esperar(() -> linhas(lista).contains("Rua Vergueiro, 200, Liberdade"));
        assertEquals(1, lista.getAdapter().getCount());
        // Switching tabs must not reset the other counters: each of the three seeded rides gives
        // "(1)" on its own tab.
        assertEquals(app.getString(R.string.abvdisponiveis) + " (1)", titulo(corridas, R.id.txtTabDisponiveis));
        assertEquals(app.getString(R.string.abvpendentes) + " (1)", titulo(corridas, R.id.txtTabPendentes));
        assertEquals(app.getString(R.string.abvprogramadas) + " (1)", titulo(corridas, R.id.txtTabProgramadas));

        corridas.findViewById(R.id.txtTabProgramadas).performClick();
        esperar(() -> linhas(lista).contains("Avenida Paulista, 900, Bela Vista"));
        assertEquals(1, lista.getAdapter().getCount());
    }

    @Test
    public void frotaSemProgramadas_eTaxistaOcupado_pedeParaFicarLivre() {
        // With this fleet flag off, the scheduled tab must be hidden.
        ServidorBackend.configurar("exibeCorridasProgramadas", false);
        MainTaxistaActivity main = entrarNoTurno();
        CorridasActivity corridas = abrirCorridas(main);
        assertFalse(corridas.findViewById(R.id.txtTabProgramadas).isShown());

        // The toggle makes the driver busy; the screen then hides the list and shows the message
        // asking to go free.
        corridas.findViewById(R.id.tgButton).performClick(); // Ocupado
        TextView msg = corridas.findViewById(R.id.txtMensagem);
        esperar(() -> msg.isShown() && app.getString(R.string.mudeStatusLivre).contentEquals(msg.getText()));
        assertFalse(corridas.findViewById(R.id.listaCorridas).isShown());
    }

    @Test
    public void pendenteNova_soComAlertaLigado_notificaEAbreAAbaPendentes() {
        entrarNoTurno();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        corridaPendente("Rua Vergueiro, 200", "Liberdade");
        consultarCorridas();
        // This first pending ride arrives while the preference is still off, so the singleton's
        // count reaches "1" but notification 4 is never posted.
        esperar(() -> "1".equals(CorridasDisponiveisTaxiObj.getInstance().getCorridasPendentes()));
        assertNull(shadowOf(nm).getNotification(4)); // preferencia desligada

        // commit writes synchronously, so the next poll already sees the alert switched on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_alerta_pendencias", true).commit();
        corridaPendente("Rua Augusta, 500", "Consolação");
        consultarCorridas();
        // Id 4 is the notification the earlier assertNull checked was absent.
        esperar(() -> shadowOf(nm).getNotification(4) != null);
        Notification n = shadowOf(nm).getNotification(4);
        assertEquals(app.getString(R.string.notificacao_pendencia), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Opening the saved content intent stands for tapping the notification; the list must show
        // both pending rides, so the wait is for a count of 2.
        CorridasActivity corridas = (CorridasActivity) abrir(shadowOf(n.contentIntent).getSavedIntent());
        ListView lista = corridas.findViewById(R.id.listaCorridas);
        esperar(() -> lista.isShown() && lista.getAdapter() != null && lista.getAdapter().getCount() == 2);
        assertTrue(linhas(lista).contains("Rua Augusta, 500, Consolação"));
        assertEquals(app.getString(R.string.abvpendentes) + " (2)", titulo(corridas, R.id.txtTabPendentes));
    }
}
