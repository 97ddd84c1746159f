/*
 * Lazily created single instance that builds a new polling executor on every call, passing the
 * caller's Context and, for ride finalization, the request, driver and coordinate strings straight
 * to the executor's constructor.
 */
package br.com.lorravio.taxi.taximachine.obj.GCM.Polling;

import android.content.Context;

public class FactoryPollingService {
	private static FactoryPollingService instance;
	
	private FactoryPollingService() {
	}
	
	public static FactoryPollingService getInstance() {
		// The instance is created on the first call and returned unchanged afterwards.
		if(instance == null) {
			instance = new FactoryPollingService();	
		}
		
		return instance;
	}
	
	public ServiceExecutor getServiceStatus(Context ctx) {
		return new SE_AlterarStatusTaxi(ctx);
	}
	
	public ServiceExecutor getServiceCorridaFinalizada(Context ctx, String solicitacao_id, String taxista_id, String lat, String lng) {
		return new SE_CorridaFinalizada(ctx, solicitacao_id, taxista_id, lat, lng);
	}
	
	public ServiceExecutor getServicePosicao(Context ctx) {
		return new SE_TaxiPosicao(ctx);
	}

	public ServiceExecutor getServiceCorridasDisponiveis(Context ctx) {
		return new SE_CorridasDisponiveis(ctx);
	}

	public ServiceExecutor getServiceDetalhesCorrida(Context ctx) {
		return new SE_DetalhesCorridaTaxista(ctx);
	}
}
