/*
 * Checks the back button of the bank account screen. With only bank and branch filled, it must
 * show the required-or-empty alert, start no activity and leave the bank in CadTaxiObj null. Once
 * both fields are cleared, the same button moves on to the payment screen.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.telas.CadTaxiObj;

/** J06 passo 6: a conta bancaria vai inteira ou vazia; pela metade, o Voltar avisa e fica. */
public class CadCartaoCreditoTaxistaTest extends CadastroTesteBase {

    @Test
    public void contaPelaMetade_avisaEFica_vazia_volta() {
        Activity banco = abrir(new Intent(app, CadCartaoCreditoTaxistaActivity.class));
        digitar(banco, R.id.edtDBBanco, "341");
        digitar(banco, R.id.edtDBAgencia, "1234");
        banco.findViewById(R.id.btnBackHeader).performClick();

        assertEquals(app.getString(R.string.camposObrigatoriosOuVazios), mensagem());
        // getNextStartedActivity consumes the queued intent, so null means the back tap launched
        // nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(CadTaxiObj.getInstance().getBanco());

        // Clearing the two typed fields leaves every bank field empty, which the rule accepts.
        digitar(banco, R.id.edtDBBanco, "");
        digitar(banco, R.id.edtDBAgencia, "");
        banco.findViewById(R.id.btnBackHeader).performClick();
        assertTrue(abrirProxima() instanceof CadPagamentoTaxistaActivity);
    }
}
