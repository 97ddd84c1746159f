/*
 * Exercises the vehicle step of the registration wizard with Robolectric: each test opens the
 * vehicle screen directly, fills fields through the text dialogs of CadastroTesteBase, and checks
 * the alert message, a label or the dialog field's input type. The invalid-plate test waits for
 * the saved setup to report country "br" before opening the screen, so that the Brazilian plate
 * rule applies.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import org.junit.Test;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.lorravio.taxi.taximachine.util.ConfiguracaoTaxistaUtil;

/** J06 passo 7: placa, modelo e ano sao obrigatorios; a placa brasileira invalida e recusada. */
public class CadAutomovelTaxistaTest extends CadastroTesteBase {

    @Test
    public void semAno_avisaCamposObrigatoriosENadaEnvia() {
        // Only plate and model are filled; the year is left out on purpose.
        Activity auto = abrir(new Intent(app, CadAutomovelTaxistaActivity.class));
        preencherDialogo(auto, R.id.laySetPlaca, R.id.edtplaca, "ABC1234");
        preencherDialogo(auto, R.id.laySetModelo, R.id.edtmodelo, "Corsa");
        auto.findViewById(R.id.btnConfirmarDados).performClick();

        assertEquals(app.getString(R.string.camposObrigatorios), mensagem());
        // The pause before the check means a request posted shortly after the click would still be
        // seen, so null proves the screen sent nothing under "taxista".
        avancar(1000);
        assertNull(ServidorBackend.ultimosParametros("taxista"));
    }

    @Test
    public void placaBrasileiraInvalida_avisaCampoInvalido() {
        ConfiguracaoTaxistaUtil.getConfiguracoesBandeira(app);
        // The fleet configuration is loaded asynchronously, hence the wait on the saved country
        // code before the screen is created.
        esperar(() -> "br".equals(ConfiguracaoTaxistaSetupObj.carregar(app).getSiglaPais()));
        Activity auto = abrir(new Intent(app, CadAutomovelTaxistaActivity.class));
        // "ABC12" has five characters, two short of valid plates such as "ABC1234".
        preencherDialogo(auto, R.id.laySetPlaca, R.id.edtplaca, "ABC12");

        assertEquals(String.format(app.getString(R.string.campoInvalido), app.getString(R.string.placa)), mensagem());
        // The rejected value must not reach the plate label, which stays empty.
        assertEquals("", texto(auto, R.id.txtPlaca));
    }

    @Test
    public void dialogoDoModelo_campoDeTextoEmMaiusculas() {
        Activity auto = abrir(new Intent(app, CadAutomovelTaxistaActivity.class));
        auto.findViewById(R.id.laySetModelo).performClick();

        EditText edt = dialogo().findViewById(R.id.edtmodelo);
        // Both flags are combined with bitwise OR; a field with only TYPE_CLASS_TEXT would fail
        // this check.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, edt.getInputType());
    }
}
