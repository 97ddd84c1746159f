package br.com.lorravio.taxi.taximachine.taxista;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.io.ByteArrayOutputStream;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.ChooseActivity;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.TesteBase;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;

/** Base dos testes do cadastro (issue 5): o app aberto pelo launcher ate o login, e os passos do assistente. */
public abstract class CadastroTesteBase extends TesteBase {

    /** Pelo launcher (GCM, configuracao da bandeira e lista de UFs) ate a tela de login. */
    protected Activity abrirLogin() {
        Intent it = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity choose = Robolectric.buildActivity(ChooseActivity.class, it).setup().get();
        // The launcher finishes only after it has saved the brand configuration; the country code
        // marks that save.
        esperar(() -> choose.isFinishing() && ConfiguracaoTaxistaSetupObj.carregar(app).getSiglaPais() != null);
        // The launcher starts one screen before the login; it is opened and passed through.
        abrirProxima();
        return abrirProxima();
    }

    /** Uma foto ja enviada ao backend (POST multipart foto/nova, como o app faz); devolve o id. */
    protected static String enviarFoto(byte[] jpeg) {
        try {
            String fronteira = "----cadastro";
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ServidorBackend.PORTA + "/foto/nova").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + fronteira);
            try (OutputStream out = c.getOutputStream()) {
                // Multipart headers are plain ASCII, so ISO-8859-1 writes each character as one
                // byte.
                out.write(("--" + fronteira + "\r\nContent-Disposition: form-data; name=\"foto\"; filename=\"imagem.jpg\"\r\n\r\n")
                        .getBytes(StandardCharsets.ISO_8859_1));
                out.write(jpeg);
                // The closing delimiter adds "--" after the boundary to end the body.
                out.write(("\r\n--" + fronteira + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                        .getAsJsonObject("response").get("id").getAsString();
            }
        } catch (Exception e) {
            // Checked exceptions are wrapped so that a failed upload fails the test.
            throw new RuntimeException(e);
        }
    }

    protected static byte[] jpeg(int largura, int altura) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        imagem(largura, altura).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    protected static void digitar(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    protected static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static AlertDialog dialogo() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String mensagem() {
        return shadowOf(dialogo()).getMessage().toString();
    }

    /** Toca a linha que abre a lista e escolhe o item. */
    protected void escolher(Activity a, int linha, int item) {
        a.findViewById(linha).performClick();
        shadowOf(dialogo()).clickOnItem(item);
    }

    /** Toca a linha que abre a lista e escolhe o item com o texto dado. */
    protected void escolherTexto(Activity a, int linha, String texto) {
        a.findViewById(linha).performClick();
        // Items are matched by String.valueOf, so an adapter holding any type matches its shown
        // text.
        ListAdapter itens = dialogo().getListView().getAdapter();
        for (int i = 0; i < itens.getCount(); i++) {
            if (texto.equals(String.valueOf(itens.getItem(i)))) {
                shadowOf(dialogo()).clickOnItem(i);
                return;
            }
        }
        // An absent item fails here, rather than silently choosing nothing.
        throw new AssertionError("item ausente: " + texto);
    }

    /** Marca os itens da lista de multipla escolha aberta e confirma. */
    protected void clicarItens(int... itens) {
        for (int i : itens) {
            shadowOf(dialogo()).clickOnItem(i);
        }
        // A multiple-choice list only applies the marked items when confirmed.
        ok(dialogo());
    }

    /** Toca o botao positivo do dialogo (o clique chega pelo looper). */
    protected void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click handler runs through the looper, so it is advanced before anything is checked.
        avancar(0);
    }

    /** Toca a linha que abre o dialogo de texto (placa, modelo, ano), digita e confirma. */
    protected void preencherDialogo(Activity a, int linha, int campo, String valor) {
        a.findViewById(linha).performClick();
        Dialog d = dialogo();
        ((EditText) d.findViewById(campo)).setText(valor);
        // These text dialogs confirm with their own btnOK, not with the AlertDialog positive
        // button.
        d.findViewById(R.id.btnOK).performClick();
    }

    protected static Bitmap imagem(int largura, int altura) {
        return Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
    }

    /** A camera devolve a miniatura no extra "data". */
    protected void fotografar(Activity tela) {
        tela.findViewById(R.id.btnTirarFoto).performClick();
        ShadowActivity s = shadowOf(tela);
        Intent pedido = s.getNextStartedActivityForResult().intent;
        assertTrue(MediaStore.ACTION_IMAGE_CAPTURE.equals(pedido.getAction()));
        // The thumbnail is 64 by 48 and goes in the "data" extra, with no file URI.
        s.receiveResult(pedido, Activity.RESULT_OK, new Intent().putExtra("data", imagem(64, 48)));
    }

    /** A galeria devolve um content Uri cujo conteudo e um PNG. */
    protected void escolherDaGaleria(Activity tela, int largura, int altura) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        imagem(largura, altura).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The width is part of the URI, so pictures of different sizes get distinct URIs.
        Uri uri = Uri.parse("content://media/external/images/media/" + largura);
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        tela.findViewById(R.id.btnEscolherFoto).performClick();
        ShadowActivity s = shadowOf(tela);
        Intent pedido = s.getNextStartedActivityForResult().intent;
        assertTrue(Intent.ACTION_PICK.equals(pedido.getAction()));
        s.receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(uri));
    }
}
