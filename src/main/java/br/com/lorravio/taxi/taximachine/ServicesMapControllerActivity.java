/*
 * Adds server-backed ride acceptance and taxi status switching on top of a map screen. Two service
 * objects are built once from inicializarView, and each callback posts its result handling onto
 * the handler so that views and stored objects change on the main thread. Accepting a ride marks
 * the taxi OCUPADO, copies the server reply into the stored request and address objects, asks for
 * an immediate status poll and then opens ride tracking; on failure it clears the stored request
 * or refreshes the app. onResume reloads the stored request and configuration, and onPause stops
 * pending work and detaches the message receiver.
 */
package br.com.lorravio.taxi.taximachine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import br.com.lorravio.taxi.taximachine.obj.GCM.ControlPollingService;
import br.com.lorravio.taxi.taximachine.obj.GCM.IMessageReceiver;
import br.com.lorravio.taxi.taximachine.obj.GCM.MessageController;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.lorravio.taxi.taximachine.obj.json.AceitarCorridaObj;
import br.com.lorravio.taxi.taximachine.obj.json.AlterarStatusTaxiObj;
import br.com.lorravio.taxi.taximachine.obj.json.SolicitarTaxiObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.EnderecoSolicitacaoSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.lorravio.taxi.taximachine.servico.AceitarCorridaService;
import br.com.lorravio.taxi.taximachine.servico.AlterarStatusTaxiService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.servico.core.ICallbackIncompletePost;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.Serializable;

/**
 * Subclasses supply the ride id through getCorridaID and fill the empty hook methods; this class
 * owns the two services and their result handling.
 */
public abstract class ServicesMapControllerActivity extends MapControllerActivity implements IMessageReceiver {

	protected ConfiguracaoObj configObj;
	protected UltimaPosicaoSetupObj ultimaPosicaoSetupObj;
	protected AlterarStatusTaxiService alterarStatusTaxiService = null;
	protected AceitarCorridaService aceitarService = null;
	protected AlterarStatusTaxiObj alterarStatusTaxiObj;
	protected SolicitacaoSetupObj solObj;
	
	/**
	 * Uses the most recently loaded position object; when none is loaded it passes empty strings,
	 * so processarPontoApoio still runs. onPause removes any pending post of this runnable.
	 */
	protected Runnable mostrarPontoApoioRunnable = 	new Runnable() {
		@Override
		public void run() {
			if(ultimaPosicaoSetupObj != null)
				processarPontoApoio(ultimaPosicaoSetupObj.getPontoApoio(), ultimaPosicaoSetupObj.getPosicaoFilaPA(), ultimaPosicaoSetupObj.getTextoPunicao());
			else
				processarPontoApoio("", "", "");
		}
	};
		
	/**
	 * Empty hook that subclasses override to display the support point, queue position and penalty
	 * text.
	 */
	protected void processarPontoApoio(String pontoApoio, String posicaoFila, String textoPunicao) {
		
	}	
	
	protected void aceitarCorrida() {
		
	}
	
	/**
	 * The service is created only once and then reused; the error-message flag is set again on
	 * every call because the callback shows its own messages.
	 */
	protected void prepararAceitarCorridaService() {
		if(aceitarService == null) {
			aceitarService = new AceitarCorridaService(this, new ICallbackIncompletePost() {
				@Override
				public void onIncompletePost(Throwable error) {
					// An incomplete post skips all reply handling and refreshes the app state
					// right away.
					recontextualizarApp();
				}
				
				@Override
				public void callback(final String msgErro, final Serializable resposta) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// If the taxi is already OCUPADO when the reply arrives, the reply is
							// ignored and the app is refreshed instead.
							if(taxiObj != null && taxiObj.getStatus() == StatusTaxiEnum.OCUPADO)
								recontextualizarApp();
							else {
								boolean erro = true;
								if(resposta != null) {
									AceitarCorridaObj obj = (AceitarCorridaObj) resposta;
									if(obj.isSuccess()) {
										// Any exception inside this block leaves erro true, so the
										// error path below runs.
										try {
											Util.showIconStatusBar(ServicesMapControllerActivity.this, StatusTaxiEnum.getText(StatusTaxiEnum.OCUPADO.getData(), ServicesMapControllerActivity.this));
											
											taxiObj.setStatus(StatusTaxiEnum.OCUPADO);
											taxiObj.salvar(ServicesMapControllerActivity.this);
											
											AceitarCorridaObj.AceitarCorridaJson ajson = obj.getResponse();
											// Both objects are inner classes, so each needs an
											// enclosing SolicitarTaxiObj instance.
											SolicitarTaxiObj.SolicitarTaxiJson tjson = new SolicitarTaxiObj().new SolicitarTaxiJson();
											SolicitarTaxiObj.StatusSolicitacaoObj statusSolicitacao = new SolicitarTaxiObj().new StatusSolicitacaoObj();
											
											// The base getCorridaID returns null, so a subclass
											// must override it for the stored request to carry a
											// ride id.
											tjson.setId(getCorridaID());
											statusSolicitacao.setNome(ajson.getStatusSolicitacao().getNome());
											statusSolicitacao.setNome_es(ajson.getStatusSolicitacao().getNome_es());
											statusSolicitacao.setNome_en(ajson.getStatusSolicitacao().getNome_en());
											statusSolicitacao.setStatus(ajson.getStatusSolicitacao().getStatus());
											statusSolicitacao.setMensagem_cliente(ajson.getStatusSolicitacao().getMensagem_cliente());
											statusSolicitacao.setMensagem_cliente_en(ajson.getStatusSolicitacao().getMensagem_cliente_en());
											statusSolicitacao.setMensagem_cliente_es(ajson.getStatusSolicitacao().getMensagem_cliente_es());
											statusSolicitacao.setRequer_valor(ajson.getStatusSolicitacao().getRequer_valor());
											statusSolicitacao.setRequer_obs(ajson.getStatusSolicitacao().getRequer_obs());
											tjson.setStatus_solicitacao(statusSolicitacao);											
											
											// The distance and time counters start at "0" for the
											// newly accepted ride.
											solObj.setKm("0");
											solObj.setSec("0");
											solObj.setSolicitacao(tjson);
											solObj.setTimestampSolicitacao(SolicitacaoSetupObj.getHoraSolicitacao());
											solObj.setAviso_taxista(ajson.getAviso_taxista());
											solObj.setReferencia_partida(ajson.getReferencia_partida());
											solObj.setRequerFinalizacao(ajson.getRequer_finalizacao());
											solObj.setRequerValor(ajson.getStatusSolicitacao().getRequer_valor());
											solObj.setRequerObs(ajson.getStatusSolicitacao().getRequer_obs());
											solObj.setValor_corrida(ajson.getValor_corrida());
											solObj.setNome_bandeira_chamada(ajson.getNome_bandeira_chamada());
											
											// The stored address object is loaded and overwritten
											// field by field; the reply carries no city, so it is
											// set to an empty string.
											EnderecoSolicitacaoSetupObj endr = EnderecoSolicitacaoSetupObj.carregar(ServicesMapControllerActivity.this);
											endr.setBairro(ajson.getBairro_partida());
											endr.setCep(ajson.getCep_partida());
											endr.setCidade("");
											endr.setComplemento(ajson.getComplemento_partida());
											endr.setEndereco(ajson.getEndereco_partida());
											endr.setEnderecoDesejado(ajson.getEnderecoDesejado());
											endr.setBairroDesejado(ajson.getBairroDesejado());
											endr.setLatDesejado(ajson.getLatDesejado());
											endr.setLngDesejado(ajson.getLngDesejado());											
											endr.setLat(ajson.getLat_partida());
											endr.setLng(ajson.getLng_partida());
											endr.setNome(ajson.getNome_passageiro());
											endr.setObservacao(ajson.getObservacao());
											endr.setQtdPassageiros(ajson.getPassageiros());
											endr.setTelefone(ajson.getTelefone_passageiro());
											solObj.setEndereco(endr);
											solObj.salvar(ServicesMapControllerActivity.this);
											
											// Requests an immediate status poll so the new ride
											// state is picked up without waiting; any failure here
											// is swallowed so acceptance still completes.
											ControlPollingService pollingService = MessageController.getInstance(ServicesMapControllerActivity.this).getPollingService();
											if(pollingService != null)
												try{ pollingService.callServiceStatusNow(); } catch (Exception e) {}
											
											// The hook runs before tracking starts, because
											// acompanharSolicitacao is posted and only runs after
											// this runnable returns.
											onPostAceitarCorrida(msgErro, resposta);
											
											erro = false;
											
											handler.post(new Runnable() {
												@Override
												public void run() {
													acompanharSolicitacao();
												}
											});
										} catch (Exception e) {}
									}
								}
								// When the reply's validation params equal "versao", an update
								// dialog is shown; any other message is shown as a warning that
								// refreshes the app once dismissed. In both cases the stored
								// request and its address are deleted and the request object is
								// saved again. With no message at all, the app is simply
								// refreshed.
								if(erro) {
									if(!Util.ehVazio(msgErro)) {
										if(!Util.ehVazio(Util.getValidationErrorParams(msgErro)) && Util.getValidationErrorParams(msgErro).equalsIgnoreCase("versao"))
											atualizacaoDialog(Util.getValidationErrorMessage(msgErro));
										else
											Util.showMessageAviso(ServicesMapControllerActivity.this, msgErro, new ICallback() {
												@Override
												public void callback(String msg, Serializable retorno) {
													recontextualizarApp();
												}
											});
										solObj.apagar(ServicesMapControllerActivity.this);
										solObj.getEndereco().apagar(ServicesMapControllerActivity.this);
										solObj.salvar(ServicesMapControllerActivity.this);
									} else {
										recontextualizarApp();
									}
								}
							}
						}	
					});
				}
			});
		}
		
		aceitarService.setShowErrorMessage(false);
	}	
	
	protected void onPostAceitarCorrida(final String msgErro, final Serializable resposta) {
		
	}
	
	protected void onPostAlterarStatusTaxi(final String msgErro, final Serializable resposta) {
		
	}
	
	/**
	 * Created once; the callback keeps the stored taxi status and the status toggle in step with
	 * the server's answer.
	 */
	protected void prepararAlterarStatusTaxiService() {
		if(alterarStatusTaxiService == null) {
			alterarStatusTaxiService = new AlterarStatusTaxiService(this, new ICallback() {
				@Override
				public void callback(final String msgErro, final Serializable resposta) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							boolean erro = true;
							if(resposta != null) {
								AlterarStatusTaxiObj obj = (AlterarStatusTaxiObj) resposta;
								if(obj.isSuccess()) {
									erro = false;
									// On success the stored status is taken from the server's
									// reply, not from the status that was requested.
									taxiObj.setStatus(StatusTaxiEnum.getEnumData(obj.getStatus()));
									taxiObj.salvar(ServicesMapControllerActivity.this);
								}
							}
							
							if(erro) {
								// The toggle is checked for OCUPADO, so this undoes the requested
								// change: a failed request for OCUPADO leaves it unchecked, and a
								// failed request for LIVRE leaves it checked.
								tbStatusTaxi.setChecked(StatusTaxiEnum.LIVRE.getData().equals(alterarStatusTaxiObj.getStatus()));
								if(!Util.ehVazio(msgErro))
									Util.showMessageAviso(ServicesMapControllerActivity.this, msgErro);
							}
							
							// The hook runs on both success and failure.
							onPostAlterarStatusTaxi(msgErro, resposta);
						}
					});
				}
			});
		}
	}
	
	@Override
	protected void mudarStatusTaxi(boolean ocupado) {
		alterarStatusTaxiObj = new AlterarStatusTaxiObj();
		
		alterarStatusTaxiObj.setStatus(ocupado ? StatusTaxiEnum.OCUPADO.getData() : StatusTaxiEnum.LIVRE.getData());
		alterarStatusTaxiObj.setTaxista_id(taxiObj.getTaxistaID());
		alterarStatusTaxiObj.setUser_id(this.configObj.getRegistroServidor().getRegistrationID());
				
		// enviar returning false means the request was not sent, so the toggle is reverted just as
		// it is on a failed reply.
		if(!alterarStatusTaxiService.enviar(alterarStatusTaxiObj))
			tbStatusTaxi.setChecked(StatusTaxiEnum.LIVRE.getData().equals(alterarStatusTaxiObj.getStatus()));
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ultimaPosicaoSetupObj = UltimaPosicaoSetupObj.carregar(this);
	}
		
	@Override
	protected void inicializarView() {
		// Both services are created before the superclass sets up its views.
		prepararAceitarCorridaService();
		prepararAlterarStatusTaxiService();
		super.inicializarView();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
		// Drops pending support-point updates so they do not run while the screen is paused.
		handler.removeCallbacks(mostrarPontoApoioRunnable);
		if(this.alterarStatusTaxiService != null)
			this.alterarStatusTaxiService.hideProgress();
		mc.removeClientReceiver(this);
	}	

	@Override
	public void onResume() {
		// The stored request and configuration are reloaded before super.onResume runs.
		solObj = SolicitacaoSetupObj.carregar(this);
		this.configObj = ConfiguracaoObj.carregar(this);
		super.onResume();
		// Nothing is restored after logout, and isPaused stays true.
		if(loggedOut == false) {
			isPaused = false;
			// While a status change is waiting for confirmation, the toggle is left alone;
			// otherwise it is checked only when the stored status is OCUPADO.
			if(this.tbStatusTaxi != null && !confirmandoMudancaStatus)
				this.tbStatusTaxi.setChecked(StatusTaxiEnum.OCUPADO == taxiObj.getStatus() ? true : false);
			mc.iniciarServicos();
		}
	}	
	
	protected String getCorridaID() {
		return null;
	}	
	
	/**
	 * A dialog that cannot be cancelled: the update button posts finish, opens the store update
	 * and closes the dialog, while the cancel button finishes the activity at once.
	 */
	private void atualizacaoDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		       .setCancelable(false)
		       .setPositiveButton(getResources().getString(R.string.atualizar), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   handler.post(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}); 
		        	   Util.callPlayStoreUpdate(ServicesMapControllerActivity.this);
		               dialog.cancel();
		           }
		       })
		       .setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   finish();
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
}
