/*
 * Builds PushPayloadObj instances from a push message's extras Bundle. It also classifies payloads
 * by push type and checks whether a push has expired.
 */
package br.com.lorravio.taxi.taximachine.obj.GCM;

import android.os.Bundle;

import br.com.lorravio.taxi.taximachine.obj.json.MensagemJson;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.util.Date;

public class PushObjFactory
{
	private static final String	PUSH_TYPE_PONTO_APOIO	= "16";
	public static final String	PUSH_TYPE_TXM_WA_MESSAGE = "17";

	public static boolean isPontoApoioPush(PushPayloadObj pobj)
	{
		// A null payload is never a support-point push.
		return pobj == null ? false : PUSH_TYPE_PONTO_APOIO.equals(pobj.getPushType());
	}

	/**
	 * Expired unless the expiration date parses and lies in the future. A null payload, or a
	 * missing or unparsable date, counts as expired. With the expiry one second ahead the
	 * difference is 1000 ms, which is above 0, so the push is not expired; at exactly now the
	 * difference is 0, so it is expired.
	 */
	public static boolean pushIsExpired(PushPayloadObj pobj)
	{
		boolean expired = true;
		if (pobj != null)
		{
			try
			{
				Date date = Util.getSQLDateTime(pobj.getPushExpirationDate());
				expired = date.getTime() - System.currentTimeMillis() > 0 ? false : true;
			}
			catch (Exception e)
			{
			}
		}
		return expired;
	}

	public static PushPayloadObj createPushObj(Bundle extras)
	{
		// Copies each field as a string; a missing key leaves that field null.
		PushPayloadObj pobj = new PushPayloadObj();

		pobj.setDateTime(extras.getString(GCMConstants.GCM_FIELD_DATETIME));
		pobj.setId(extras.getString(GCMConstants.GCM_FIELD_ID));
		pobj.setLatitude(extras.getString(GCMConstants.GCM_FIELD_LATITUDE));
		pobj.setLongitude(extras.getString(GCMConstants.GCM_FIELD_LONGITUDE));
		pobj.setRegistroCorrida(extras.getString(GCMConstants.GCM_FIELD_REGISTRO_CORRIDA));
		pobj.setSolicitacaoId(extras.getString(GCMConstants.GCM_FIELD_SOLICITACAO_ID));
		pobj.setStatus(extras.getString(GCMConstants.GCM_FIELD_STATUS_SOLICITACAO));
		pobj.setTicketStatus(extras.getString(GCMConstants.GCM_FIELD_TICKET_STATUS));
		pobj.setTipoEvento(extras.getString(GCMConstants.GCM_FIELD_TIPO_EVENTO));
		pobj.setTipoFinalizacao(extras.getString(GCMConstants.GCM_FIELD_TIPO_FINALIZACAO));
		pobj.setDistanceKm(extras.getString(GCMConstants.GCM_FIELD_DISTANCE_KM));
		pobj.setPushExpirationDate(extras.getString(GCMConstants.GCM_FIELD_EXPIRATION_DATE));

		pobj.setMessage(extras.getString(GCMConstants.GCM_FIELD_MESSAGE));

		pobj.setPushType(extras.getString(GCMConstants.GCM_FIELD_TIPO_PUSH));
		pobj.setPontoApoio(extras.getString(GCMConstants.GCM_FIELD_PONTO_APOIO));
		pobj.setPosicaoFila(extras.getString(GCMConstants.GCM_FIELD_POSICAO_FILA));

		pobj.setTaxistaId(extras.getString(GCMConstants.GCM_FIELD_TAXISTA_ID));

		// Only TXM WA message pushes get the message object and conversation id, with eu always
		// set to false; other payloads leave both unset.
		if (isTXMWAMessagePush(pobj))
		{
			MensagemJson m = new MensagemJson();
			
			m.au = extras.getString(GCMConstants.GCM_FIELD_MSG_AUTOR);
			m.eu = false;
			m.dt = extras.getString(GCMConstants.GCM_FIELD_MSG_DATETIME);
			m.sq = extras.getString(GCMConstants.GCM_FIELD_MSG_SEQUENCIAL);
			m.tu = extras.getString(GCMConstants.GCM_FIELD_MSG_TIPO_USUARIO);
			m.tx = extras.getString(GCMConstants.GCM_FIELD_MSG_TEXTO);
			
			pobj.setConversaId(extras.getString(GCMConstants.GCM_FIELD_MSG_CONVERSA));
			
			pobj.setMensagemWAJson(m);

		}
		return pobj;
	}

	public static boolean isTXMWAMessagePush(PushPayloadObj pobj)
	{
		return pobj == null ? false : PUSH_TYPE_TXM_WA_MESSAGE.equals(pobj.getPushType());
	}
}
