package br.com.lorravio.taxi.taximachine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Base dos testes de inicio, login e conta (issue 4): taxista logado pela tela de login e os dialogos do app. */
public abstract class ContaTesteBase extends TesteBase {

    /**
     * Login and password the backend accepts, because logar registers them with cadastrarTaxista
     * before signing in.
     */
    protected static final String EMAIL = "joao@taxi.com";
    protected static final String SENHA = "123456";

    protected String taxistaId;

    /** Cadastra o taxista no backend e entra pelo login do app; devolve a SetTaxiActivity. */
    protected Activity logar() {
        taxistaId = cadastrarTaxista(EMAIL, SENHA);
        return entrar(EMAIL, SENHA);
    }

    /** Mensagem do ultimo dialogo aberto (null se nenhum). */
    protected static String mensagem() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a dialog with no message into the text "null", not null; null comes
        // back only when no dialog was opened.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Se algum dialogo com esta mensagem foi mostrado (as barras de progresso dos servicos tambem sao dialogos). */
    protected static boolean mostrou(String texto) {
        // Every dialog shown in the test is checked, so a progress dialog opened later cannot hide
        // an earlier alert.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && texto.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    /** Toca OK no ultimo dialogo. */
    protected static void ok() {
        // Fails with NullPointerException if no alert was opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
