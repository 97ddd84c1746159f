/*
 * Tests the footer toggle tgButton on MainTaxistaActivity. Each click flips the status saved in
 * TaxiSetupObj and on the backend, where OCUPADO reads "O" and LIVRE reads "L". When the backend
 * flag confirmarMudancaStatusTaxi is on, a dialog intercepts the click: the negative button leaves
 * the toggle unchecked and sends nothing, and the positive one applies the change. With the server
 * stopped, the toggle reverts and an internetNOK message appears.
 */
package br.com.lorravio.taxi.taximachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.taxista.MainTaxistaActivity;
import br.com.lorravio.taxi.taximachine.taxista.TurnoTesteBase;

/** J12: Livre / Ocupado pelo botao do rodape. */
public class ServicesMapControllerActivityTest extends TurnoTesteBase {

    /**
     * Reads the status the backend stored for the driver, as opposed to the one saved in the app.
     */
    private static String statusNoBackend(String id) {
        return ServidorBackend.taxista(id).get("status_taxi").getAsString();
    }

    @Test
    public void rodape_trocaOcupadoELivre_eOBackendGuarda() {
        MainTaxistaActivity main = entrarNoTurno();
        ToggleButton tg = main.findViewById(R.id.tgButton);

        tg.performClick();
        // The status request finishes asynchronously, so the test waits on the saved status before
        // asserting.
        esperar(() -> TaxiSetupObj.carregar(app).getStatus() == StatusTaxiEnum.OCUPADO);
        assertTrue(tg.isChecked());
        assertEquals("O", statusNoBackend(taxistaId));
        // The request must carry the driver's id.
        assertEquals(taxistaId, ServidorBackend.ultimosParametros("taxi/status").get("taxista_id"));

        tg.performClick();
        esperar(() -> TaxiSetupObj.carregar(app).getStatus() == StatusTaxiEnum.LIVRE);
        assertFalse(tg.isChecked());
        assertEquals("L", statusNoBackend(taxistaId));
    }

    @Test
    public void frotaPedeConfirmacao_naoDesfazSimTroca() {
        // Set before entrarNoTurno, so the flag is already in place when the app reaches the map.
        ServidorBackend.configurar("confirmarMudancaStatusTaxi", true);
        MainTaxistaActivity main = entrarNoTurno();
        ToggleButton tg = main.findViewById(R.id.tgButton);

        tg.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.confirmaMudancaStatusParaOcupado), shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        esperar(() -> !tg.isChecked());
        // Null means no status request ever reached the backend after the refusal.
        assertNull(ServidorBackend.ultimosParametros("taxi/status"));

        tg.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> TaxiSetupObj.carregar(app).getStatus() == StatusTaxiEnum.OCUPADO);
        assertTrue(tg.isChecked());
        assertEquals("O", statusNoBackend(taxistaId));
    }

    @Test
    public void semServidor_desfazOToggleEAvisa() {
        MainTaxistaActivity main = entrarNoTurno();
        ToggleButton tg = main.findViewById(R.id.tgButton);
        // Stopped only after entering the shift, so login and setup succeed and only the click's
        // request fails.
        ServidorBackend.parar();

        tg.performClick();
        esperar(() -> !tg.isChecked());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Checked with startsWith because the message may carry more text after that prefix.
        assertTrue(shadowOf(d).getMessage().toString().startsWith(app.getString(R.string.internetNOK)));
        // The saved status stays LIVRE.
        assertEquals(StatusTaxiEnum.LIVRE, TaxiSetupObj.carregar(app).getStatus());
    }
}
