package br.com.lorravio.taxi.taximachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import java.lang.reflect.Field;

import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.taxista.MainTaxistaActivity;
import br.com.lorravio.taxi.taximachine.taxista.SetTaxiActivity;

/** J02: o splash manda o taxista logado a confirmar o veiculo, ou ao mapa se ja confirmou (o deslogado vai ao login: InicioAppTest). */
public class SplashActivityTest extends ContaTesteBase {

    /** O processo do app morreu: os singletons voltam a ser lidos das preferencias. */
    private static void reiniciarProcesso() throws Exception {
        // Only the TaxiSetupObj singleton is dropped; the rest of the static state stays as the
        // login left it.
        Field f = TaxiSetupObj.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void logadoSemVeiculoConfirmado_abreConfirmacaoQueCarregaOVeiculo() throws Exception {
        logar();
        reiniciarProcesso();

        abrir(new Intent(app, SplashActivity.class));
        Activity proxima = abrirProxima();

        assertTrue(proxima instanceof SetTaxiActivity);
        TextView placa = proxima.findViewById(R.id.txtPlaca);
        // The plate is filled in only after the vehicle loads. ABC1234 is the plate
        // cadastrarTaxista registered.
        esperar(() -> placa.getText().length() > 0);
        assertEquals("ABC1234", placa.getText().toString());
    }

    @Test
    public void logadoComVeiculoConfirmado_abreOMapa() {
        logar();
        TaxiSetupObj taxi = TaxiSetupObj.carregar(app);
        taxi.setVeiculoConfirmado(true);
        // Saved, so the splash reads the confirmation from the stored setup.
        taxi.salvar(app);

        Activity splash = abrir(new Intent(app, SplashActivity.class));

        // The splash finishes right away and hands over to the map.
        assertTrue(splash.isFinishing());
        assertEquals(MainTaxistaActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
