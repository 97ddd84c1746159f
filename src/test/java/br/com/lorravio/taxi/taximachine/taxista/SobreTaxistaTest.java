/*
 * Checks that the About screen shows the app version and the two latest position-send times. The
 * test logs in, writes both times into the stored position setup object and saves it before
 * opening the screen, so the activity can read them when it is created.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import br.com.lorravio.taxi.taximachine.ContaTesteBase;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;

/** J37: a tela Sobre mostra a versao e os horarios do ultimo envio de posicao. */
public class SobreTaxistaTest extends ContaTesteBase {

    @Test
    public void mostraVersaoEUltimosEnviosDePosicao() {
        logar();
        // como o envio de posicao (SE_TaxiPosicao) os registra
        UltimaPosicaoSetupObj posicao = UltimaPosicaoSetupObj.carregar(app);
        // The attempt time is 30 seconds after the last successful one, so a screen that swapped
        // the two fields would fail the assertions below.
        posicao.setUltima_tentativa("05/06/25 14:30:10");
        posicao.setUltima_tentativa_ok("05/06/25 14:29:40");
        posicao.salvarMensageriaPALogs(app);

        Activity tela = abrir(new Intent(app, SobreTaxistaActivity.class));

        assertEquals("Versão 1.0", ((TextView) tela.findViewById(R.id.txtVersao)).getText().toString());
        assertEquals("05/06/25 14:30:10", ((TextView) tela.findViewById(R.id.txtUltimaTentativa)).getText().toString());
        assertEquals("05/06/25 14:29:40", ((TextView) tela.findViewById(R.id.txtUltimaTentativaOk)).getText().toString());
    }
}
