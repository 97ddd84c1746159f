/*
 * Checks the vehicle confirmation screen that follows login. It covers editing plate, model, year,
 * seats and wheelchair access through dialogs, sending them to taxista/veiculo and moving on to
 * the map. It also covers rejecting an incomplete plate, blocking edits when the fleet forbids
 * registration in the app, and confirming when the backend has no vehicle. The helpers share the
 * tela field, so abrirComVeiculo or a direct assignment to tela must run before texto or digitar.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.ContaTesteBase;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.util.Util;

/** J04: confirmar o veiculo do turno. */
public class SetTaxiTest extends ContaTesteBase {

    /**
     * The screen under test, set by abrirComVeiculo or entrar and read by texto and digitar.
     */
    private Activity tela;

    /** Loga e espera a tela mostrar o veiculo do backend e a configuracao da frota (pais da placa) chegar. */
    private void abrirComVeiculo() {
        tela = logar();
        esperar(() -> "ABC1234".equals(texto(R.id.txtPlaca)) && ConfiguracaoTaxistaSetupObj.carregar(app).getSiglaPais() != null);
    }

    private String texto(int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** Toca a linha e digita no dialogo de texto que ela abre. */
    private AlertDialog digitar(int linha, int campo, String valor) {
        // The latest dialog after the tap is the one the row opened; it is returned so a test can
        // check it stayed open after a rejected value.
        tela.findViewById(linha).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(campo)).setText(valor);
        d.findViewById(R.id.btnOK).performClick();
        return d;
    }

    @Test
    public void ajustaOVeiculoEConfirma_gravaNoBackendEAbreOMapa() {
        abrirComVeiculo();
        assertEquals("Corsa", texto(R.id.txtModelo));

        digitar(R.id.laySetPlaca, R.id.edtplaca, "XYZ9876");
        digitar(R.id.laySetModelo, R.id.edtmodelo, "Onix");
        // The year dialog uses the same edtmodelo field id as the model dialog.
        digitar(R.id.laySetAnoModelo, R.id.edtmodelo, "2020");
        tela.findViewById(R.id.laySetNumPassageiros).performClick();
        // Item index 5 is expected to reach the backend as passageiros "6".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        // A single tap is expected to switch wheelchair access on.
        tela.findViewById(R.id.laySetCadeirante).performClick();
        tela.findViewById(R.id.btnConfirmarDados).performClick();
        esperar(() -> tela.isFinishing());

        // The veiculo parameter holds the whole vehicle as a JSON string, parsed here so each
        // field can be checked.
        JsonObject veiculo = JsonParser.parseString(ServidorBackend.ultimosParametros("taxista/veiculo").get("veiculo")).getAsJsonObject();
        assertEquals("XYZ9876", veiculo.get("placa").getAsString());
        assertEquals("Onix", veiculo.get("modelo").getAsString());
        assertEquals("2020", veiculo.get("ano_modelo").getAsString());
        assertEquals("6", veiculo.get("passageiros").getAsString());
        assertTrue(veiculo.get("adaptado_cadeirante").getAsBoolean());
        assertEquals(taxistaId, ServidorBackend.ultimosParametros("taxista/veiculo").get("id"));
        assertTrue(TaxiSetupObj.carregar(app).getVeiculoConfirmado());
        // The next started activity must be the main screen, with INTENT_GOTO_MAP_SCREEN set to
        // true.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTaxistaActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra(Util.INTENT_GOTO_MAP_SCREEN, false));
    }

    @Test
    public void placaIncompleta_campoInvalidoEMantemAPlaca() {
        abrirComVeiculo();
        // "XYZ98" has only five characters; the campoInvalido message formatted with the plate
        // label must show, the dialog stays open and the old plate is kept.
        AlertDialog dialogo = digitar(R.id.laySetPlaca, R.id.edtplaca, "XYZ98");

        assertEquals(app.getString(R.string.campoInvalido, app.getString(R.string.placa)), mensagem());
        assertTrue(dialogo.isShowing());
        assertEquals("ABC1234", texto(R.id.txtPlaca));
    }

    @Test
    public void frotaNaoPermiteCadastroPeloApp_linhasNaoEditam() {
        // The flag is turned off before login, so the fleet configuration the app loads already
        // carries it; the wait below confirms it was stored.
        ServidorBackend.configurar("permiteCadastrarTaxista", false);
        abrirComVeiculo();
        esperar(() -> !ConfiguracaoTaxistaSetupObj.carregar(app).isPermite_cadastro_pelo_app());

        tela.findViewById(R.id.laySetPlaca).performClick();

        assertEquals(app.getString(R.string.naocadastrar), mensagem());
        assertFalse(tela.isFinishing());
    }

    /** O veiculo nao veio do backend (campos vazios): o taxista informa a placa e confirma. */
    @Test
    public void semVeiculoNoBackend_informaAPlacaEConfirma() {
        // The driver is registered with only name, email and phone, so the backend has no vehicle
        // for them, and the password is set separately.
        taxistaId = postar("taxista", "taxista", "{\"nome\":\"Joao da Silva\",\"email\":\"" + EMAIL + "\",\"telefone\":\"11999998888\"}")
                .getAsJsonObject("response").get("id").getAsString();
        ServidorBackend.definirSenha(EMAIL, SENHA);
        tela = entrar(EMAIL, SENHA);
        // The app must report the missing vehicle; after that, a plate alone is enough to confirm.
        esperar(() -> mostrou("Veículo não encontrado."));

        digitar(R.id.laySetPlaca, R.id.edtplaca, "XYZ9876");
        tela.findViewById(R.id.btnConfirmarDados).performClick();
        esperar(() -> tela.isFinishing());
        assertTrue(TaxiSetupObj.carregar(app).getVeiculoConfirmado());
    }
}
