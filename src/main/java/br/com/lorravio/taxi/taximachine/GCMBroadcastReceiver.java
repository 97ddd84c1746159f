/*
 * Redirects every received broadcast to GCMIntentService in this app's package via
 * startWakefulService, which holds a wake lock until that service completes, then reports
 * RESULT_OK to the sender.
 */
package br.com.lorravio.taxi.taximachine;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
		startWakefulService(context, intent.setComponent(comp));
		setResultCode(Activity.RESULT_OK);
	}
}
