/*
 * Handles incoming push intents: builds a payload from the extras and decides whether to forward
 * it to MessageController on the main thread. Expired pushes are dropped. Message pushes pass only
 * when the driver is logged out. Other pushes pass only when logged in, and then ponto apoio
 * pushes always pass, while the rest pass only if their solicitation id is not in the rejected
 * list. The wakeful intent is completed in every case.
 */
package br.com.lorravio.taxi.taximachine;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import br.com.lorravio.taxi.taximachine.obj.GCM.MessageController;
import br.com.lorravio.taxi.taximachine.obj.GCM.PushObjFactory;
import br.com.lorravio.taxi.taximachine.obj.GCM.PushPayloadObj;
import br.com.lorravio.taxi.taximachine.obj.shared.RejeitarListSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.util.Util;

public class GCMIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
    private RejeitarListSetupObj listaIdsRejeitados;

    public GCMIntentService(String name) {
    	
        super(name);
    }

    public GCMIntentService() {
    	
        super("GCM Service");
    }

	/**
	 * Returns a one-element array holding the sender id from the string resources.
	 */
	public String[] getSenderIds (Context context) {
		return new String[]{ context.getResources().getString(R.string.gcm_sender_id) };
	}
    
     @Override
      protected void onHandleIntent(Intent intent) {
         Util.dlog("NOTIFICAÇÃO PUSH RECEBIDA ----------------");
         
         Bundle extras = intent.getExtras();

         final PushPayloadObj pobj = PushObjFactory.createPushObj(extras);
         final TaxiSetupObj obj = TaxiSetupObj.carregar(getApplicationContext());
         
         listaIdsRejeitados = RejeitarListSetupObj.getInstance();

         boolean ok = false;
         
         if ( !PushObjFactory.pushIsExpired(pobj) ) {
         
	         if (PushObjFactory.isTXMWAMessagePush(pobj)) {
	        	 if ( !obj.getLogado() ) {
	        		 ok = true;
	        	 }
	         } else if (obj.getLogado()) {
	        	 
	        	 if (PushObjFactory.isPontoApoioPush(pobj)) {
	        		 ok = true;
	        	 } else if ( !listaIdsRejeitados.isSolicitacaoIDRejected(pobj.getSolicitacaoId()) ) {
	        		 ok = true;
	        	 }
	         }
         }
         
         if ( ok ) {
         
	         // onHandleIntent runs on a worker thread, so the controller calls are posted to the
	         // main looper.
	         Handler h = new Handler(Looper.getMainLooper());
	     	 h.post(new Runnable() {
	 			@Override
	 			public void run() {
	 				if ( PushObjFactory.isTXMWAMessagePush(pobj) ) {
	 					MessageController.getInstance(getApplicationContext()).notificationMessageFromGCMArrived(getApplicationContext(), pobj, obj.getLogado());	
	 				}
	 				else {
	 					MessageController.getInstance(getApplicationContext()).notificationFromGCMArrived(getApplicationContext(), pobj);
	 				}
	 			}
	         });
         }
         
          // Reached whether or not the push was accepted, so the wakeful hold taken for this
          // intent is always released.
          GCMBroadcastReceiver.completeWakefulIntent(intent);
     }
}
