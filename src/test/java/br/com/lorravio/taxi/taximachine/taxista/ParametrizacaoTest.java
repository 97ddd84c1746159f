/*
 * Checks the settings screen: every preference key the app reads must be on screen and, once
 * tapped, readable through PreferencesObj. The scheduled-trips option must stay hidden when the
 * saved fleet configuration turns it off, even after the screen is stopped and restarted. tocar
 * finds a preference by key among the list adapter's rows and clicks that row, as a user would; it
 * fails with the missing key if there is none.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import br.com.lorravio.taxi.taximachine.ContaTesteBase;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.PreferencesObj;

/** J36: a tela de parametrizacoes. */
public class ParametrizacaoTest extends ContaTesteBase {

    /**
     * Each key is tapped once, and every matching getter must read true afterwards, so all of them
     * start off.
     */
    private static final String[] MARCAVEIS = {"pref_open_sched_trip", "pref_max_volume", "pref_freq_sound",
            "pref_alternate_sound", "pref_pop_message", "pref_alerta_pendencias"};

    /** Toca a preferencia na lista da tela, como o usuario. */
    private static void tocar(ParametrizacaoActivity tela, String chave) {
        ListView lista = tela.getListView();
        ListAdapter itens = lista.getAdapter();
        for (int i = 0; i < itens.getCount(); i++) {
            // Adapter rows are checked with instanceof before their key is compared, so only
            // Preference rows can match.
            if (itens.getItem(i) instanceof Preference && chave.equals(((Preference) itens.getItem(i)).getKey())) {
                // The row position serves as both the position and the id of the click.
                lista.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("preferencia ausente: " + chave);
    }

    @Test
    public void cadaPreferenciaLidaPeloAppEstaNaTelaEValeAoMarcar() {
        ConfiguracaoTaxistaSetupObj conf = ConfiguracaoTaxistaSetupObj.carregar(app);
        // Scheduled trips are enabled in the saved fleet configuration before the screen is built,
        // because the second test shows pref_open_sched_trip missing without it.
        conf.setExibir_programadas(true);
        conf.salvar(app);
        ParametrizacaoActivity tela = Robolectric.buildActivity(ParametrizacaoActivity.class).setup().get();
        // Running the main looper's pending work lets the screen finish setting up before it is
        // queried.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(tela.findPreference("pref_default_map_route"));
        assertNotNull(tela.findPreference("trackingPreference"));
        for (String chave : MARCAVEIS) {
            tocar(tela, chave);
        }

        PreferencesObj prefs = PreferencesObj.getInstance(app);
        assertTrue(prefs.isShowScheduledTrip());
        assertTrue(prefs.isLoudSound());
        assertTrue(prefs.isRepeatedSound());
        assertTrue(prefs.isAlternativeSound());
        assertTrue(prefs.isPopupMessages());
        assertTrue(prefs.isAlertaPendentes());
    }

    @Test
    public void voltarATelaComProgramadasDesligadas_reabreSemAOpcao() {
        ActivityController<ParametrizacaoActivity> tela = Robolectric.buildActivity(ParametrizacaoActivity.class).setup();

        // A full stop and restart cycle; the screen must still leave out pref_open_sched_trip
        // after it, while the other entries remain.
        tela.pause().stop().restart().start().resume();

        assertNull(tela.get().findPreference("pref_open_sched_trip"));
        assertNotNull(tela.get().findPreference("pref_max_volume"));
    }
}
