/*
 * Tests the payment authorization screen for a finished ride. In the first test the screen opens
 * after a voucher ride that needs a value and completion is finished. The screen must show that
 * ride's data and refuse to authorize without a code. With a code, the backend must record the
 * authorization. The other tests open the screen from Settings, once with nothing pending and once
 * with no network, and check the alert text and whether the screen closes. mensagem reads only a
 * dialog that is still showing.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.R;

/** J27: autorizacao do pagamento por ticket/voucher de uma corrida finalizada. */
public class AutorizacaoTest extends CorridaAceitaTestBase {

    private static String mensagem() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog exists or the latest one was dismissed, so a dismissed
        // earlier alert never matches a later wait.
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

    /** Pela engrenagem do mapa, Configuracoes, linha Autorizacao. */
    private Activity abrirPelaConfiguracao(MainTaxistaActivity main) {
        main.findViewById(R.id.imgConfig).performClick();
        Activity conf = abrirProxima(ConfiguracaoTaxistaActivity.class);
        conf.findViewById(R.id.layAutorizacao).performClick();
        return abrirProxima(AutorizacaoActivity.class);
    }

    @Test
    public void corridaQueRequerFinalizacao_autorizaComOCodigo() {
        // These extras make the accepted ride require a value and completion and mark it as
        // ordered by voucher.
        Activity det = aceitarCorrida("2", "requer_valor", "true", "requer_finalizacao", "true", "pedido_via_voucher", "true");
        abrirPainelDoValor(det);
        // The typed 3000 shows up below as 30,00, the last two digits being the cents.
        digitar(det.findViewById(R.id.edtValorCorrida), "3000");
        det.findViewById(R.id.layValorCorrida).findViewById(R.id.btnOK).performClick();
        // After OK the map opens first, and the authorization screen opens on top of it.
        abrirProxima(MainTaxistaActivity.class);
        Activity aut = abrirProxima(AutorizacaoActivity.class);

        TextView os = aut.findViewById(R.id.txtnumos);
        // Waits for the ride id to load, since the other fields are read after it.
        esperar(() -> os.getText().toString().equals(corridaId));
        assertEquals("30,00", ((TextView) aut.findViewById(R.id.txtvalor)).getText().toString());
        assertEquals("Rua Augusta, 100", ((TextView) aut.findViewById(R.id.txtenderecopartida)).getText().toString());
        assertEquals("Maria Souza", ((TextView) aut.findViewById(R.id.txtnomepassageiro)).getText().toString());

        aut.findViewById(R.id.btnAutorizar).performClick();
        // With the code empty, the required-fields alert appears at once.
        assertEquals("Preencha todos os campos obrigatórios.", mensagem());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // No authorization request reached the backend.
        assertNull(ServidorBackend.ultimosParametros("solicitacao/autorizar"));

        ((EditText) aut.findViewById(R.id.edtCodAutorizacao)).setText("VC-7781");
        aut.findViewById(R.id.btnAutorizar).performClick();
        esperar(() -> "Pagamento autorizado.".equals(mensagem()));
        assertTrue(ServidorBackend.corrida(corridaId).get("autorizada").getAsBoolean());
        // The backend must store the typed code as the authorization number.
        assertEquals("VC-7781", ServidorBackend.corrida(corridaId).get("numero_autorizacao").getAsString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(aut::isFinishing);
    }

    @Test
    public void nadaPendente_avisaEFecha() {
        Activity aut = abrirPelaConfiguracao(entrarNoMapa());

        esperar(() -> "Nenhuma autorização pendente.".equals(mensagem()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(aut::isFinishing);
    }

    @Test
    public void semDadosCarregados_autorizarPedeCamposObrigatorios() {
        MainTaxistaActivity main = entrarNoMapa();
        // The network is removed before the screen opens, so its ride data never loads.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity aut = abrirPelaConfiguracao(main);

        ((EditText) aut.findViewById(R.id.edtCodAutorizacao)).setText("VC-7781");
        aut.findViewById(R.id.btnAutorizar).performClick();
        // A code alone is not enough, because the loaded fields are also required.
        assertEquals("Preencha todos os campos obrigatórios.", mensagem());
        // The screen stays open, so the driver can still retry.
        assertFalse(aut.isFinishing());
    }
}
