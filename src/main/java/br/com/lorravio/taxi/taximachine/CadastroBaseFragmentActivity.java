package br.com.lorravio.taxi.taximachine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import br.com.lorravio.taxi.taximachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.lorravio.taxi.taximachine.obj.shared.ConnectivityObj;

/**
 * Base for signup screens. It has the same no-network header as BaseFragmentActivity, but no login
 * check, receivers or GPS header. Every resume resets loggedOut to false.
 */
public abstract class CadastroBaseFragmentActivity extends FragmentActivity implements INetworkStatusChangeReceiver
{
    protected ConnectivityObj connObj; // centraliza todas as informacoes de conectividade em um unico objeto
    private View layNoNet;    // Referencia para vista que carrega o layout representativo com o registro dos status de rede

    protected boolean loggedOut = false;
    protected boolean isPaused = false;
    protected Handler h = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Replaced on every start. removeCallbacks on the new handler does not remove runnables
        // posted through an older one.
        h = new Handler(Looper.getMainLooper());   // inicializar a classe h
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        isPaused = false;
        loggedOut = false;

        // Inicializacao do objeto que centraliza todas as informacoes relativas a conectividade de rede do device para este
        // objeto activity
        connObj = ConnectivityObj.getInstance(this, true);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        isPaused = true;
    }

	/**
	 * connected true hides incHeaderNoNet. A null value throws on unboxing and is ignored by the
	 * catch.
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
}
