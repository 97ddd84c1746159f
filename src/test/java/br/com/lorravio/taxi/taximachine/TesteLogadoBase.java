package br.com.lorravio.taxi.taximachine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;


import org.robolectric.Robolectric;

import br.com.lorravio.taxi.taximachine.gps.GPSDataObj;
import br.com.lorravio.taxi.taximachine.obj.GCM.Polling.FactoryPollingService;
import br.com.lorravio.taxi.taximachine.obj.GCM.Polling.ServiceExecutor;
import br.com.lorravio.taxi.taximachine.obj.json.ListaConversasObj;
import br.com.lorravio.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.lorravio.taxi.taximachine.taxista.msgs.MensagensActivity;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Base dos testes de mensagens, filas e historico (issue 8): um taxista cadastrado e logado pela tela de login. */
public abstract class TesteLogadoBase extends TesteBase {

    protected String taxistaId;

    /** Cadastra o taxista no backend e entra pelo login do app (o backend passa a ve-lo logado). */
    protected String logar() {
        taxistaId = cadastrarTaxista("joao@taxi.com", "123456");
        entrar("joao@taxi.com", "123456");
        return taxistaId;
    }

    protected void gps(boolean ligado) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, ligado);
    }

    /** Um push do GCM: o sistema entrega ao GCMBroadcastReceiver, que inicia o GCMIntentService (o teste faz o papel do host). */
    protected void receberPush(String... chaveValor) {
        Intent it = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Default expiration one hour ahead. It is added first, so an expiration pair from the
        // caller overwrites it.
        it.putExtra("expiration", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3600000)));
        for (int i = 0; i < chaveValor.length; i += 2) {
            it.putExtra(chaveValor[i], chaveValor[i + 1]);
        }
        it.addCategory(app.getPackageName());
        app.sendOrderedBroadcast(it, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent servico;
        // Other started services are consumed and dropped. If none is the GCMIntentService,
        // servico becomes null and the loop fails with NullPointerException.
        do {
            servico = shadowOf(app).getNextStartedService();
        } while (!GCMIntentService.class.getName().equals(servico.getComponent().getClassName()));
        // create runs onCreate before the intent is handled.
        Robolectric.buildIntentService(GCMIntentService.class, servico).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** O passo de polling da posicao (SE_TaxiPosicao) envia o ultimo fix do aparelho ao backend; espera a resposta ser tratada. */
    protected void enviarPosicao(double lat, double lng) {
        UltimaPosicaoSetupObj.carregar(app).salvarLocalizacao(app, new GPSDataObj(lng, lat));
        ServiceExecutor passo = FactoryPollingService.getInstance().getServicePosicao(app);
        // An array, so the callback lambda can set the flag that esperar polls.
        boolean[] respondido = {false};
        passo.setCallback((erro, resposta) -> respondido[0] = true);
        passo.execute();
        esperar(() -> respondido[0]);
    }

    /** Abre o chat com a conversa como o app a recebe do ListaConversasService. */
    protected Activity abrirChat(String id, String tipo, String assunto) {
        // Values are pasted into the JSON unescaped, so id, tipo and assunto must not contain
        // quotes or backslashes.
        ListaConversasObj.Conversa c = new Gson().fromJson(
                "{\"id\":\"" + id + "\",\"tipo\":\"" + tipo + "\",\"assunto\":\"" + assunto + "\",\"nao_lidas\":\"0\"}",
                ListaConversasObj.Conversa.class);
        return abrir(new Intent(app, MensagensActivity.class).putExtra(Util.INTENT_PARAM, c));
    }

    /** Textos dos baloes visiveis do chat, de cima para baixo. */
    protected static List<String> baloes(Activity chat) {
        ViewGroup lay = (ViewGroup) chat.findViewById(R.id.layMensagens);
        List<String> r = new ArrayList<String>();
        for (int i = 0; i < lay.getChildCount(); i++) {
            View v = lay.getChildAt(i);
            TextView t = (TextView) v.findViewById(R.id.txtMensagem);
            // Rows without a txtMensagem, or not visible, are left out.
            if (t != null && v.getVisibility() == View.VISIBLE) {
                r.add(t.getText().toString());
            }
        }
        return r;
    }
}
