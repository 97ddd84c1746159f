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
		return pobj == null ? false : PUSH_TYPE_PONTO_APOIO.equals(pobj.getPushType());
	}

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
		PushPayloadObj pobj = new PushPayloadObj();

		pobj.setDateTime(extras.getString("dt"));
		pobj.setId(extras.getString("id"));
		pobj.setLatitude(extras.getString("lat"));
		pobj.setLongitude(extras.getString("lng"));
		pobj.setRegistroCorrida(extras.getString("re"));
		pobj.setSolicitacaoId(extras.getString("sid"));
		pobj.setStatus(extras.getString("st"));
		pobj.setTicketStatus(extras.getString("stk"));
		pobj.setTipoEvento(extras.getString("tp"));
		pobj.setTipoFinalizacao(extras.getString("tf"));
		pobj.setDistanceKm(extras.getString("dkm"));
		pobj.setPushExpirationDate(extras.getString("expiration"));

		pobj.setMessage(extras.getString("message"));

		pobj.setPushType(extras.getString("pid"));
		pobj.setPontoApoio(extras.getString("pa"));
		pobj.setPosicaoFila(extras.getString("pf"));

		pobj.setTaxistaId(extras.getString("tid"));

		if (isTXMWAMessagePush(pobj))
		{
			MensagemJson m = new MensagemJson();
			
			m.au = extras.getString("au");
			m.eu = false;
			m.dt = extras.getString("dt");
			m.sq = extras.getString("sq");
			m.tu = extras.getString("tu");
			m.tx = extras.getString("tx");
			
			pobj.setConversaId(extras.getString("cid"));
			
			pobj.setMensagemWAJson(m);

		}
		return pobj;
	}

	public static boolean isTXMWAMessagePush(PushPayloadObj pobj)
	{
		return pobj == null ? false : PUSH_TYPE_TXM_WA_MESSAGE.equals(pobj.getPushType());
	}
}
