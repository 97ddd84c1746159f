/*
 * Keeps, in memory only, the ids of ride requests this device has rejected, and reports each new
 * rejection to the server. The set is created with the singleton and is not saved, so it starts
 * empty again in a new process.
 */
package br.com.lorravio.taxi.taximachine.obj.shared;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.json.RejeitarCorridaObj;
import br.com.lorravio.taxi.taximachine.servico.RejeitarCorridaService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;

import java.io.Serializable;
import java.util.HashSet;

public class RejeitarListSetupObj {

	private static RejeitarListSetupObj instance;
	private HashSet<String> listaSolicitacaoID;

	private RejeitarListSetupObj() {
	}

	public static RejeitarListSetupObj getInstance() {
		if (instance == null) {
			instance = new RejeitarListSetupObj();
			instance.listaSolicitacaoID = new HashSet<>();
		}
		return instance;
	}

	/**
	 * Adiciona o id da solicitacao na lista de rejeitadas e, se ainda nao estava nela,
	 * registra a rejeicao no servidor.
	 * 
	 * @param solicitacaoID
	 */
	public void addSolicitacaoID(Context ctx, String solicitacaoID) {
		// The looping sound is stopped on every call, including repeated ids.
		ManagerUtil.eliminarLoopSom();
		// HashSet.add returns false for an id already present, so the server is told at most once
		// per id while the process lives.
		if (this.listaSolicitacaoID.add(solicitacaoID)) {
			this.registrarRejeicao(ctx, solicitacaoID);
		}
	}

	private void registrarRejeicao(Context context, String solID) {
		// The service's reply and error are ignored, so a failed send leaves the id marked as
		// rejected locally.
		RejeitarCorridaService service = new RejeitarCorridaService(context, new ICallback() {
			@Override
			public void callback(String msgErro, Serializable resposta) {
			}
		});
		// The rejection carries the driver id currently loaded in TaxiSetupObj.
		TaxiSetupObj taxi = TaxiSetupObj.carregar(context);
		RejeitarCorridaObj obj = new RejeitarCorridaObj();
		obj.setId(solID);
		obj.setTaxista_id(taxi.getTaxistaID());
		service.enviar(obj);
	}

	public boolean isSolicitacaoIDRejected(String solicitacaoID) {
		return this.listaSolicitacaoID.contains(solicitacaoID);
	}

}
