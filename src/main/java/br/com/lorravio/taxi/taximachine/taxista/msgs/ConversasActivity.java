/*
 * Shows the driver's conversation list and keeps it current while the screen is visible. Each
 * onResume registers the screen with mc as a chat receiver and loads the list through a
 * ListaConversasService that is built once and then reused. The service's callback is posted to
 * handler, installs a new ConversasAdapter and shows the empty-list text when no conversations
 * come back. A push whose getMensagemWAJson() is not null reloads the list, while onPause
 * unregisters the screen and hides any progress. Tapping a row opens MensagensActivity for that
 * conversation, and the main button opens CorridasActivity.
 */
package br.com.lorravio.taxi.taximachine.taxista.msgs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.ServicesMapControllerActivity;
import br.com.lorravio.taxi.taximachine.obj.GCM.IChatReceiver;
import br.com.lorravio.taxi.taximachine.obj.GCM.PushPayloadObj;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusMainButtonEnum;
import br.com.lorravio.taxi.taximachine.obj.json.ListaConversasObj;
import br.com.lorravio.taxi.taximachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.lorravio.taxi.taximachine.servico.CorridasDisponiveisService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.servico.mensageria.ListaConversasService;
import br.com.lorravio.taxi.taximachine.taxista.ConfiguracaoTaxistaActivity;
import br.com.lorravio.taxi.taximachine.taxista.CorridasActivity;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.Serializable;

/**
 * Mostra a lista de todas as conversas do Taxista
 */
public class ConversasActivity extends ServicesMapControllerActivity
		implements IChatReceiver {
	
	/** Ativado quando a tela foi aberta a partir de uma mensagem recebida */
	private boolean provenientePush = false;
	
	/**
	 * Empty-list text; it stays hidden until a successful response arrives with zero
	 * conversations.
	 */
	private TextView txtMensagem;
	private ListView listaConversas;
	private ConversasAdapter adapterConversas;
	private AdapterView.OnItemClickListener itemListClick;
	/**
	 * Created lazily by the first atualizarTela call and reused afterwards, so every later refresh
	 * shares one service and one callback.
	 */
	private ListaConversasService listaConversasService;
	
	private Button backButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.conversas_taxista);
	}
	
	@Override
	protected void inicializarView() {
		super.inicializarView();
		setMainButton(StatusMainButtonEnum.CORRIDA);
		
		backButton = (Button) findViewById(R.id.btnBackHeader);
		backButton.setVisibility(View.VISIBLE);
		backButton.setText(R.string.voltar);
		// Opens the settings screen with CLEAR_TOP, which reuses an existing instance lower in the
		// stack and closes the screens above it, then finishes this screen.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent it = new Intent(ConversasActivity.this, ConfiguracaoTaxistaActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				ConversasActivity.this.finish();
			}
		});
		
		findViewById(R.id.btnHeaderDireito).setVisibility(View.GONE);
		
		((TextView) findViewById(R.id.txtHeader)).setText(R.string.conversas);
		this.txtMensagem = (TextView) findViewById(R.id.txtMensagem);
		this.txtMensagem.setText(R.string.nenhumamensagem);
		this.txtMensagem.setVisibility(View.GONE);
		
		itemListClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Rows without an item are ignored; otherwise the tapped Conversa is sent to
				// MensagensActivity as the INTENT_PARAM extra.
				if (adapter.getItemAtPosition(position) != null) {
					final ListaConversasObj.Conversa c = (ListaConversasObj.Conversa) adapter.getItemAtPosition(position);
					final Intent it = new Intent(ConversasActivity.this, MensagensActivity.class);
					it.putExtra(Util.INTENT_PARAM, c);
					startActivity(it);
				}
			}
		};
		
		listaConversas = (ListView) findViewById(R.id.listaConversas);
		listaConversas.setOnItemClickListener(itemListClick);
		listaConversas.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
	}
	
	@Override
	protected void doMainButtonPressed() {
		// Copies the available rides from the last popup response into the shared
		// CorridasDisponiveisTaxiObj; any exception is swallowed, so the navigation below still
		// happens.
		try {
			final CorridasDisponiveisTaxiObj c = CorridasDisponiveisTaxiObj.getInstance();
			c.setCorridasJson(CorridasDisponiveisService.getCorridaDisponivelPopupTaxista().getResponse().getDisponiveis());
		} catch (Exception e) {}
		
		final Intent it = new Intent(this, CorridasActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Forwards provenientePush under INTENT_PUSH to the rides screen.
		it.putExtra(Util.INTENT_PUSH, provenientePush);
		startActivity(it);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A logged-out session closes the screen without registering or loading anything.
		if (loggedOut) {
			finish();
		} else {
			ManagerUtil.cancelMessageNotification(this);
			
			// Read from the launching intent on every resume; when it is set, the back button is
			// hidden, so the shortcut to settings is not offered.
			provenientePush = getIntent().getBooleanExtra(Util.INTENT_PUSH, false);
			if (provenientePush)
				backButton.setVisibility(View.GONE);
			
			// Paired with the removal in onPause, so pushes reach notificationCallback only
			// between these two calls.
			if (mc != null)
				mc.addClientReceiver(this);
			
			// false marks a user-driven load, so the progress indicator is shown and no sound is
			// played.
			atualizarTela(false);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (mc != null)
			mc.removeClientReceiver(this);
		
		// Hides a progress indicator that a pending request may still be showing.
		if (listaConversasService != null) {
			listaConversasService.hideProgress();
		}
	}
	
	/**
	 * Requests the conversations for the current driver. A novaMensagem of true means a push
	 * triggered the refresh, so a sound plays through ManagerUtil.blimblom() and no progress is
	 * shown; false shows progress silently.
	 */
	private void atualizarTela(final boolean novaMensagem) {
		if (listaConversasService == null) {
			listaConversasService = new ListaConversasService(this, new ICallback() {
				@Override
				public void callback(final String msgErro, final Serializable resposta) {
					// The callback's view work is posted to handler rather than done directly in
					// the callback.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// erro stays true unless the response exists and reports success; the
							// error message is shown only in that case, and only when it is not
							// empty.
							boolean erro = true;
							
							if (resposta != null) {
								final ListaConversasObj obj = (ListaConversasObj) resposta;
								if (obj.isSuccess()) {
									erro = false;
									// Each response builds a new adapter instead of updating the
									// old one. For example, a response with 0 conversations leaves
									// the list empty and shows txtMensagem.
									adapterConversas = new ConversasAdapter(ConversasActivity.this, obj.getResponse());
									listaConversas.setAdapter(adapterConversas);
									txtMensagem.setVisibility(obj.getResponse().length == 0 ? View.VISIBLE : View.GONE);
									adapterConversas.notifyDataSetChanged();
								}
							}
							
							if (erro && !Util.ehVazio(msgErro)) {
								Util.showMessageAviso(ConversasActivity.this, msgErro);
							}
						}
					});
				}
			});
		}
		
		final ListaConversasObj obj = new ListaConversasObj();
		// The request carries only the driver id taken from taxiObj.
		obj.setTaxista_id(taxiObj.getTaxistaID());
		
		if (novaMensagem) {
			ManagerUtil.blimblom();
		}
		
		listaConversasService.setShowProgress(novaMensagem == false);
		listaConversasService.enviar(obj);
	}
	
	@Override
	public void notificationCallback(final Object payload) {
		// Only push payloads that carry a message JSON trigger a refresh, and all other payloads
		// are ignored. The refresh is posted to handler.
		if (payload instanceof PushPayloadObj) {
			final PushPayloadObj obj = (PushPayloadObj) payload;
			if (obj.getMensagemWAJson() != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						atualizarTela(true);
					}
				});
			}
		}
	}
	
}
