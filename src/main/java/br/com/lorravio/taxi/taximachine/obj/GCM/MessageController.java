/*
 * Routes incoming push payloads and polling results through one shared controller. It keeps a list
 * of registered receivers, and the kinds of receiver present decide whether a payload is handed to
 * them, shown as a system notification or used to open a screen. Having no status receiver
 * registered is read as the app being in the background. It also runs the polling lifecycle:
 * iniciarServicos takes a partial wake lock, starts and binds the polling service and starts the
 * ride-finalization service, while pararServicos unbinds and stops polling, clears notifications
 * and releases the lock. The bound polling service is reachable through getPollingService only
 * after the connection callback has stored it.
 */
package br.com.lorravio.taxi.taximachine.obj.GCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import br.com.lorravio.taxi.taximachine.GCMIntentService;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.lorravio.taxi.taximachine.obj.enumerator.TipoCorridaEnum;
import br.com.lorravio.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.lorravio.taxi.taximachine.obj.json.ListaConversasObj;
import br.com.lorravio.taxi.taximachine.obj.json.ListaMensagensObj;
import br.com.lorravio.taxi.taximachine.obj.json.MensagemJson;
import br.com.lorravio.taxi.taximachine.obj.shared.PreferencesObj;
import br.com.lorravio.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.lorravio.taxi.taximachine.servico.CorridasDisponiveisService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.servico.mensageria.ListaMensagensService;
import br.com.lorravio.taxi.taximachine.taxista.CorridasActivity;
import br.com.lorravio.taxi.taximachine.taxista.LoginTaxistaActivity;
import br.com.lorravio.taxi.taximachine.taxista.MainTaxistaActivity;
import br.com.lorravio.taxi.taximachine.taxista.msgs.MensagensActivity;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageController {
	/**
	 * Stores the bound polling service in pollingService only when the binder is a
	 * ControlePollingBinder; any other binder is ignored. This callback is the only place that
	 * field is set.
	 */
	private ServiceConnection							mConnection	= new ServiceConnection()
																		{
																			public void onServiceConnected(ComponentName className, IBinder service)
																			{
																				if (service instanceof ControlPollingService.ControlePollingBinder)
																				{
																					pollingService = ((ControlPollingService.ControlePollingBinder) service).getService();
																				}

																			}

																			public void onServiceDisconnected(ComponentName className)
																			{
																			}
																		};

	/**
	 * Single instance, created lazily by getInstance and shared by push handling and polling.
	 */
	private static MessageController					instance;

	private TaxiSetupObj								taxistaObj;
	private SolicitacaoSetupObj							solObj;

	/**
	 * Registered receivers, null until the first add. The interface each one implements decides
	 * who gets a payload and whether the app counts as in the foreground.
	 */
	private ArrayList<IMessageReceiver>					clientReceiver;
	private Context										context;

	private Intent										intentPollingService;
	private Intent										intentFinalizacaoCorridasService;

	private PollingService								pollingService;

	private static final String							POWER_WAKELOCK_NAME						= "br.com.lorravio.wakeLock";

	/**
	 * Static, so one wake lock is shared; it is created on the first acquire and reused
	 * afterwards.
	 */
	private static volatile PowerManager.WakeLock		powerLockStatic						= null;

	private MessageController()
	{
		super();
	}

	/**
	 * Creates the singleton on the first call only, loading driver and request setup from that
	 * first context; later calls ignore ctx. Keeping the application context means the singleton
	 * does not hold the caller's Activity alive.
	 */
	public static MessageController getInstance(Context ctx)
	{
		if (instance == null)
		{
			instance = new MessageController();
			instance.taxistaObj = TaxiSetupObj.carregar(ctx);
			instance.solObj = SolicitacaoSetupObj.carregar(ctx);
			instance.context = ctx.getApplicationContext();
		}
		return instance;
	}

	public void addClientReceiver(IMessageReceiver cliente)
	{
		if (clientReceiver == null) clientReceiver = new ArrayList<IMessageReceiver>();

		// A repeated add of the same object is ignored, so each receiver is called at most once
		// per dispatch.
		if (!clientReceiver.contains(cliente)) clientReceiver.add(cliente);
	}

	public void removeClientReceiver(IMessageReceiver cliente)
	{
		if (clientReceiver != null)
		{
			// Removal swaps in a copy of the list, so a dispatch loop already iterating the old
			// list keeps going over it unchanged rather than failing on a concurrent change.
			clientReceiver = new ArrayList<IMessageReceiver>(clientReceiver);
			clientReceiver.remove(cliente);
		}
	}

	/**
	 * True when any registered receiver is an IStatusChangeReceiver; callers read false as the app
	 * being in the background.
	 */
	private boolean isExistStatusChangeReceiver()
	{
		if (clientReceiver != null)
		{
			for (IMessageReceiver rec : clientReceiver)
			{
				try
				{
					if (rec instanceof IStatusChangeReceiver) return true;
				}
				catch (Exception x)
				{

				}
			}
		}
		return false;
	}

	private boolean isExistChatReceiver()
	{
		if (clientReceiver != null)
		{
			for (IMessageReceiver rec : clientReceiver)
			{
				try
				{
					if (rec instanceof IChatReceiver) return true;
				}
				catch (Exception x)
				{

				}
			}
		}
		return false;
	}

	private boolean isExistPontoApoioReceiver()
	{
		if (clientReceiver != null)
		{
			for (IMessageReceiver rec : clientReceiver)
			{
				try
				{
					if (rec instanceof IPontoApoioReceiver) return true;
				}
				catch (Exception x)
				{

				}
			}
		}
		return false;
	}

	/**
	 * Logged out, a chat notification is always shown. Logged in with a chat receiver, only chat
	 * receivers get the payload. Otherwise the popup preference opens the messages screen; failing
	 * that, a push with text becomes a notification. A push without text but with a sequence
	 * number and a conversation id makes the app fetch the message from the server first.
	 */
	public void notificationMessageFromGCMArrived(Context ctx, PushPayloadObj payLoad, boolean isLogged)
	{
		PreferencesObj prefs = PreferencesObj.getInstance(ctx);
		if (!isLogged)
		{
			showChatNotification(payLoad);
		}
		else
		{
			if (isExistChatReceiver())
			{
				callClient(payLoad, true);
			}
			else
			{
				if (prefs.isPopupMessages())
				{
					bringMessageActivityToFront(payLoad);
				}
				else
				{
					if (!Util.ehVazio(payLoad.getMessage()))
					{
						showChatNotification(payLoad);
					}
					else
					{
						// Both values are needed to locate the message on the server, so an empty
						// one means nothing is shown.
						if (!Util.ehVazio(payLoad.getMensagemWAJson().sq) && !Util.ehVazio(payLoad.getConversaId()))
						{
							getShowChatNotification(payLoad);
						}
					}
				}
			}
		}

	}

	/**
	 * Asks the server for the conversation's messages with ultima set to one less than the pushed
	 * sequence; for example, sq "42" sends "41". It then shows the last message returned, with eu
	 * set to false, as a notification whose tap opens the chat. A non-numeric sq makes
	 * Integer.valueOf throw before anything is sent.
	 */
	private void getShowChatNotification(final PushPayloadObj payLoad)
	{
		ListaMensagensService listaMsgsService = new ListaMensagensService(this.context, new ICallback()
		{

			@Override
			public void callback(String msgErro, Serializable resposta)
			{
				// A null response, a failed one or an empty list shows nothing.
				if (resposta != null)
				{
					ListaMensagensObj obj = (ListaMensagensObj) resposta;
					if (obj.isSuccess() && obj.getResponse().length > 0)
					{
						MensagemJson m = obj.getResponse()[obj.getResponse().length -1];
						m.eu = false;

						PushPayloadObj pobj = new PushPayloadObj();				
						pobj.setConversaId(payLoad.getConversaId());
						pobj.setMensagemWAJson(m);
						pobj.setMessage(m.tx);
						
						showChatNotification(pobj, true);
					}
				}
			}
		});

		ListaMensagensObj obj = new ListaMensagensObj();
		obj.setConversa_id(payLoad.getConversaId());
		obj.setTaxista_id(taxistaObj.getTaxistaID());
		obj.setUltima(String.valueOf(Integer.valueOf(payLoad.getMensagemWAJson().sq) - 1));

		// No progress indicator is shown for this request.
		listaMsgsService.setShowProgress(false);
		listaMsgsService.enviar(obj);
	}

	/**
	 * Handles non-chat pushes. A support-point push saves the point, queue position and penalty
	 * text, then forwards the payload only when a support-point receiver is registered. Any other
	 * push becomes a system notification, unless it is a status change that a foreground receiver
	 * handles.
	 */
	public void notificationFromGCMArrived(Context ctx, PushPayloadObj payLoad)
	{
		if (PushObjFactory.isPontoApoioPush(payLoad))
		{
			UltimaPosicaoSetupObj objSetup = UltimaPosicaoSetupObj.carregar(ctx);

			if (payLoad.isPASaida())
			{
				// Leaving the support point blanks all three values; in both branches the penalty
				// text is cleared.
				objSetup.setPontoApoio("");
				objSetup.setPosicaoFilaPA("");
				objSetup.setTextoPunicao("");
			}
			else
			{
				objSetup.setPontoApoio(payLoad.getPontoApoio());
				objSetup.setPosicaoFilaPA(payLoad.getPosicaoFila());
				objSetup.setTextoPunicao("");
			}
			objSetup.salvarMensageriaPALogs(ctx);

			if (isExistPontoApoioReceiver())
			{
				// callClient without the chat flag reaches every receiver, not only the
				// support-point ones.
				callClient(payLoad);
			}
		}
		else
		{
			boolean segundoPlano = !isExistStatusChangeReceiver();
			String notificationMessage = getPushNotificationText(payLoad);
			String eventType = payLoad.getTipoEvento();
			if (GCMConstants.GCM_TIPO_EVENTO_SOLICITACAO_MUDANCA_STATUS.equals(eventType))
			{
				// Flags the request-related pollers through the polling service; if the service is
				// not bound yet, the exception is swallowed and the push is still processed.
				try { getPollingService().callServiceSolicitacaoNow(); } catch (Exception e) { }
				String status = payLoad.getStatus();
				// An awaiting-acceptance status never notifies here. Other statuses notify only in
				// the background, because in the foreground a status receiver gets the change
				// through polling results.
				if (!GCMConstants.GCM_STATUS_SOLICITACAO_AGUARDANDO_ACEITE.equals(status))
				{
					if (segundoPlano) showNotification(payLoad.getMessage());
				}
			}
			else
			{
				if (notificationMessage != null) showNotification(notificationMessage);
			}
		}
	}

	/**
	 * Returns the push text, or null to suppress it. A push announcing AGUARDANDO_ACEITE is
	 * suppressed when the stored request is already ACEITO or EM_ANDAMENTO; for example, stored
	 * ACEITO with that push status gives null, while any other push status gives the text. Any
	 * exception while reading the stored status also yields null.
	 */
	private String getPushNotificationText(PushPayloadObj payLoad)
	{
		String s = null;
		try
		{
			String status = solObj.getSolicitacao().getStatusSolicitacao().getStatus();
			String pushStatus = payLoad.getStatus();

			if (StatusSolicitacaoEnum.AGUARDANDO_ACEITE.getData().equals(pushStatus))
			{
				if (!StatusSolicitacaoEnum.ACEITO.getData().equals(status) && !StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(status))
				{
					s = payLoad.getMessage();
				}
			}
			else
				s = payLoad.getMessage();
		}
		catch (Exception x)
		{

		}
		return s;
	}

	/**
	 * Opens the messages screen at once on the pushed conversation. NEW_TASK is required because
	 * the start comes from the application context, and NO_HISTORY keeps the screen out of the
	 * back stack once it is left.
	 */
	private void bringMessageActivityToFront(PushPayloadObj pObj)
	{
		Util.dlog("TRAZER TELA DE MENSAGENS PRA FRENTE");
		Intent intent = new Intent(context, MensagensActivity.class);

		ListaConversasObj.Conversa conversaObj = new ListaConversasObj().new Conversa(pObj);

		intent.putExtra("br.com.lorravio.taximachine", conversaObj);
		intent.putExtra("br.com.lorravio.taximachine.message_chat_push", Boolean.TRUE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}

	public void showChatNotification(PushPayloadObj pObj)
	{
		showChatNotification(pObj, false);
	}

	/**
	 * Posts the chat text as "author: message". Every chat notification uses the id
	 * Util.NOTIF_MSG, so a new one replaces the last. Only with activeClick does a tap open the
	 * conversation; otherwise the content intent wraps an empty Intent.
	 */
	public void showChatNotification(PushPayloadObj pObj, boolean activeClick)
	{
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		String message = pObj.getMensagemWAJson().au + ": " + pObj.getMessage();
		String title = context.getResources().getString(R.string.app_name);
		PendingIntent intent = null;
		if (activeClick)
		{
			Intent notificationIntent = new Intent(context, MensagensActivity.class);
			ListaConversasObj.Conversa conversaObj = new ListaConversasObj().new Conversa(pObj);

			notificationIntent.putExtra("br.com.lorravio.taximachine", conversaObj);
			notificationIntent.putExtra("br.com.lorravio.taximachine.message_chat_push", Boolean.TRUE);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
			// extras, so a tap carries the latest conversation.
			intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		else
		{
			Intent notificationIntent = new Intent();

			intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setTicker(message)
				.setContentText(message)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				//BIG STYLE
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setWhen(System.currentTimeMillis())
				.setDefaults(android.app.Notification.DEFAULT_VIBRATE | android.app.Notification.DEFAULT_LIGHTS)
				.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sonar))
				.setAutoCancel(true).setContentIntent(intent);

		mNotificationManager.notify(Util.NOTIF_MSG, mBuilder.build());
	}

	/**
	 * Cancels any existing pending-rides notification, then posts one under the same id that opens
	 * the rides screen on the pending tab.
	 */
	public void showPendentesNotification()
	{
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotificationManager.cancel(Util.NOTIF_PEND);

		Intent notificationIntent = new Intent(context, CorridasActivity.class);
		notificationIntent.putExtra(CorridasActivity.ABA_PADRAO, TipoCorridaEnum.PENDENTES.getID());
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		int icon = R.drawable.ic_launcher;
		String title = context.getResources().getString(R.string.app_name);

		String message = context.getString(R.string.notificacao_pendencia);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setTicker(message)
				.setContentText(message)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				//BIG STYLE
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setWhen(System.currentTimeMillis())
				.setDefaults(android.app.Notification.DEFAULT_VIBRATE | android.app.Notification.DEFAULT_LIGHTS)
				.setAutoCancel(true).setContentIntent(pendingIntent);

		mNotificationManager.notify(Util.NOTIF_PEND, mBuilder.build());
	}

	public void hidePendentesNotification()
	{
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Util.NOTIF_PEND);
	}

	/**
	 * Empty text is ignored. Every notification from here shares GCMIntentService.NOTIFICATION_ID,
	 * so each replaces the last, and a tap opens the main screen in a fresh task.
	 */
	public void showNotification(String msg)
	{
		if (!Util.ehVazio(msg))
		{
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			int icon = R.drawable.ic_launcher;
			String title = context.getResources().getString(R.string.app_name);

			Intent notificationIntent = new Intent(context, MainTaxistaActivity.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
					.setSmallIcon(icon)
					.setContentTitle(title)
					.setContentText(msg)
					.setDefaults(android.app.Notification.DEFAULT_VIBRATE | android.app.Notification.DEFAULT_LIGHTS)
					.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.warning_notification))
					.setAutoCancel(true)
					.setWhen(System.currentTimeMillis())
					.setContentIntent(pendingIntent);

			mNotificationManager.notify(GCMIntentService.NOTIFICATION_ID, mBuilder.build());
		}
	}

	private void atualizarPersistenciaSolicitacao(Object bundle)
	{
		solObj.updateFromDetalhesCorrida(context, bundle);
	}

	/**
	 * Synchronized so that results arriving on different threads are handled one at a time. If the
	 * app is in the background, the driver is free and the result is a non-empty list of available
	 * rides, the list is stored and the main screen is brought up; nothing is then persisted or
	 * forwarded, and an empty list does nothing. Every other result updates the saved request and
	 * is sent to every receiver.
	 */
	private synchronized void notificarCliente(Object bundle)
	{
		//Sem receptor de status, o app está em segundo plano
		boolean segundoPlano = !isExistStatusChangeReceiver();
		if (bundle instanceof CorridasDisponiveisObj && segundoPlano && taxistaObj.isLivre())
		{
			try
			{
				CorridasDisponiveisObj obj = (CorridasDisponiveisObj) bundle;
				if (obj.getResponse() != null && obj.getResponse().getDisponiveis() != null && obj.getResponse().getDisponiveis().length != 0)
				{
					Intent intent = new Intent(context.getApplicationContext(), MainTaxistaActivity.class);
					CorridasDisponiveisService.setCorridasDisponiveis(obj);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.getApplicationContext().startActivity(intent);
				}
			}
			catch (Exception x)
			{
			}
		}
		else
		{
			atualizarPersistenciaSolicitacao(bundle);
			callClient(bundle);
		}
	}

	private void callClient(Object bundle)
	{
		callClient(bundle, false);
	}

	/**
	 * With msgReceiver true, only chat receivers are called. Each call is wrapped, so an exception
	 * in one receiver is printed and the remaining receivers still run.
	 */
	private void callClient(Object bundle, boolean msgReceiver)
	{
		if (clientReceiver != null)
		{
			for (IMessageReceiver rec : clientReceiver)
			{
				try
				{
					if (msgReceiver)
					{
						if (rec instanceof IChatReceiver) rec.notificationCallback(bundle);
					}
					else
					{
						rec.notificationCallback(bundle);
					}
				}
				catch (Exception x)
				{
					x.printStackTrace();
				}
			}
		}
	}

	public void notificationFromPollingArrived(Object bundle)
	{
		notificarCliente(bundle);
	}

	/**
	 * Null until the service connection has delivered the binder, so callers must handle null.
	 */
	public ControlPollingService getPollingService()
	{
		return pollingService != null ? (ControlPollingService) pollingService : null;
	}

	/**
	 * The service is started as well as bound, so it keeps running when unbound. The Intent is
	 * built once and reused when stopping.
	 */
	private void startPollingServices()
	{
		if (intentPollingService == null) intentPollingService = new Intent(context, ControlPollingService.class);
		context.startService(intentPollingService);
		doBindPollingServices();
	}

	/**
	 * Unbinds before stopping. Each step swallows its own errors, so calling this when nothing was
	 * started or bound does not throw.
	 */
	private void stopPollingServices()
	{
		try
		{
			doUnbindPollingServices();
		}
		catch (Exception e)
		{
		}
		try
		{
			context.stopService(intentPollingService);
		}
		catch (Exception e)
		{
		}
	}

	private void doBindPollingServices()
	{
		context.bindService(intentPollingService, mConnection, Context.BIND_AUTO_CREATE);
	}

	private void doUnbindPollingServices()
	{
		try
		{
			context.unbindService(mConnection);
		}
		catch (Exception x)
		{

		}
	}

	/**
	 * The wake lock is taken first, so the CPU stays awake while the services start.
	 */
	public void iniciarServicos()
	{
		aquireWakeLock();
		startPollingServices();
		startFinalizacaoCorridas();
	}

	private void startFinalizacaoCorridas()
	{
		if (intentFinalizacaoCorridasService == null) intentFinalizacaoCorridasService = new Intent(context, TaxiFinalizacaoCorridaAndroidService.class);
		context.startService(intentFinalizacaoCorridasService);
	}

	/**
	 * The lock is reference counted, but acquire runs only when it is not held, so at most one
	 * count is outstanding and a single release frees it.
	 */
	private void aquireWakeLock()
	{
		if (powerLockStatic == null)
		{
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

			powerLockStatic = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, POWER_WAKELOCK_NAME);
			powerLockStatic.setReferenceCounted(true);
		}
		if (!powerLockStatic.isHeld()) powerLockStatic.acquire();
	}

	public void pararServicos()
	{
		stopPollingServices();
		ManagerUtil.cancelAllNotification(context);
		releaseWakeLock();
	}

	private void releaseWakeLock()
	{
		if (powerLockStatic != null)
		{
			if (powerLockStatic != null && powerLockStatic.isHeld()) powerLockStatic.release();
		}
	}

	/**
	 * Shuts everything down and opens the login screen as the root of a new task, clearing the
	 * existing one.
	 */
	public void sairApp()
	{
		pararServicos();
		Intent intent = new Intent(context, LoginTaxistaActivity.class);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
}
