/*
 * Checks that fleet settings kept on the backend reach the screens that read them. Two settings
 * are set on the backend, the launcher activity is started, and the test waits until the stored
 * setup object holds the new flag type. Then the preferences screen must offer the scheduled-trip
 * option. After login, the vehicle screen must show the motorcycle header and hide the large-trunk
 * and wheelchair options.
 */
package br.com.lorravio.taxi.taximachine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.ChooseActivity;
import br.com.lorravio.taxi.taximachine.ContaTesteBase;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.lorravio.taxi.taximachine.taxista.ParametrizacaoActivity;

/** J44: a configuracao da frota que o backend guarda chega, no inicio do app, as telas que a leem. */
public class ConfiguracaoTaxistaUtilTest extends ContaTesteBase {

    @Test
    public void configuracaoDaFrotaChegaAsTelas() {
        ServidorBackend.configurar("exibeCorridasProgramadas", true);
        ServidorBackend.configurar("tipoBandeira", "M");
        // Uses the package's real launch intent, so the app starts by the same path the launcher
        // would take.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(ChooseActivity.class, launcher).setup();
        // Waiting on `tipoBandeira` ensures the settings are saved before the screens below are
        // built.
        esperar(() -> "M".equals(ConfiguracaoTaxistaSetupObj.carregar(app).getTipoBandeira()));

        ParametrizacaoActivity parametros = Robolectric.buildActivity(ParametrizacaoActivity.class).setup().get();
        assertNotNull(parametros.findPreference("pref_open_sched_trip"));

        // `logar` returns the screen reached after login, which the assertions treat as the
        // vehicle screen.
        Activity veiculo = logar();
        assertEquals(app.getString(R.string.moto), ((TextView) veiculo.findViewById(R.id.txtHeader)).getText().toString());
        assertEquals(View.GONE, veiculo.findViewById(R.id.laySetLargeTrunk).getVisibility());
        assertEquals(View.GONE, veiculo.findViewById(R.id.laySetCadeirante).getVisibility());
    }
}
