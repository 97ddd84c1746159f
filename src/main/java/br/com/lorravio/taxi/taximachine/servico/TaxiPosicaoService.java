/*
 * Reports the driver's position to taxi/posicao and uses the reply to surface chat messages.
 * prepareToSend reads the object stored by enviar and sends its ids, coordinates, distance,
 * accuracy, speed and elapsed time. prepareToReceive parses the reply. When the reply carries a
 * message number newer than the one saved on the device, it saves the new number and posts a built
 * push payload to MessageController on the main thread.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.GCM.MessageController;
import br.com.lorravio.taxi.taximachine.obj.GCM.PushObjFactory;
import br.com.lorravio.taxi.taximachine.obj.GCM.PushPayloadObj;
import br.com.lorravio.taxi.taximachine.obj.json.MensagemJson;
import br.com.lorravio.taxi.taximachine.obj.json.TaxiPosicaoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TaxiPosicaoService extends CoreCommJ {
	private static final String URL 	= "taxi/posicao";
	
	private TaxiPosicaoObj objeto;
	
	private static final String USER_ID = "user_id";
	private static final String TAXI_ID = "taxista_id";
	private static final String LATITUDE = "lat";
	private static final String LONGITUDE = "lng";
	private static final String KM = "km";
	private static final String SEC = "sec";
	private static final String ACURACIA = "acu";
	private static final String VELOCIDADE = "vel";
	private static final String TEMPO_DECORRIDO = "ert";
	
	/**
	 * Shared by every instance, but it is reloaded from the saved setup before each comparison, so
	 * it only caches the last value read.
	 */
	private static Integer ultimoIDMensageria = 0;
	
	public TaxiPosicaoService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, true);
		
		this.setShowProgress(false);
	}

	@Override
	protected Serializable prepareToReceive(String data) {
		Gson gson = new Gson();
		objeto = gson.fromJson(data, TaxiPosicaoObj.class);
		
		// Only a non-empty nl field starts the message check. If nl or sq fails to parse, it stays
		// at -1, and the nl > 0 && sq > 0 test below then skips the message.
		if(objeto != null && !Util.ehVazio(objeto.getResponse().getNl())) {
			int nl = -1;
			int sq = -1;
			
			try {
				nl = Integer.parseInt(objeto.getResponse().getNl());
			} catch(Exception e) {}
			
			try {
				sq = Integer.parseInt(objeto.getResponse().getSq());
			} catch(Exception e) {}
			
			if(nl > 0 && sq > 0) {
				UltimaPosicaoSetupObj up = UltimaPosicaoSetupObj.carregar(ctx);
				ultimoIDMensageria = up.getUltimoIDMensageria();
				
				// Only a strictly greater number is handled. With 7 saved, a reply with nl=7 is
				// ignored, while nl=8 saves 8 and fires one notification, so a repeated reply does
				// not notify twice.
				if(nl > ultimoIDMensageria) {
					up.setUltimoIDMensageria(nl);
					up.salvarMensageriaPALogs(ctx);
					
					final MessageController mc = MessageController.getInstance(ctx);
					final PushPayloadObj pobj = popularPayLoadMessage(objeto.getResponse().getCid(), sq);
					
					// Posting to the main looper runs the MessageController call on the UI thread,
					// whatever thread parsed the reply.
					Handler h = new Handler(Looper.getMainLooper());
					h.post(new Runnable() {
						
						@Override
						public void run() {
							mc.notificationMessageFromGCMArrived(ctx, pobj, true);
						}
					});
					
				}
			}
		}
		
		return objeto;
	}

	/**
	 * Builds a payload of type PUSH_TYPE_TXM_WA_MESSAGE that carries only the conversation id and
	 * the sequence as text, with eu set to false; a seq of 12 becomes sq "12".
	 */
	private PushPayloadObj popularPayLoadMessage(String conversaId, Integer seq) {
		MensagemJson m = new MensagemJson();
		m.eu = false;
		m.sq = seq + "";
		
		PushPayloadObj pobj = new PushPayloadObj();
		pobj.setPushType(PushObjFactory.PUSH_TYPE_TXM_WA_MESSAGE);
		pobj.setConversaId(conversaId);
		pobj.setMensagemWAJson(m);
		
		return pobj;
	}
	
	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();
		addParam(params, USER_ID,objeto.getUser_id());
		addParam(params, TAXI_ID, objeto.getTaxista_id());
		
		addParam(params, LATITUDE, objeto.getLatitude());
		addParam(params, LONGITUDE, objeto.getLongitude());
		addParam(params, KM, objeto.getKm());
		addParam(params, SEC, objeto.getSec());
		addParam(params, ACURACIA, objeto.getAcuracia());
		addParam(params, VELOCIDADE, objeto.getVelocidade());
		addParam(params, TEMPO_DECORRIDO, objeto.getTempoDecorrido());
		
		return params;
	}

	@Override
	public boolean enviar(DefaultObj obj) {
		objeto = (TaxiPosicaoObj) obj;
		return super.enviar();
	}

}
