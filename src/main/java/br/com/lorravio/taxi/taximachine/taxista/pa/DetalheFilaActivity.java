/*
 * Shows the vehicle queue of one PA or area, chosen by the object passed as INTENT_PARAM. onResume
 * reads that extra, puts its name in the header and calls atualizarTela. atualizarTela sends
 * either a FilaAreaService request or a FilaPAService request. Each service is built once, with a
 * callback that runs on handler, installs a new DetalhesFilaAdapter and uses refreshScreen to show
 * either the list or the empty text. onPause hides the progress of whichever service exists.
 */
package br.com.lorravio.taxi.taximachine.taxista.pa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.ServicesMapControllerActivity;
import br.com.lorravio.taxi.taximachine.obj.GCM.IChatReceiver;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusMainButtonEnum;
import br.com.lorravio.taxi.taximachine.obj.json.ListaFilaAreaObj;
import br.com.lorravio.taxi.taximachine.obj.json.ListaFilaPAObj;
import br.com.lorravio.taxi.taximachine.obj.json.ListaFilasObj;
import br.com.lorravio.taxi.taximachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.lorravio.taxi.taximachine.servico.CorridasDisponiveisService;
import br.com.lorravio.taxi.taximachine.servico.FilaAreaService;
import br.com.lorravio.taxi.taximachine.servico.FilaPAService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.taxista.CorridasActivity;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.Serializable;

/**
 * Mostra os detalhes de uma PA ou Area específica
 * 
 *
 */
public class DetalheFilaActivity extends ServicesMapControllerActivity
		implements IChatReceiver {
	
	private ListView lista;
	private TextView txtMensagem;
	private TextView txtCabecalho;
	private DetalhesFilaAdapter adapter;
	
	/**
	 * Filled from the intent on resume; atualizarTela checks areaObj first, so once areaObj is set
	 * the area request is used.
	 */
	private ListaFilasObj.PAJson paObj;
	private ListaFilasObj.AreaJson areaObj;
	
	/**
	 * Both services are created lazily in atualizarTela and reused on later resumes.
	 */
	private FilaPAService paService;
	private FilaAreaService areaService;
	
	private Button backButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.detalhes_fila);
	}
	
	@Override
	protected void inicializarView() {
		super.inicializarView();
		setMainButton(StatusMainButtonEnum.CORRIDA);
		
		backButton = (Button) findViewById(R.id.btnBackHeader);
		backButton.setVisibility(View.VISIBLE);
		backButton.setText(R.string.voltar);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only finishes this screen, returning to the screen that launched it.
				DetalheFilaActivity.this.finish();
			}
		});
		
		findViewById(R.id.btnHeaderDireito).setVisibility(View.GONE);
		
		
		((TextView) findViewById(R.id.txtHeader)).setText(R.string.fila);
		
		txtCabecalho = (TextView) findViewById(R.id.txtFila);
		
		txtMensagem = (TextView) findViewById(R.id.txtMensagem);
		txtMensagem.setText(R.string.nenhumveiculo);
		txtMensagem.setVisibility(View.GONE);
		
		lista = (ListView) findViewById(R.id.listaDetalhes);
	}
	
	@Override
	protected void doMainButtonPressed() {
		// Same ride copy as on the conversation screen, with failures swallowed; unlike that
		// screen, no push flag is forwarded to CorridasActivity.
		try {
			final CorridasDisponiveisTaxiObj c = CorridasDisponiveisTaxiObj.getInstance();
			c.setCorridasJson(CorridasDisponiveisService.getCorridaDisponivelPopupTaxista().getResponse().getDisponiveis());
		} catch (Exception e) {}
		
		final Intent it = new Intent(this, CorridasActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A missing extra or a logged-out session closes the screen, because there is nothing to
		// query.
		final Serializable o = getIntent().getSerializableExtra(Util.INTENT_PARAM);
		if (loggedOut || o == null) {
			finish();
		} else {		
			ManagerUtil.cancelMessageNotification(this);
			
			// Any extra that is not an AreaJson is cast to PAJson. The area and pa string
			// resources serve as format patterns, with the name as their argument.
			if (o instanceof ListaFilasObj.AreaJson) {
				areaObj = (ListaFilasObj.AreaJson) o;
				txtCabecalho.setText(String.format(getResources().getString(R.string.area), areaObj.getNome()));
			} else {
				paObj = (ListaFilasObj.PAJson) o;
				txtCabecalho.setText(String.format(getResources().getString(R.string.pa), paObj.getNome()));
			}
			
			atualizarTela();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (mc != null)
			mc.removeClientReceiver(this);
		
		if (areaService != null) {
			areaService.hideProgress();
		}
		
		if (paService != null) {
			paService.hideProgress();
		}
	}
	
	/**
	 * Takes the area path when areaObj is set and the PA path otherwise; each path sends a new
	 * request object that holds only the id.
	 */
	private void atualizarTela() {
		if (areaObj != null) {
			if (areaService == null) {
				areaService = new FilaAreaService(this, new ICallback() {
					@Override
					public void callback(final String msgErro, final Serializable resposta) {
						// The result handling is posted to handler, so the views are touched there
						// rather than in the callback.
						handler.post(new Runnable() {
							@Override
							public void run() {
								// In both branches, an error message is shown only when the
								// response is missing or unsuccessful and msgErro is not empty.
								boolean erro = true;
								
								if (resposta != null) {
									final ListaFilaAreaObj obj = (ListaFilaAreaObj) resposta;
									if (obj.isSuccess()) {
										erro = false;
										adapter = new DetalhesFilaAdapter(DetalheFilaActivity.this, obj.getResponse());
										lista.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										// A null response array counts as size 0, so a null array
										// and an empty array both hide the list and show the
										// no-vehicle text.
										refreshScreen(obj.getResponse() != null ? obj.getResponse().length : 0);											
									}
								}
								
								if (erro && !Util.ehVazio(msgErro)) {
									Util.showMessageAviso(DetalheFilaActivity.this, msgErro);
								}
							}
						});
					}
				});
			}
			
			final ListaFilaAreaObj obj = new ListaFilaAreaObj();
			obj.setArea_id(areaObj.getId());
			areaService.enviar(obj);
		} else {
			if (paService == null) {
				paService = new FilaPAService(this, new ICallback() {
					@Override
					public void callback(final String msgErro, final Serializable resposta) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								boolean erro = true;
								
								if (resposta != null) {
									final ListaFilaPAObj obj = (ListaFilaPAObj) resposta;
									if (obj.isSuccess()) {
										erro = false;
										adapter = new DetalhesFilaAdapter(DetalheFilaActivity.this, obj.getResponse());
										lista.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										// Same size rule as the area branch: a null array counts
										// as 0.
										refreshScreen(obj.getResponse() != null ? obj.getResponse().length : 0);	
									}
								}
								
								if (erro && !Util.ehVazio(msgErro)) {
									Util.showMessageAviso(DetalheFilaActivity.this, msgErro);
								}
							}
						});
					}
				});
			}
			
			final ListaFilaPAObj obj = new ListaFilaPAObj();
			obj.setPonto_apoio_id(paObj.getId());
			paService.enviar(obj);
		}
	}
	
	/**
	 * A size of 0 shows txtMensagem and hides the list, and any positive size does the reverse;
	 * for example, a size of 3 shows the list.
	 */
	private void refreshScreen(final int size) {
		txtMensagem.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
		lista.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public void notificationCallback(final Object payload) {
	}
	
}
