/*
 * Base for an Android service whose work runs on one background thread. onCreate and
 * onStartCommand both start that thread, but only when none is alive, and onDestroy sets stop and
 * interrupts it.
 */
package br.com.lorravio.taxi.taximachine.obj.GCM;

import android.app.Service;
import android.content.Intent;

import br.com.lorravio.taxi.taximachine.obj.GCM.Polling.FactoryPollingService;
import br.com.lorravio.taxi.taximachine.obj.GCM.Polling.ServiceExecutor;
import br.com.lorravio.taxi.taximachine.util.Util;

public abstract class PollingService extends Service implements Runnable
{
	public static final int	TIME_SLICE	= 1000;

	protected boolean		stop		= false;
	protected Thread		t			= null;

	/**
	 * Filled by popularServicos. The call*Now methods reach entries by position: 0
	 * CorridasDisponiveis, 1 Posicao, 2 DetalhesCorrida, 3 Status. They fail if the array was
	 * never filled.
	 */
	protected ServiceExecutor[]	serviceArray	= null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		startService();
	}

	public int onStartCommand(Intent intent, int flags, int startId)
	{
		startService();
		// START_STICKY asks Android to recreate the service after it is killed.
		return START_STICKY;
	}

	protected ServiceExecutor[] popularServicos()
	{
		serviceArray = new ServiceExecutor[4];

		FactoryPollingService factory = FactoryPollingService.getInstance();
		serviceArray[0] = factory.getServiceCorridasDisponiveis(this);
		serviceArray[1] = factory.getServicePosicao(this);
		serviceArray[2] = factory.getServiceDetalhesCorrida(this);
		serviceArray[3] = factory.getServiceStatus(this);
		return serviceArray;
	}

	public void callServiceStatusNow()
	{
		serviceArray[3].setHitted();
	}

	/**
	 * Flags entries 0 and 2 through setHitted.
	 */
	public void callServiceSolicitacaoNow()
	{
		serviceArray[0].setHitted();
		serviceArray[2].setHitted();
	}

	public void callServicePosicaoNow()
	{
		serviceArray[1].setHitted();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		stop = true;
		if (t != null && t.isAlive())
		{
			t.interrupt();
		}
		Util.dlog("---- SERVICO " + this.getClass().getName() + "  DESTRUIDO-----");
	}

	public void startService()
	{
		if (t == null || !t.isAlive())
		{
			t = new Thread(this);
			t.start();
			Util.dlog("---- SERVICO " + this.getClass().getName() + "  INICIADO #######");
		}
	}
}
