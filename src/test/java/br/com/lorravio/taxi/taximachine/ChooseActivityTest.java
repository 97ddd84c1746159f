package br.com.lorravio.taxi.taximachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoObj;

/** J01: um inicio com registro GCM ja guardado o reaproveita; o registro so vale para a versao do app que o fez. */
public class ChooseActivityTest extends ContaTesteBase {

    private void guardarRegistro(String id, int versao) {
        ConfiguracaoObj conf = ConfiguracaoObj.carregar(app);
        conf.getRegistroServidor().setRegistrationID(id);
        conf.getRegistroServidor().setGCMRegistroServidorOk(true);
        conf.setVersion(versao);
        conf.salvar(app);
    }

    private Activity abrirLauncher() {
        Intent it = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(ChooseActivity.class, it).setup().get();
    }

    @Test
    public void segundoInicio_reusaOIdGuardadoESegueParaOSplash() {
        guardarRegistro("id-do-inicio-anterior", 1);

        Activity choose = abrirLauncher();

        assertTrue(choose.isFinishing());
        assertEquals("id-do-inicio-anterior", ConfiguracaoObj.carregar(app).getRegistroServidor().getRegistrationID());
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void idGuardadoPorOutraVersao_registraDeNovo() {
        guardarRegistro("id-da-versao-anterior", 0);

        Activity choose = abrirLauncher();
        esperar(() -> choose.isFinishing());

        ConfiguracaoObj conf = ConfiguracaoObj.carregar(app);
        assertNotEquals("id-da-versao-anterior", conf.getRegistroServidor().getRegistrationID());
        assertEquals(1, conf.getVersion());
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
