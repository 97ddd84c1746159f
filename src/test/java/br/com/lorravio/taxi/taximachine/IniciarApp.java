package br.com.lorravio.taxi.taximachine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Comando de inicio do README (nao faz parte da suite): com o backend stand-in no ar, abre o app pelo intent do
 * launcher do manifesto, no Robolectric, e imprime cada tela alcancada com seus textos visiveis.
 */
public class IniciarApp extends TesteBase {

    @Test
    public void iniciar() throws InterruptedException {
        Intent it = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity tela = abrir(it);
        while (tela != null) {
            Intent proxima = null;
            // Up to 100 rounds of 30 ms (about 3 s) for the screen to start another one. Idling in
            // between lets HTTP replies posted to the main looper run.
            for (int i = 0; i < 100 && proxima == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                proxima = shadowOf(app).getNextStartedActivity();
                Thread.sleep(30);
            }
            System.out.println("[tela] " + tela.getClass().getSimpleName() + ": " + textos(tela.getWindow().getDecorView()));
            AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
            if (dialogo != null && dialogo.isShowing()) {
                System.out.println("[dialogo] " + shadowOf(dialogo).getMessage());
            }
            // The walk stops at the first screen that starts nothing within that window.
            tela = proxima == null ? null : abrir(proxima);
        }
    }
}
