/*
 * Receives the sent and delivered broadcasts that SendSMS attaches to outgoing texts and shows a
 * short toast describing the result. The text depends on the intent action and the result code:
 * success texts for RESULT_OK, a no-signal text when sending fails with no service or the radio
 * off, and generic failure texts otherwise.
 */
package br.com.lorravio.taxi.taximachine.util.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

import br.com.lorravio.taxi.taximachine.R;

public class SMSSentReceiver extends BroadcastReceiver
{
    public void onReceive(Context context, Intent intent)
    {
        String acao = intent.getAction();
        String msg = null;

        // The result code arrives with the broadcast fired from the PendingIntent.
        int resultado = this.getResultCode();
        if (resultado == Activity.RESULT_OK)
        {
            if (SendSMS.SENT_ACTION.equals(acao))
                msg = (String) context.getResources().getText(R.string.sms_enviado_sucesso);
            else if (SendSMS.DELIVERED_ACTION.equals(acao))
                msg = (String) context.getResources().getText(R.string.sms_entregue_sucesso);
        }
        else
        {
            if (SendSMS.SENT_ACTION.equals(acao))
            {
                // For example, a SENT_ACTION with RESULT_ERROR_RADIO_OFF gets the no-signal text,
                // while RESULT_ERROR_GENERIC_FAILURE gets the generic send failure text.
                if (resultado == SmsManager.RESULT_ERROR_NO_SERVICE
                        || resultado == SmsManager.RESULT_ERROR_RADIO_OFF)
                    msg = (String) context.getResources().getText(R.string.sms_enviado_falha_sem_sinal);
                else
                    msg = (String) context.getResources().getText(R.string.sms_enviado_falha);
            }
            else if (SendSMS.DELIVERED_ACTION.equals(acao))
                msg = (String) context.getResources().getText(R.string.sms_entregue_falha);
        }

        // msg stays null for any other action; any exception from building or showing the toast is
        // swallowed.
        try
        {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex)
        {

        }
    }
}
