/*
 * Sends a text through the default SmsManager and asks the system to broadcast SENT_ACTION once
 * the message is sent and DELIVERED_ACTION once it is delivered, which SMSSentReceiver turns into
 * toasts.
 */
package br.com.lorravio.taxi.taximachine.util.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

public class SendSMS
{
    public final static String SENT_ACTION = "br.com.lorravio.taxi.taximachine.util.sms_enviado";
    public final static String DELIVERED_ACTION = "br.com.lorravio.taxi.taximachine.util.sms_entregue";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SendSMS instance;

    public static SendSMS getInstance()
    {
        if (instance == null)
            instance = new SendSMS();

        return instance;
    }

    public void sendSMS(Context ctx, String numero, String texto)
    {
        SmsManager smsManager = SmsManager.getDefault();

        // Fixed request codes 5 and 6 with FLAG_UPDATE_CURRENT make every send reuse the same two
        // PendingIntents.
        PendingIntent pitSent = PendingIntent.getBroadcast(ctx,
                5, new Intent(SENT_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pitDelivered = PendingIntent.getBroadcast(ctx,
                6, new Intent(DELIVERED_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);

        // A null service centre address uses the default one.
        smsManager.sendTextMessage(numero, null, texto, pitSent, pitDelivered);
    }
}
