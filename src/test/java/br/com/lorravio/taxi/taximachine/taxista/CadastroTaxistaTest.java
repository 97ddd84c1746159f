/*
 * Drives the taxi-driver registration wizard with Robolectric, from the login link through the
 * personal data, photo, licence, specification, payment, bank and vehicle screens. It then reads
 * what the local ServidorBackend stored and logs in with the password the backend generated. Each
 * screen hands off by starting the next activity, which abrirProxima picks up, so steps must
 * follow the order in which the app starts screens. Values typed in the wizard live in the
 * CadTaxiObj singleton, which the back-key test reads directly. Other tests cover editing an
 * existing driver, a fleet that forbids registration, and recreating the screen while the date
 * dialog is open.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.obj.telas.CadTaxiObj;
import br.com.lorravio.taxi.taximachine.util.EnderecoUtil;
import br.com.lorravio.taxi.taximachine.util.IdiomaUtil;
import br.com.lorravio.taxi.taximachine.util.Util;

/** J06: um taxista novo se cadastra pelo login e depois entra; J07: o taxista logado altera o cadastro. */
public class CadastroTaxistaTest extends CadastroTesteBase {

    /** J06: todos os passos do assistente; o backend guarda taxista, fotos e veiculo e manda a senha. */
    @Test
    public void cadastroCompleto_gravaNoBackendEVoltaAoLoginComOEmail() {
        Activity login = abrirLogin();
        login.findViewById(R.id.txtCadastrar).performClick();

        // 1. dados pessoais, data de nascimento e sexo
        Activity cad = abrirProxima();
        digitar(cad, R.id.edtNomeCompleto, "Maria Souza");
        digitar(cad, R.id.edtEmail, "maria@taxi.com");
        digitar(cad, R.id.edtTelefone, "11988887777");
        cad.findViewById(R.id.laySetDataNascimento).performClick();
        // Pending looper work is run so the picker exists before it is fetched as the latest
        // dialog.
        avancar(0);
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (1980, 4, 20) is 20 May 1980, which the backend
        // later holds as "1980-05-20".
        data.updateDate(1980, 4, 20);
        ok(data);
        // Item 1 of the sex list is what the backend record later shows as "F".
        escolher(cad, R.id.laySetSexo, 1);

        // 2. foto do rosto pela camera
        cad.findViewById(R.id.laySetFoto).performClick();
        Activity foto = abrirProxima();
        fotografar(foto);
        foto.findViewById(R.id.btnContinuar).performClick();
        avancar(0);
        // Continue brings the registration screen back as a new instance, so cad is reassigned
        // before its label is read.
        cad = abrirProxima();
        assertEquals("OK", texto(cad, R.id.txtFoto));

        // 3. autonomia: frente pela galeria (reduzida), verso pela camera
        cad.findViewById(R.id.laySetAutonomia).performClick();
        Activity aut = abrirProxima();
        // A 2000x1600 PNG goes in, and the stored front is expected to come back 1000 wide, which
        // is the reduction the width check below verifies.
        escolherDaGaleria(aut, 2000, 1600);
        // Selecting the back side before the second capture makes the camera image fill the back
        // of the licence rather than the front.
        aut.findViewById(R.id.rbVerso).performClick();
        fotografar(aut);
        aut.findViewById(R.id.btnContinuar).performClick();
        avancar(0);
        cad = abrirProxima();
        assertEquals("OK", texto(cad, R.id.txtAutonomia));
        assertEquals(1000, Util.getBitmapFromBlob(CadTaxiObj.getInstance().getAutonomiaFrente()).getWidth());
        cad.findViewById(R.id.btnContinueHeader).performClick();

        // 4. especificacoes: idiomas do backend, aceita credito, transporta animais
        Activity esp = abrirProxima();
        // The language list comes from the backend, so the row is tapped only once IdiomaUtil
        // holds data; items 0 and 1 show as "Inglês, Espanhol".
        esperar(() -> IdiomaUtil.getInstance().getData() != null);
        esp.findViewById(R.id.layCadIdiomas).performClick();
        clicarItens(0, 1);
        assertEquals("Inglês, Espanhol", texto(esp, R.id.txtIdiomas));
        // Each of these two rows is a single-tap toggle; the credit-card flag is later asserted
        // true in the backend record.
        esp.findViewById(R.id.layCadCartaoCredito).performClick();
        esp.findViewById(R.id.layCadTranspAnimais).performClick();
        digitar(esp, R.id.edtMensagem, "Carro novo");
        esp.findViewById(R.id.btnContinueHeader).performClick();

        // 5. pagamento: endereco, UF e cidade, boleto
        Activity pag = abrirProxima();
        digitar(pag, R.id.edtCPF, "12345678909");
        digitar(pag, R.id.edtEndereco, "Rua A, 10");
        digitar(pag, R.id.edtBairro, "Icaraí");
        digitar(pag, R.id.edtCep, "24220000");
        escolherTexto(pag, R.id.layCadUF, "RJ - Rio de Janeiro");
        // Cities are fetched after RJ is picked, so the city list is opened only once EnderecoUtil
        // returns them.
        esperar(() -> EnderecoUtil.getCidadesFromUF("RJ") != null);
        escolherTexto(pag, R.id.txtCidade, "Niterói");
        // Choosing bank slip is what the backend records as forma_pagamento "B".
        pag.findViewById(R.id.layCadBoleto).performClick();

        // 6. conta bancaria, de volta ao pagamento
        pag.findViewById(R.id.layCadCartaoCredito).performClick();
        Activity banco = abrirProxima();
        digitar(banco, R.id.edtDBBanco, "341");
        digitar(banco, R.id.edtDBAgencia, "1234");
        digitar(banco, R.id.edtDBConta, "56789-0");
        digitar(banco, R.id.edtDBNome, "Maria Souza");
        digitar(banco, R.id.edtDBCPF, "12345678909");
        banco.findViewById(R.id.btnBackHeader).performClick();
        // The bank screen's back button returns to a fresh payment screen, which must still show
        // the state and city chosen before.
        pag = abrirProxima();
        // The label holds only the code "RJ", although the list item read "RJ - Rio de Janeiro".
        assertEquals("RJ", texto(pag, R.id.txtCadUF));
        assertEquals("Niterói", texto(pag, R.id.txtCidade));
        pag.findViewById(R.id.btnContinueHeader).performClick();

        // 7. veiculo e confirmacao
        Activity auto = abrirProxima();
        // The plate is typed without a dash; the backend ends up with "MAR-2024".
        preencherDialogo(auto, R.id.laySetPlaca, R.id.edtplaca, "MAR2024");
        preencherDialogo(auto, R.id.laySetModelo, R.id.edtmodelo, "Corolla");
        // The year dialog uses the same field id, edtmodelo, as the model dialog.
        preencherDialogo(auto, R.id.laySetAnoModelo, R.id.edtmodelo, "2020");
        // "Titular" is stored as vinculo "T".
        escolherTexto(auto, R.id.laySetVinculo, "Titular");
        auto.findViewById(R.id.laySetCadeirante).performClick();
        digitar(auto, R.id.edtNumeroCnh, "99887766");
        auto.findViewById(R.id.btnConfirmarDados).performClick();

        // Registration is considered finished once an alert with the senhacadastro message is up;
        // the backend is only queried after that.
        esperar(() -> dialogo() != null && app.getString(R.string.senhacadastro).equals(mensagem()));
        JsonObject t = ServidorBackend.taxista("maria@taxi.com");
        assertEquals("Maria Souza", t.get("nome").getAsString());
        assertEquals("F", t.get("sexo").getAsString());
        assertEquals("1980-05-20", t.get("data_nascimento").getAsString());
        assertEquals("Niterói", t.getAsJsonObject("cidade").get("nome_cidade").getAsString());
        assertEquals("RJ", t.getAsJsonObject("cidade").getAsJsonObject("uf").get("sigla").getAsString());
        assertEquals(2, t.getAsJsonArray("idiomas").size());
        assertEquals("B", t.get("forma_pagamento").getAsString());
        assertEquals("T", t.get("vinculo").getAsString());
        assertEquals("341", t.get("numero_banco").getAsString());
        assertEquals("99887766", t.get("numero_cnh").getAsString());
        assertTrue(t.get("aceita_cartao_credito").getAsBoolean());
        // Only the presence of each photo id is checked, not its value.
        for (String k : new String[]{"foto_rosto_id", "foto_autonomia_frente_id", "foto_autonomia_verso_id"}) {
            assertTrue(k, t.has(k));
        }
        JsonObject v = t.getAsJsonObject("veiculo");
        assertEquals("MAR-2024", v.get("placa").getAsString());
        assertEquals("Corolla", v.get("modelo").getAsString());
        assertEquals("2020", v.get("ano_modelo").getAsString());
        assertTrue(v.get("adaptado_cadeirante").getAsBoolean());

        // de volta ao login com o e-mail sugerido; a senha enviada pelo backend entra
        ok(dialogo());
        login = abrirProxima();
        assertTrue(login instanceof LoginTaxistaActivity);
        AutoCompleteTextView edtLogin = login.findViewById(R.id.edtLogin);
        assertEquals("maria@taxi.com", edtLogin.getText().toString());
        assertEquals("maria@taxi.com", edtLogin.getAdapter().getItem(0));
        // The password was generated by the backend and is read back through
        // ServidorBackend.senha.
        digitar(login, R.id.edtSenha, ServidorBackend.senha("maria@taxi.com"));
        login.findViewById(R.id.btnEntrar).performClick();
        // login was reassigned, so it is copied to a final local that the lambda can capture.
        final Activity l = login;
        // Login finishes itself on success; only after that is the vehicle setup screen expected.
        esperar(() -> l.isFinishing());
        assertTrue(abrirProxima() instanceof SetTaxiActivity);
    }

    /** J07: o taxista logado abre o cadastro pela configuracao, ve o que o backend tem, muda o nome e salva. */
    @Test
    public void alterarCadastro_preencheComOBackendESalvaAMudanca() {
        // The face photo is 60 pixels wide so that the photo screen can later be shown to display
        // the stored image, not a new one.
        String rosto = enviarFoto(jpeg(60, 80));
        // The driver is posted straight to the backend with city id 1902 and language id 2; the
        // wizard later shows these as Niterói/RJ and Espanhol.
        String id = postar("taxista", "taxista", "{\"nome\":\"Joao da Silva\",\"email\":\"joao@taxi.com\",\"telefone\":\"11999998888\","
                + "\"sexo\":\"M\",\"cidade\":{\"id\":\"1902\"},\"idiomas\":[{\"id\":\"2\"}],\"foto_rosto_id\":" + rosto + ","
                + "\"foto_autonomia_frente_id\":" + enviarFoto(jpeg(80, 60)) + ",\"foto_autonomia_verso_id\":" + enviarFoto(jpeg(80, 60)) + "}")
                .getAsJsonObject("response").get("id").getAsString();
        postar("taxista/veiculo", "id", id, "veiculo", "{\"placa\":\"ABC-1234\",\"modelo\":\"Corsa\",\"ano_modelo\":\"2012\",\"passageiros\":\"4\"}");
        ServidorBackend.definirSenha("joao@taxi.com", "123456");
        entrar("joao@taxi.com", "123456");
        // Login fills TaxiSetupObj asynchronously; the settings screen is opened only after the
        // plate has arrived.
        esperar(() -> TaxiSetupObj.carregar(app).getPlaca() != null);

        Activity conf = abrir(new Intent(app, ConfiguracaoTaxistaActivity.class));
        conf.findViewById(R.id.layCadastro).performClick();
        esperar(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity cad = abrirProxima();
        assertTrue(cad instanceof CadastroTaxistaActivity);
        assertEquals("Joao da Silva", texto(cad, R.id.edtNomeCompleto));
        assertEquals("Masculino", texto(cad, R.id.txtSexo));
        // When editing an existing driver, the e-mail can no longer be changed.
        assertFalse(cad.findViewById(R.id.edtEmail).isEnabled());
        digitar(cad, R.id.edtNomeCompleto, "Joao Pereira");

        // a foto guardada vem do backend
        cad.findViewById(R.id.laySetFoto).performClick();
        Activity foto = abrirProxima();
        // Continue becomes visible only after the stored photo has loaded; its width of 60 matches
        // the uploaded JPEG.
        esperar(() -> foto.findViewById(R.id.btnContinuar).getVisibility() == View.VISIBLE);
        assertEquals(60, ((BitmapDrawable) ((ImageView) foto.findViewById(R.id.imgFoto)).getDrawable()).getBitmap().getWidth());
        foto.findViewById(R.id.btnContinuar).performClick();
        avancar(0);
        cad = abrirProxima();
        // Nothing more is changed on the later screens; each assertion checks a value loaded from
        // the backend.
        cad.findViewById(R.id.btnContinueHeader).performClick();

        Activity esp = abrirProxima();
        assertEquals("Espanhol", texto(esp, R.id.txtIdiomas));
        esp.findViewById(R.id.btnContinueHeader).performClick();
        Activity pag = abrirProxima();
        assertEquals("RJ", texto(pag, R.id.txtCadUF));
        assertEquals("Niterói", texto(pag, R.id.txtCidade));
        pag.findViewById(R.id.btnContinueHeader).performClick();
        Activity auto = abrirProxima();
        assertEquals("ABC-1234", texto(auto, R.id.txtPlaca));
        auto.findViewById(R.id.btnConfirmarDados).performClick();

        esperar(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Saving an edit goes to the main screen rather than back to login.
        assertEquals(MainTaxistaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        JsonObject t = ServidorBackend.taxista(id);
        assertEquals("Joao Pereira", t.get("nome").getAsString());
        assertEquals("joao@taxi.com", t.get("email").getAsString());
        // The untouched face photo keeps the id it was uploaded with.
        assertEquals(rosto, t.get("foto_rosto_id").getAsString());
        assertEquals("1902", t.getAsJsonObject("cidade").get("id").getAsString());
        assertEquals("2", t.getAsJsonArray("idiomas").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals("Corsa", t.getAsJsonObject("veiculo").get("modelo").getAsString());
    }

    /** Bandeira que nao permite cadastro pelo app: o login recusa o cadastro e o assistente nao deixa alterar. */
    @Test
    public void cadastroNaoPermitido_avisaNaocadastrar() {
        // The flag is switched off before login opens, so the launcher flow loads the fleet
        // configuration with it.
        ServidorBackend.configurar("permiteCadastrarTaxista", false);
        Activity login = abrirLogin();
        login.findViewById(R.id.txtCadastrar).performClick();
        assertEquals(app.getString(R.string.naocadastrar), mensagem());
        assertNull(shadowOf(app).getNextStartedActivity());

        Activity cad = abrir(new Intent(app, CadastroTaxistaActivity.class));
        assertFalse(cad.findViewById(R.id.edtNomeCompleto).isEnabled());
        // Resetting the shadow alert list drops the earlier alert, so the message read next must
        // come from tapping the sex row.
        ShadowAlertDialog.reset();
        cad.findViewById(R.id.laySetSexo).performClick();
        assertEquals(app.getString(R.string.naocadastrar), mensagem());
    }

    /** A tecla Voltar grava o que foi digitado, como o Voltar do cabecalho. */
    @Test
    public void teclaVoltar_gravaOQueFoiDigitado() {
        // This covers the hardware back key on both the specification and payment screens.
        Activity esp = abrir(new Intent(app, CadEspecificacaoTaxistaActivity.class));
        digitar(esp, R.id.edtMensagem, "Carro novo");
        teclaVoltar(esp);
        assertEquals("Carro novo", CadTaxiObj.getInstance().getMensagem());

        Activity pag = abrir(new Intent(app, CadPagamentoTaxistaActivity.class));
        digitar(pag, R.id.edtCPF, "12345678909");
        teclaVoltar(pag);
        assertEquals("12345678909", CadTaxiObj.getInstance().getCpf());
    }

    /**
     * Activity begins tracking back on the down event and acts on the up event, so both are
     * dispatched.
     */
    private static void teclaVoltar(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Girar o aparelho com o dialogo da data aberto: a tela e o dialogo voltam e a data escolhida aparece. */
    @Test
    public void girarComADataAberta_recriaODialogo() {
        // An ActivityController is used instead of abrir so that this same activity can be
        // recreated, as on rotation.
        ActivityController<CadastroTaxistaActivity> c = Robolectric.buildActivity(CadastroTaxistaActivity.class).setup();
        c.get().findViewById(R.id.laySetDataNascimento).performClick();
        avancar(0);
        // After recreation, the picker fetched next must be the restored one, and picking in it
        // must update the new instance's label.
        c.recreate();
        avancar(0);

        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        data.updateDate(1980, 4, 20);
        ok(data);
        // Only the year is checked, because the label's date format is set by the app.
        assertTrue(texto(c.get(), R.id.txtDataNascimento).contains("1980"));
    }
}
