/*
 * Base for the logged-in driver screens. It keeps receivers for forced logout, active-driver
 * refresh and GPS provider changes registered only between onResume and onPause. Each resume
 * reloads TaxiSetupObj, and if the saved state says the driver is not logged in, the app exits
 * through MessageController and the activity finishes. Otherwise it sets up connectivity, the flag
 * settings and sounds, checks for mock locations and updates the no-GPS header. The loaded
 * taxiObj, the MessageController and the main-thread handler are shared by the logout paths, which
 * must run after a successful resume.
 */
package br.com.lorravio.taxi.taximachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import br.com.lorravio.taxi.taximachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.lorravio.taxi.taximachine.obj.GCM.MessageController;
import br.com.lorravio.taxi.taximachine.obj.json.LogoutTaxistaObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConnectivityObj;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.servico.LogoutTaxistaService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.taxista.MainTaxistaActivity;
import br.com.lorravio.taxi.taximachine.util.ConfiguracaoTaxistaUtil;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;
import br.com.lorravio.taxi.taximachine.util.Util;
import br.com.lorravio.taxi.taximachine.util.location.LocationGooglePlayRetriever;

import java.io.Serializable;

public abstract class BaseFragmentActivity extends FragmentActivity implements INetworkStatusChangeReceiver
{
    protected ConnectivityObj connObj; // centraliza todas as informacoes de conectividade em um unico objeto
    private View layNoNet, layNoGps;    // Referencia para vista que carrega o layout representativo com o registro dos status de rede e GPS

    protected MessageController mc;
    /**
     * Reloaded from saved state on every onResume, and updated and saved again by both logout
     * paths.
     */
    protected TaxiSetupObj taxiObj = null;
    /**
     * True when the saved setup reports the driver as not logged in; in that case onResume skips
     * all the remaining setup.
     */
    protected boolean loggedOut = false;
    protected boolean isPaused = false;
    protected Handler handler = null;

    /**
     * Static, so these filters are built once on the first resume of any subclass and then reused
     * by every later instance.
     */
    private static IntentFilter taxistasAtivosFilter = null;
    private static IntentFilter forceLogoutFilter = null;
    private static IntentFilter providersChangedFilter = null;

    protected LogoutTaxistaService logoutService;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Created before super.onCreate so the handler exists for any code run during creation. It
        // binds to the looper of the calling thread, which is the main thread for lifecycle
        // callbacks.
        handler = new Handler();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Only runs when onCreate did not already create the handler, so an existing handler is
        // never replaced.
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());	// inicializar a classe handler
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        isPaused = false;
        if (forceLogoutFilter == null)
        {
            forceLogoutFilter = new IntentFilter(Util.FORCE_LOGOUT_BROADCAST_ACTION);
        }
        if (taxistasAtivosFilter == null)
        {
            taxistasAtivosFilter = new IntentFilter(Util.TAXISTAS_ATIVOS_BROADCAST_ACTION);
        }
        if (providersChangedFilter == null)
        {
            providersChangedFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        // These registrations are repeated on every resume, so onPause has to undo each one or
        // receivers would pile up.
        LocalBroadcastManager.getInstance(this).registerReceiver(mForcedLogoutReceiver, forceLogoutFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(mTaxistasAtivosReceiver, taxistasAtivosFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(mGPSReceiver, providersChangedFilter);
        // The same receiver is registered twice: locally and with the system context. onPause
        // removes both registrations.
        registerReceiver(mGPSReceiver, providersChangedFilter); // a mudanca de provider vem do sistema

        mc = MessageController.getInstance(this);
        taxiObj = TaxiSetupObj.carregar(this);
        // A driver marked as logged out, for example by a forced logout saved earlier, leaves the
        // app here instead of getting the screen.
        loggedOut = !taxiObj.getLogado();
        if (loggedOut)
        {
            // Marked as paused before leaving. The receivers registered above are still removed in
            // the onPause that follows finish().
            isPaused = true;
            mc.sairApp();
            finish();
        }
        else
        {
            // Inicializacao do objeto que centraliza todas as informacoes relativas a conectividade de rede do device para este
            // objeto activity
            connObj = ConnectivityObj.getInstance(this, true);
            ConfiguracaoTaxistaUtil.getConfiguracoesBandeira(this);
            ManagerUtil.prepareFXSound(this);

            // The boolean result is not used here. When a mock location is detected, the warning
            // dialog itself ends the process.
            verificarFakeGPS();
            refreshHeaderNoGPS();
        }
    }

    /**
     * Shows the no-GPS header when GPS is off and hides it when GPS is on. It is called on resume
     * and on each provider-change broadcast.
     */
    private void refreshHeaderNoGPS() {
        boolean gpsEnabled = LocationGooglePlayRetriever.getInstance(this).isGPSEnabled(this);
        try {
            // Looked up on every call because each subclass layout may or may not include the
            // header. A null result means there is nothing to update.
            layNoGps = this.findViewById(R.id.incHeaderNoGPS);
            if (layNoGps != null) {
                if (gpsEnabled) {
                    layNoGps.setVisibility(View.GONE);
                } else {
                    layNoGps.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Set before the receivers are removed, so subclasses can tell that the screen is no
        // longer in the foreground.
        isPaused = true;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mForcedLogoutReceiver); // nao esta mais escutando
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTaxistasAtivosReceiver); // nao esta mais escutando
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGPSReceiver); // nao esta mais escutando
        unregisterReceiver(mGPSReceiver); // nem o broadcast do sistema
    }


    // broadcast receiver para receber o local intent, encapsulado na superclasse
    private BroadcastReceiver mForcedLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any non-null intent triggers the logout; the "message" extra can be null and is
            // passed to the dialog unchanged.
            if (intent != null)
            {
                // Ok, recebeu o aviso para forçar o logout do taxista
                final String message = intent.getStringExtra("message");
                Util.dlog("Local Broadcast recebido para forçar logout");
                realizarLogoutForcado(message);
            }
        }
    };

    /**
     * Empty hook. Subclasses override it to react to the active-drivers broadcast, which only
     * arrives while the activity is resumed.
     */
    protected void atualizarTaxistasAtivos() {
    }

    // broadcast receiver para receber o local intent, encapsulado na superclasse
    private BroadcastReceiver mTaxistasAtivosReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null)
            {
                // Ok, recebeu o aviso para atualizar os taxistas ativos
                Util.dlog("Local Broadcast recebido para atualizar taxistas ativos");
                atualizarTaxistasAtivos();
            }
        }
    };

    private BroadcastReceiver mGPSReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null)
            {
                // Despite its name, this holds the intent action, not a provider name.
                String provider = intent.getAction();

                if (provider != null &&
                        provider.equals(LocationManager.PROVIDERS_CHANGED_ACTION))
                {
                    refreshHeaderNoGPS();
                }

            }
        }
    };

    /**
     * Runs the forced logout in a fixed order: first save the logged-out state, then stop the
     * services and clear the notifications, then tell the driver, and only after the driver
     * dismisses the dialog call logoutTaxista.
     */
    private void realizarLogoutForcado(String message)
    {
        // Saved before the dialog appears, so a later onResume already sees the driver as logged
        // out and leaves the app even if the dialog is never answered.
        taxiObj.setLogado(false);
        taxiObj.salvar(this);

        mc.pararServicos();

        ManagerUtil.cancelAllNotification(this);

        Util.showMessageAviso(BaseFragmentActivity.this, message, new ICallback() {

            public void callback(String sMsgErro, Serializable obj) {
                handler.post(new Runnable() {// para fazer no ui thread

                    @Override
                    public void run() {
                        logoutTaxista();
                    }
                });
            }

        });
    }

    /**
     * Finishes this screen, then opens MainTaxistaActivity with CLEAR_TOP. The map-screen extra is
     * true unless the caller already was MainTaxistaActivity, and the static recontextualizacao
     * flag is set before the start.
     */
    protected void recontextualizarApp()
    {
        finish();
        handler.post(new Runnable() {

            @Override
            public void run() {
                boolean estavaEmTaxistaActivity = BaseFragmentActivity.this instanceof MainTaxistaActivity;

                Intent it = new Intent(BaseFragmentActivity.this, MainTaxistaActivity.class);
                it.putExtra(Util.INTENT_GOTO_MAP_SCREEN, !estavaEmTaxistaActivity);
                MainTaxistaActivity.recontextualizacao = true;
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
            }
        });
    }

    /**
     * Saves the logged-out state, sends a logout request with the GCM registration ID, login and
     * driver ID, then schedules the app exit.
     */
    protected void logoutTaxista()
    {
        // Marcar que ele não está mais logado
        taxiObj.setLogado(false);
        taxiObj.salvar(this);

        logoutService = new LogoutTaxistaService(BaseFragmentActivity.this, null);
        ConfiguracaoObj confObj = ConfiguracaoObj.carregar(this);
        LogoutTaxistaObj obj = new LogoutTaxistaObj();
        // Reads the registration ID from ConfiguracaoObj, which ChooseActivity fills during GCM
        // registration.
        obj.setUser_id(confObj.getRegistroServidor().getRegistrationID());
        obj.setLogin(taxiObj.getLogin());
        obj.setId(taxiObj.getTaxistaID());
        logoutService.enviar(obj);

        // The exit and slide-out animation run 2000 ms after enviar returns.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MessageController.getInstance(BaseFragmentActivity.this).sairApp();
                overridePendingTransition(R.anim.anim_slide_right,
                        R.anim.anim_slide_exit_right);
            }
        }, 2000L);
    }

	/**
	 * Shows the no-network header when connected is false and hides it otherwise. When a layout
	 * lacks the header, the call does nothing.
	 */
	@Override
	public void networkStatusChangeCallback(Boolean connected)
	{
        try {
	        layNoNet = this.findViewById(R.id.incHeaderNoNet);
    	    if (layNoNet != null) {
        	if (connected) {
	            layNoNet.setVisibility(View.GONE);
    	        } else {
        	        layNoNet.setVisibility(View.VISIBLE);
	            }
	        }
	    } catch (Exception e) {
	        // ignore
	    }
    }

    /**
     * Returns true when fake GPS is allowed by configuration, or when it is not allowed and no
     * mock location is on. It returns false only after starting the warning for an active mock
     * location.
     */
    private boolean verificarFakeGPS()
    {
        boolean ehPermitidoFakeGPS = Util.getPermiteFakeGPS(BaseFragmentActivity.this);
        boolean retornoPermissaoFakeGPS;
        // Verifica se o dispositivo está rodando com permissão de obter coordenadas de GPS através de Fake
        if (!ehPermitidoFakeGPS) {
            // Reused to hold the mock-location state, so from this line on it no longer means
            // "allowed".
            ehPermitidoFakeGPS = ManagerUtil.isMockLocationOn(BaseFragmentActivity.this);
            if (ehPermitidoFakeGPS) {
                retornoPermissaoFakeGPS = false;
                Util.showMessageAviso(BaseFragmentActivity.this, R.string.msgFakeGPS, new ICallback() {
                    @Override
                    public void callback(String sMsgErro, Serializable obj) {
                        startActivity(new Intent(
                                android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                        // Ends the whole process right after opening developer settings, so the
                        // app cannot keep running with a mock location.
                        System.exit(0);
                    }

                });
            }
            else {
                retornoPermissaoFakeGPS = true;
            }
        }
        else {
            retornoPermissaoFakeGPS = true;
        }
        return retornoPermissaoFakeGPS;
    }
}
