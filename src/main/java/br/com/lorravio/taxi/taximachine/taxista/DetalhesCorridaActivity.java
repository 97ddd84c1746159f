/*
 * Shows the driver the ride held in the stored setup objects and lets them move it forward, cancel
 * it, call or message the passenger, and open an external navigation app to the pickup or
 * destination. inicializarView loads the request, taxi and configuration objects, fills the screen
 * and wires the buttons. onResume reads the preferred route app and calls contextualizarAmbiente,
 * which either leaves for MainTaxistaActivity when the request is finished, cancelled or has no
 * status, or refreshes the button label, address and distance. The registration button steps the
 * ride through its events with RegistrarEventoCorridaTaxistaService; the passenger-exit step may
 * go through a fare panel and FinalizarCorridaService instead, and both success paths end in
 * finalizarCorrida. The mudandoStatus flag, set before those requests and cleared in their
 * callbacks, keeps contextualizarAmbiente from leaving the screen while a change is pending.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lorravio.taxi.taximachine.MapControllerActivity;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.gps.GPSDataObj;
import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.GCM.IStatusChangeReceiver;
import br.com.lorravio.taxi.taximachine.obj.GCM.TaxiFinalizacaoCorridaAndroidService;
import br.com.lorravio.taxi.taximachine.obj.enumerator.RegistroCorridaEnum;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.lorravio.taxi.taximachine.obj.json.CancelarCorridaTaxiObj;
import br.com.lorravio.taxi.taximachine.obj.json.DetalhesCorridaTaxistaObj;
import br.com.lorravio.taxi.taximachine.obj.json.FinalizarCorridaObj;
import br.com.lorravio.taxi.taximachine.obj.json.ListaConversasObj;
import br.com.lorravio.taxi.taximachine.obj.json.ListaConversasObj.Conversa;
import br.com.lorravio.taxi.taximachine.obj.json.MotivoCancelamentoObj;
import br.com.lorravio.taxi.taximachine.obj.json.RegistrarEventoCorridaTaxistaObj;
import br.com.lorravio.taxi.taximachine.obj.json.RegistroCorridaObj;
import br.com.lorravio.taxi.taximachine.obj.json.SolicitarTaxiObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.RejeitarListSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.lorravio.taxi.taximachine.servico.CancelarCorridaTaxiService;
import br.com.lorravio.taxi.taximachine.servico.FinalizarCorridaService;
import br.com.lorravio.taxi.taximachine.servico.MotivoCancelamentoTaxistaService;
import br.com.lorravio.taxi.taximachine.servico.RegistrarEventoCorridaTaxistaService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.servico.core.ICallbackIncompletePost;
import br.com.lorravio.taxi.taximachine.servico.mensageria.ListaConversasService;
import br.com.lorravio.taxi.taximachine.taxista.msgs.MensagensActivity;
import br.com.lorravio.taxi.taximachine.util.EditTextMask;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;
import br.com.lorravio.taxi.taximachine.util.Util;
import br.com.lorravio.taxi.taximachine.util.sms.SendSMS;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Implements IStatusChangeReceiver so that onResume can register it for status pushes, which
 * arrive in notificationCallback while the screen is alive.
 */
public class DetalhesCorridaActivity extends MapControllerActivity implements IStatusChangeReceiver{

	/**
	 * Built once in inicializarView. Its callback stores the registration the server returns and
	 * then either finishes the ride or refreshes the label and address.
	 */
	private RegistrarEventoCorridaTaxistaService registroService;
	/**
	 * Rebuilt on every registration click from freshly reloaded setup objects, so it never carries
	 * the ids of an earlier ride.
	 */
	private RegistrarEventoCorridaTaxistaObj registroObj;
	/**
	 * Created on the first cancel attempt and reused afterwards.
	 */
	private CancelarCorridaTaxiService cancelarService;
	private FinalizarCorridaService finalizarCorridaService;
	
	
	/**
	 * Created lazily like cancelarService. It is only called while listaMotivos is still null.
	 */
	private MotivoCancelamentoTaxistaService motivoCancelamentoService;
	private ConfiguracaoObj configObj;
	/**
	 * Reloaded on each registration click. The service callbacks change this object and save it,
	 * and most screen refreshes read from it.
	 */
	private SolicitacaoSetupObj solObj;
	private TaxiSetupObj taxiObj;
	/**
	 * Reset to null each time the cancel dialog opens. The OK button only sends a cancel when a
	 * reason has been picked.
	 */
	private MotivoCancelamentoObj.MotivoCancelamentoJson motivoEscolhido;
	/**
	 * Created on the first request for the central chat and reused afterwards.
	 */
	private ListaConversasService listaConversasService;
	private Button btnLigar, btnRegistro, btnMensagem;
	/**
	 * edtValor is bound only once, so the money mask listener is attached only once. edtObs is
	 * looked up again on every opening of the panel.
	 */
	private EditText edtValor, edtObs;
	private ConfiguracaoTaxistaSetupObj configTaxistaObj;
	/**
	 * Cached after the first successful fetch, so later cancel attempts open the dialog without
	 * another request.
	 */
	private MotivoCancelamentoObj.MotivoCancelamentoJson[] listaMotivos;
	/**
	 * Trimmed passenger phone. It stays empty when calling is not allowed or the phone can't be
	 * read, and an empty value makes the message button go straight to the central chat.
	 */
	private String telefonePassageiro="";
	/**
	 * appVaiLigar is set just before this screen starts a call. EndCallListener turns it into
	 * ligando when the phone goes off-hook.
	 */
	public boolean ligando, appVaiLigar;
	/**
	 * A single instance, so onDestroy can unregister the same listener that the call button
	 * registered.
	 */
	private EndCallListener callListener = new EndCallListener();
	
	/**
	 * Set in onResume from the route preference. Once true, each flag stays true for the life of
	 * the activity, because onResume only reassigns it while it is false.
	 */
	private boolean mapsOk = false;
	private boolean wazeOk = false;
	/**
	 * Also decides how chamarTelaPrincipal starts the main screen. onResume resets it, since
	 * coming back means the external app is no longer in front.
	 */
	private boolean openingExternal = false; //indica que um app externo de rotas foi aberto.
	/**
	 * Starts as true, so the first contextualizarAmbiente never leaves the screen. Only a server
	 * reply, or a cancel push in tratarNotificacao, can clear it.
	 */
	private boolean mudandoStatus =true; //indica que uma mudanca de status esta em andamento.
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.detalhe_corrida_taxi);
	}

	/**
	 * The four setup objects are loaded before any view is filled, because every click handler and
	 * both services created next read them.
	 */
	@Override
	protected void inicializarView() {
		super.inicializarView();
		
		configObj = ConfiguracaoObj.carregar(this);
		taxiObj = TaxiSetupObj.carregar(this);
		solObj = SolicitacaoSetupObj.carregar(this);
		configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(this);
		inicializarRegistroService();
		servicoFinalizar();
		// The shared footer, the right header button and the back button are hidden on this
		// screen.
		View layFooter = findViewById(R.id.incFooter);
		layFooter.setVisibility(View.GONE);
		
		TextView txt = (TextView) findViewById(R.id.txtHeader);
		txt.setText(R.string.detalhes);
		
		View btnDirHeader = findViewById(R.id.btnHeaderDireito);
		btnDirHeader.setVisibility(View.GONE);
		
		View btnBack = findViewById(R.id.btnBackHeader);
		btnBack.setVisibility(View.GONE);
		
		txt = (TextView) findViewById(R.id.txtNomeBandeiraCorrida);
		// The flag name row is shown only when the request carries one.
		if (!Util.ehVazio(solObj.getNome_bandeira_chamada())){
			txt.setText(solObj.getNome_bandeira_chamada());
			txt.setVisibility(View.VISIBLE);
		}else{
			txt.setVisibility(View.GONE);
		}
		
		txt = (TextView) findViewById(R.id.txtSolicitacao);
		String dataHoraSolicitacao = solObj.getTimestampSolicitacao();
		if (Util.ehVazio(dataHoraSolicitacao)){
			txt.setVisibility(View.GONE);
		}else{
			// The request timestamp is inserted unchanged into the localized format string, and
			// the row is hidden when there is no timestamp.
			txt.setText(String.format(getResources().getString(R.string.dataSolicitacao), dataHoraSolicitacao));
			txt.setVisibility(View.VISIBLE);
		}
		
		
		// The route button picks the target, then tries the maps navigation app, then Waze, and
		// closes the screen when neither can be used.
		Button btn = (Button) findViewById(R.id.btnRota);
		btn.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GPSDataObj auxGPS = null;
				boolean mapsOkAux=false;
				// The maps path needs a start point. It uses the last saved position and is taken
				// only if isGeoLocValid accepts that point.
				if (mapsOk){
					UltimaPosicaoSetupObj posicao =  UltimaPosicaoSetupObj.carregarForceSharedPrefs(DetalhesCorridaActivity.this);
					auxGPS = new GPSDataObj(posicao.getLng().doubleValue(), posicao.getLat().doubleValue());
					if (auxGPS != null && isGeoLocValid(auxGPS)){
						mapsOkAux = true;
					}else{
						mapsOkAux = false;
					}
				}
				
				// The pickup address is the default target.
				double targetLat = solObj.getEndereco().getLat();
				double targetLng = solObj.getEndereco().getLng();
				
				//verifica se o passageiro já entrou no veiculo e se sim, procura o endereco desejado no destino.
				RegistroCorridaObj reg = solObj.getRegistroCorrida();
				// Once the stored registration says the passenger got in, a valid destination
				// replaces the pickup. An invalid destination keeps the pickup.
				if (RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(reg.getRegistro())){
					double latDesejado = solObj.getEndereco().getLatDesejado();
					double lngDesejado = solObj.getEndereco().getLngDesejado();
					if (!Util.invalidPosition(latDesejado, lngDesejado)){
						targetLat = latDesejado;
						targetLng = lngDesejado;
					}
				}
				
				
				if (mapsOkAux){
					openingExternal = true;
					String latitudeString = auxGPS.getLatitudeString();
					String longitudeString = auxGPS.getLongitudeString();
					
					// Coordinates are rounded to six decimals before being put in the URL. For
					// example, -23.5505199 gives Math.round(-23550519.9) = -23550520, which
					// divided by 1e6 is -23.55052.
					String latitudeDestino =String.valueOf(Math.round(targetLat*1000000d)/1000000d);
					String longitudeDestino = String.valueOf(Math.round(targetLng*1000000d)/1000000d);
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(Uri
							.parse("http://maps.google.com/maps?f=d&hl=pt-br" + "&saddr="
									+ latitudeString + "," + longitudeString + "&daddr="
									+ latitudeDestino + "," + longitudeDestino + "&dirflg=d&nav=1"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					// Names an explicit navigation activity. When that package is missing, the
					// catch retries with the second package, and if both fail, mapsOkAux goes back
					// to false so the Waze or finish branch below runs.
					intent.setClassName("com.google.android.apps.m4ps",
							"com.google.android.maps.driveabout.app.NavigationActivity");
					
					try{
						startActivity(intent);
					}catch (ActivityNotFoundException e) {
						intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.driveabout.app.NavigationActivity");
						try{
							startActivity(intent);
						}catch (ActivityNotFoundException e2) {
							mapsOkAux = false;
						}
					}
				}
				
				if (wazeOk && !mapsOkAux){
					openingExternal = true;
					GPSDataObj gpsData = new GPSDataObj(targetLng, targetLat);
					String url = "waze://?ll=" + gpsData.getLatitudeString()+ ","
							+ gpsData.getLongitudeString() + "&navigate=yes";
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}
				
				// With no usable navigation app, the details screen is closed instead.
				if (!wazeOk && !mapsOkAux){
					openingExternal = false;
					finish();
				}
				
			}
		});
		
		
		btn = (Button) findViewById(R.id.btnCancelar);
		// The cancel button is shown and wired only when the driver configuration allows
		// cancelling.
		if (configTaxistaObj.getPermitir_cancelar_corrida()){
			btn.setVisibility(View.VISIBLE);
			btn.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
			btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					iniciarCancelamento();
				}
			});
		}else{
			btn.setVisibility(View.GONE);
		}
		
		btnLigar = (Button) findViewById(R.id.btnLigar);
		if (configTaxistaObj.getPermitir_ligar_passageiro()){
			btnLigar.setVisibility(View.VISIBLE);
			btnLigar.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
			
			
			// Reading the phone inside a try means a missing address or phone just leaves
			// telefonePassageiro empty.
			try{
				telefonePassageiro = solObj.getEndereco().getTelefone().trim();
			}catch(Exception e){
				
			}
			
			// " - " and the number are appended to the label only when a number exists.
			btnLigar.setText(btnLigar.getText() + (Util.ehVazio(telefonePassageiro) ? "" : " - " + telefonePassageiro ));
			btnLigar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The phone is read again, and only its alphanumeric characters are validated
					// and dialed. An invalid number makes the click do nothing.
					String tel = solObj.getEndereco().getTelefone();
					if (!Util.validarTelefone(Util.apenasAlfanumericos(tel)))
						return;
				    TelephonyManager mTM = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				    // The call-state listener is registered before the call starts, so the
				    // off-hook event that follows is not missed.
				    mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
					String url = "tel:" + Util.apenasAlfanumericos(tel);
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
					appVaiLigar = true;
					startActivity(intent);
				}
			});
		}else{
			btnLigar.setVisibility(View.GONE);
		}
		
		
		btnRegistro = (Button) findViewById(R.id.btnRegistro);
		btnRegistro.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		btnRegistro.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The setup objects are reloaded so the request uses the latest saved registration
				// and ids.
				solObj = SolicitacaoSetupObj.carregar(DetalhesCorridaActivity.this);
				configObj = ConfiguracaoObj.carregar(DetalhesCorridaActivity.this);
				taxiObj = TaxiSetupObj.carregar(DetalhesCorridaActivity.this);
				
				registroObj = new RegistrarEventoCorridaTaxistaObj();
				registroObj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
				registroObj.setId(solObj.getSolicitacaoID());
				registroObj.setTaxista_id(taxiObj.getTaxistaID());
				
				// getProximoRegistroTaxista gives the event that follows the stored one. An empty
				// result means there is no next step, so nothing is sent and recontextualizarApp
				// is called.
				String reg = RegistroCorridaEnum.getProximoRegistroTaxista(solObj);
				if (Util.ehVazio(reg)){
					recontextualizarApp();
					return;
				}

				registroObj.setRegistro(reg);
				// At the passenger-exit step, when the request requires a fare or already has one,
				// the fare panel opens and the ride is closed by FinalizarCorridaService.
				// Otherwise the event is sent directly.
				if (RegistroCorridaEnum.SAIDA_PASSAGEIRO.getData().equals(reg) && 
						(solObj.getRequerValor() ||  !Util.ehVazio(solObj.getValor_corrida()))){
					setValorCorrida(solObj.getSolicitacaoID());
				}else{
					// Set before sending so that a status push arriving during the request does
					// not close the screen.
					mudandoStatus = true;
					registroService.enviar(registroObj);
					mostrarEnderecoRelevante(); //atualizar o label para ele mudar de endereco de origem.
				}
				
				
			}
		});
		
		
		// With a known phone, the driver chooses between SMS and the central chat. Without one,
		// the chat is searched right away.
		btnMensagem = (Button) findViewById(R.id.btnMensagem);
		btnMensagem.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		btnMensagem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!Util.ehVazio(telefonePassageiro)){
					perguntarDestinatarioMsg();
				}else{
					buscarConversaPrivativa();
				}
			}
		});
		
		txt = (TextView) findViewById( R.id.txtNome );
		// Upper-cased with the Brazilian locale.
		txt.setText( solObj.getEndereco().getNome().toUpperCase(Util.getBrasilLocale())  );
		
		TextView txtNumOS = (TextView) findViewById( R.id.txtNumOS );
		txtNumOS.setText( solObj.getSolicitacao().getId() );
		
		txt = (TextView) findViewById( R.id.txtEndereco );
		// Builds "endereco, complemento, bairro" and skips the empty parts.
		// mostrarEnderecoRelevante later rewrites this label in the same way or with the
		// destination.
		String aux = solObj.getEndereco().getEndereco();
		if (!Util.ehVazio(solObj.getEndereco().getComplemento())){
			aux = aux + ", " + solObj.getEndereco().getComplemento();
		}
		if (!Util.ehVazio(solObj.getEndereco().getBairro())){
			aux = aux + ", " + solObj.getEndereco().getBairro();
		}
		
        txt.setText( aux );
        
        // The note, observation and starting-reference blocks each show only when their text is
        // not empty.
        View lay = findViewById(R.id.layNota);
        aux = solObj.getAviso_taxista();
        if (Util.ehVazio(aux)){
        	lay.setVisibility(View.GONE);
        }else{
        	 txt = (TextView) findViewById( R.id.txtNota );
        	 txt.setText( aux );
        	 lay.setVisibility(View.VISIBLE);
        }
        
        
        lay = findViewById(R.id.layObservacao);
        aux = solObj.getEndereco().getObservacao();
        if (Util.ehVazio(aux)){
        	lay.setVisibility(View.GONE);
        }else{
        	 txt = (TextView) findViewById( R.id.txtObs );
        	 txt.setText( aux );
        	 lay.setVisibility(View.VISIBLE);
        }
        
        lay = findViewById(R.id.layRefPartida);
        aux = solObj.getReferencia_partida();
        if (Util.ehVazio(aux)){
        	lay.setVisibility(View.GONE);
        }else{
        	txt = (TextView) findViewById( R.id.txtRefPartida );
        	txt.setText( aux );
        	lay.setVisibility(View.VISIBLE);
        }
        
        // The scroll area is made visible only after all fields are filled.
        View scroll = findViewById(R.id.scroll);
        scroll.setVisibility(View.VISIBLE);
        
        
	}

	

	

	/**
	 * Dialog that offers the central chat or an SMS with a preset text. The message list stays
	 * hidden until SMS is chosen.
	 */
	@SuppressLint("InflateParams")
	protected void perguntarDestinatarioMsg() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    //carrega o layout para a mensagem da corrida
	    LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    View layout = li.inflate(R.layout.escolher_sms_msg, null);
	    builder.setView(layout);
	    final AlertDialog alertDialog  = builder.create();
	    
	    TextView txtTitulo = (TextView) layout.findViewById(R.id.txtTitle);
	    
	    final ListView listView = (ListView) layout.findViewById(R.id.list);
	    listView.setVisibility(View.GONE);
	    
	    Button btnSMS = (Button) layout.findViewById(R.id.btnSMS);
	    btnSMS.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
	    
	    Button btnCancelar = (Button) layout.findViewById(R.id.btnCancelar);
	    btnCancelar.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
	    
	    final Button btnCentral = (Button) layout.findViewById(R.id.btnCentral);
	    btnCentral.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
	    
	    // Closes the dialog before the chat lookup, because that lookup shows its own progress and
	    // results.
	    btnCentral.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				buscarConversaPrivativa();
			}
		});
	    
	    // Swaps the buttons for the message list inside the same dialog and fills the list.
	    btnSMS.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
		        listView.startAnimation(AnimationUtils.loadAnimation(DetalhesCorridaActivity.this, R.anim.anim_slide_up));
		        btnSMS.startAnimation(AnimationUtils.loadAnimation(DetalhesCorridaActivity.this, R.anim.anim_slide_exit_up));
		        btnSMS.setVisibility(View.GONE);
		        
		    	btnCentral.setVisibility(View.GONE);
		    	btnCentral.setAnimation(AnimationUtils.loadAnimation(DetalhesCorridaActivity.this, R.anim.anim_slide_exit_up));
		    	
		        listView.setVisibility(View.VISIBLE);
		        txtTitulo.setText(R.string.escolha_msg_sms);
		        
	        	escolherSMSMensagem();
			}

			private void escolherSMSMensagem() {
				
		        Context ctx = getBaseContext();
		        int string_array_id;
		        // The preset texts depend on the vehicle type: the moto array, then the executive
		        // car array, otherwise the taxi array.
		        if (Util.isMotoTaxi(ctx)){
		            string_array_id = R.array.sms_msg_array_moto;
		        }else if (Util.isTaxiExecutivo(ctx)){
		            string_array_id = R.array.sms_msg_array_carro;
		        }else{
		            string_array_id = R.array.sms_msg_array_taxi;
		        }
		        
		        final String arraySMSMsgs[] = getResources().getStringArray(string_array_id);
		        ListAdapter listAdapter = new ArrayAdapter<String>(DetalhesCorridaActivity.this, android.R.layout.simple_list_item_1, arraySMSMsgs);
		        listView.setAdapter(listAdapter);
		        
		        listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						alertDialog.dismiss();
						
						// The sent text is the chosen item, then " - ", the model label with the
						// model, "; ", and the plate label with the plate. For example, item A,
						// model M and plate P give "A - <modelo>M; <placa>P".
						String mensagemTotal = arraySMSMsgs[position] + " - " + getResources().getString(R.string.modelo) + taxiObj.getModelo() +"; " + getResources().getString(R.string.placa) + taxiObj.getPlaca();
						
						Toast.makeText(DetalhesCorridaActivity.this, R.string.enviando_sms, Toast.LENGTH_SHORT).show();
						
						// The SMS goes to the trimmed telefonePassageiro read during setup.
						final SendSMS sendSMS = SendSMS.getInstance();
						sendSMS.sendSMS(DetalhesCorridaActivity.this, telefonePassageiro, mensagemTotal);
					}
				});
			}
		});
	    
	    btnCancelar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	  		
	    // Shown only while the activity is still running.
	    if (Util.isRunning(this))
	    	alertDialog.show();
	}

	

	/**
	 * Asks the server for the driver's conversations and opens the first non-group one in
	 * MensagensActivity, which is started with no history.
	 */
	protected void buscarConversaPrivativa() {
		if (listaConversasService == null){
			listaConversasService = new ListaConversasService(this, new ICallback() {
				
				@Override
				public void callback(String msgErro, Serializable resposta) {
					boolean erro = true;
					if (resposta != null){
						ListaConversasObj obj = (ListaConversasObj) resposta;
						if (obj.isSuccess()){
							Conversa[] conversas = obj.getResponse();
							Conversa conversa =null;
							// The first non-group conversation wins. If there are only group
							// conversations, a "not available" warning is shown instead.
							for(Conversa c : conversas){
								if (!c.isGrupo()){
									conversa = c;
									break;
								}
							}
							
							if (conversa != null){
								erro = false;
								
								Intent intent = new Intent(DetalhesCorridaActivity.this, MensagensActivity.class);
								intent.putExtra(Util.INTENT_PARAM, conversa);
								intent.putExtra(Util.INTENT_PUSH, Boolean.FALSE);
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(intent);
							}else{
								Util.showMessageAviso(DetalhesCorridaActivity.this, getResources().getString(R.string.conversaPrivativaNaoDisponivel));
							}
							
						}
					}
					
					// Failures show the server's message only when it has one. Otherwise they fail
					// silently.
					if (erro){
						if (!Util.ehVazio(msgErro)){
							Util.showMessageAviso(DetalhesCorridaActivity.this, msgErro);
						}
					}
				}
			});
		
		}
		
		// The request is keyed only by the driver id and shows a progress indicator.
		ListaConversasObj obj = new ListaConversasObj();
		obj.setTaxista_id(taxiObj.getTaxistaID());
		listaConversasService.setShowProgress(true);
		listaConversasService.enviar(obj);
		
	}

	/**
	 * Once any registration exists, the distance block becomes INVISIBLE, which keeps its layout
	 * space.
	 */
	private void mostrarDistancia(){
		RegistroCorridaObj obj = solObj.getRegistroCorrida();
		if (obj != null && !Util.ehVazio(obj.getRegistro())){
			View lay = findViewById(R.id.layDistanciaPassageiro);
			lay.setVisibility(View.INVISIBLE);
		}else{
			// When no distance text is shown yet, the straight-line distance from the last saved
			// position is shown at once. calcularDistancia is then requested in either case.
			if (txtDistancia == null || Util.ehVazio(txtDistancia.getText().toString())){
				UltimaPosicaoSetupObj  u =  UltimaPosicaoSetupObj.carregarForceSharedPrefs(this);
				// The argument order here is longitude of the start, longitude of the end,
				// latitude of the start, latitude of the end.
				Double metros = Util.calcularDistanciaMetrosByLongLat(u.getLng(), solObj.getEndereco().getLng(), u.getLat(), solObj.getEndereco().getLat());
				apresentarDistancia(metros, metros);
			}
			calcularDistancia(solObj.getEndereco().getLat(), solObj.getEndereco().getLng());
		}
	}
	
	/**
	 * Opens the fare panel for the final step. OK validates the value, confirms low values and
	 * sends it with enviarValor, and Cancel only hides the panel.
	 */
	private void setValorCorrida(final String solicitacaoId) {
		final View layout =  findViewById(R.id.layValorCorrida);
		if (edtValor == null){
			edtValor  =(EditText) layout.findViewById(R.id.edtValorCorrida);
			edtValor.addTextChangedListener(EditTextMask.insert(edtValor, 2));
		}
		
		edtObs = (EditText) layout.findViewById(R.id.edtObservacao);
		
		// The observation field is shown only when the request requires it. It is never hidden
		// again here.
		if (solObj != null && solObj.getRequerObs()){
			layout.findViewById(R.id.obsLabel).setVisibility(View.VISIBLE);
		    edtObs.setVisibility(View.VISIBLE);
		}
		
		// A preset fare is shown read-only and grey. Otherwise the field is cleared and the caret
		// put at the end.
		if (!Util.ehVazio(solObj.getValor_corrida())){
			edtValor.setText(solObj.getValor_corrida());
			edtValor.setFocusable(false);
			edtValor.setBackgroundColor(Color.TRANSPARENT);
			edtValor.setTextColor(Color.parseColor("#737373"));
		}else{
			edtValor.setText("");
			edtValor.setSelection(edtValor.getText().length());
		}

		
		// Runs 400 ms later, after this method has made the panel visible, so focus and the
		// keyboard go to a shown field.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				edtValor.requestFocus();
				ManagerUtil.showSoftKeyboard(DetalhesCorridaActivity.this, edtValor);	
			}
		}, 400);
		
		Button btnOk = (Button) layout.findViewById(R.id.btnOK);
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The trimmed value is written back so the field matches what gets checked and
				// sent.
				final String valor = edtValor.getText().toString().trim();
				edtValor.setText(valor);
				final String observacao = edtObs.getText().toString();
				
				// Clicks with an invalid, empty or "0,00" value are ignored without any message.
				if (Util.ehDinheiroValido(valor) && !Util.ehVazio(valor) && !"0,00".equals(valor)){
					String strValorConfirmacao = Util.getValorConfirmacao(DetalhesCorridaActivity.this);
					// The threshold defaults to 3.2. A configured string is reduced to its digits
					// and divided by 100, so digits "500" give 5.0, and a parse failure keeps 3.2.
					Double valorConfirmacao = 3.2;
					if (!Util.ehVazio(strValorConfirmacao)){
						try{
							valorConfirmacao = new Double(Util.extractOnlyNumbers(strValorConfirmacao))/100;
						}catch(Exception e){
							//ignora, usa o valor padrao.
						}
					}
						
					BigDecimal money = Util.moneyToBigDecimal(valor);
					// Values at or below the threshold need confirmation. With 3.2, "2,50" giving
					// 2.5 opens the dialog, while "15,00" is sent directly.
					if (money.doubleValue() <= valorConfirmacao){
						confirmarValor(valor, observacao);
					}else{
						enviarValor(valor, solicitacaoId, observacao);
					}
				}

			}

			// "Yes" sends the value. "No" does nothing, so the fare panel stays open for a
			// correction.
			private void confirmarValor(final String valor, final String observacao) {
				Builder builder = new Builder(DetalhesCorridaActivity.this);
				builder.setTitle(R.string.aviso);
				builder.setMessage(String.format(getResources().getString(R.string.confirmarValorBaixo), "R$" + valor ));
				builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
		 			public void onClick(DialogInterface dialog, int which) {
		 				enviarValor(valor, solicitacaoId, observacao);
		 			}
		 		});
	
				builder.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
		 			public void onClick(DialogInterface dialog, int which) {}
		 		});
		 		
			    builder.create().show();
			}
		});
		
		Button btncancel = (Button) layout.findViewById(R.id.btnCancelar);
		btncancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layout.setVisibility(View.GONE);
			}
		});
		
		layout.setVisibility(View.VISIBLE);
	}

	protected void enviarValor(String valor, String solicitacaoId, String observacao) {
		FinalizarCorridaObj obj = new FinalizarCorridaObj();
		obj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
		obj.getSolicitacao().setId(solicitacaoId);
		obj.getSolicitacao().setNumero_autorizacao(null);
		obj.getSolicitacao().setTaxista_id(taxiObj.getTaxistaID());
		obj.getSolicitacao().setValor_corrida(Util.formatValue(valor));
		obj.getSolicitacao().setObservacao_taxista(observacao);
		this.mudandoStatus = true;
		finalizarCorridaService.enviar(obj);
	}

	
	
	/**
	 * Any reply clears mudandoStatus before the result is handled on the handler's thread. Success
	 * goes to finalizarCorrida, and failure only shows a non-empty message.
	 */
	private void servicoFinalizar() {
		finalizarCorridaService = new FinalizarCorridaService(this, new ICallback() {

			@Override
			public void callback(final String msgErro, final Serializable resposta) {
				
				DetalhesCorridaActivity.this.mudandoStatus = false;
				handler.post(new Runnable() {
					@Override
					public void run() {
						boolean erro = true;
				    	if (resposta != null){
				    		DefaultObj obj = (DefaultObj) resposta;
				    		if (obj.isSuccess()){
				    			erro =false;
				    			finalizarCorrida();
				    		}
				    	}
				    	
						if (erro){
							if (!Util.ehVazio(msgErro)){
								Util.showMessageAviso(DetalhesCorridaActivity.this, msgErro);
							}
						}
					}
				});
			}
		});
	}
	
	/**
	 * An incomplete post and any failed reply both end in recontextualizarApp. A failure with a
	 * message shows it first and calls recontextualizarApp when it is acknowledged.
	 */
	private void inicializarRegistroService() {
		registroService = new RegistrarEventoCorridaTaxistaService(this, new ICallbackIncompletePost() {
			
			@Override
			public void onIncompletePost(Throwable error) {
				recontextualizarApp();
			}
						
			@Override
			public void callback(final String msgErro, final Serializable resposta) {
				
				DetalhesCorridaActivity.this.mudandoStatus = false;
				handler.post(new Runnable() {
					@Override
					public void run() {
						boolean erro = true;
				    	if (resposta != null){
				    		RegistrarEventoCorridaTaxistaObj obj = (RegistrarEventoCorridaTaxistaObj) resposta;
				    		if (obj.isSuccess()){
				    			// The server's registration replaces the local one and is saved,
				    			// so getProximoRegistroTaxista and the labels move to the next
				    			// step.
				    			RegistroCorridaObj reg = new RegistroCorridaObj();
				    			reg.setRegistro(obj.getRegistro());
				    			solObj.setRegistroCorrida(reg);
				    			solObj.salvarRegistro(DetalhesCorridaActivity.this);
				    			erro = false;
				    			
				    			// The passenger-exit registration ends the ride. Any other
				    			// registration only refreshes the button text and the address
				    			// shown.
				    			if (RegistroCorridaEnum.SAIDA_PASSAGEIRO.getData().equals(obj.getRegistro())){
					    			finalizarCorrida();
				    			}else{
					    			mostrarTextoBotaoRegistro();
					    			mostrarEnderecoRelevante(); //atualizar o label para ele mudar de endereco de origem.
				    			}
				    		}
				    	}
				    	
						if (erro){
							if (!Util.ehVazio(msgErro)){
								Util.showMessageAviso(DetalhesCorridaActivity.this, msgErro, new ICallback() {
									@Override
									public void callback(String msgErro, Serializable resposta) {
										recontextualizarApp();
									}
								});
							}else{
								recontextualizarApp();
							}
						}
					}
				});
			}
		});
	}
	
	/**
	 * requerFinalizacao is read before the request is changed. It is later passed on as the
	 * authorization-screen redirect.
	 */
	private void finalizarCorrida() {
		boolean requerFinalizacao = solObj.getRequerFinalizacao();
		SolicitarTaxiObj.StatusSolicitacaoObj status = solObj.getSolicitacao().getStatusSolicitacao();
		// The status is marked finished and its name and client message are blanked before saving.
		// The taxi is then saved as free.
		status.setStatus(StatusSolicitacaoEnum.FINALIZADO.getData());
		status.setNome("");
		status.setMensagem_cliente("");
		solObj.getSolicitacao().setStatus_solicitacao(status);
		solObj.salvar(this);
		taxiObj.setStatus(StatusTaxiEnum.LIVRE);
		taxiObj.salvar(this);
		dispararServicosFinalizacao();
		chamarTelaPrincipal(false, requerFinalizacao);
	}
	
	/**
	 * When the saved coordinates are not empty, starts TaxiFinalizacaoCorridaAndroidService with
	 * the driver id, the request id and the coordinates as strings.
	 */
	private void dispararServicosFinalizacao() {
		UltimaPosicaoSetupObj objSetup =  UltimaPosicaoSetupObj.carregarForceSharedPrefs(this);
		if (Util.ehVazio(String.valueOf(objSetup.getLat())) || Util.ehVazio(String.valueOf(objSetup.getLng()))){
			//usuario nao possui GPS configurado
		}
		
		else{
			Intent service = new Intent(this, TaxiFinalizacaoCorridaAndroidService.class);
			service.putExtra("taxista_id", taxiObj.getTaxistaID());
			service.putExtra("solicitacao_id", solObj.getSolicitacaoID());
			service.putExtra("latitude", objSetup.getLat().toString());
			service.putExtra("longitude", objSetup.getLng().toString());
			startService(service);
		}
	}

	/**
	 * Both services are built lazily. The reasons list is fetched once and cached, and later calls
	 * go straight to the dialog.
	 */
	private void iniciarCancelamento() {
		if (cancelarService == null){
			cancelarService = new CancelarCorridaTaxiService(this, new ICallbackIncompletePost() {
				
				@Override
				public void callback(String msgErro, final Serializable resposta) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// A non-null error message is shown first. A failed reply with no
							// message does nothing, and unlike the registration callbacks this one
							// does not touch mudandoStatus.
							if (msgErro != null){
								Util.showMessageAviso(DetalhesCorridaActivity.this, msgErro);
							}else{
								if (resposta != null){
									DefaultObj obj = (DefaultObj) resposta;
									if (obj.isSuccess()){
										// On success, the taxi is freed, the request is saved as
										// cancelled, and its id is added to RejeitarListSetupObj
										// before returning to the main screen.
										taxiObj.setStatus(StatusTaxiEnum.LIVRE);
										taxiObj.salvar(DetalhesCorridaActivity.this);
										
										solObj.getSolicitacao().getStatusSolicitacao().setStatus(StatusSolicitacaoEnum.CANCELADO.getData());
										solObj.salvar(DetalhesCorridaActivity.this);
										
										RejeitarListSetupObj rejeitarObj = RejeitarListSetupObj.getInstance();
										rejeitarObj.addSolicitacaoID(DetalhesCorridaActivity.this, solObj.getSolicitacaoID());
										
										
										chamarTelaPrincipal(false);
									}
								}
							}
						}
					});
					
				}

				@Override
				public void onIncompletePost(Throwable error) {
					// An incomplete post returns to the main screen with CLEAR_TOP and closes this
					// one.
					Intent it = new Intent(DetalhesCorridaActivity.this, MainTaxistaActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);
					finish();
				}
			});
		}
		
		if (motivoCancelamentoService == null){
			motivoCancelamentoService = new MotivoCancelamentoTaxistaService(this, new ICallback() {
				
				@Override
				public void callback(String msgErro, final Serializable resposta) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if (msgErro != null){
								Util.showMessageAviso(DetalhesCorridaActivity.this, msgErro);
							}else{
								
								if (resposta != null){
									MotivoCancelamentoObj obj = (MotivoCancelamentoObj) resposta;
									if (obj.isSuccess()){
										listaMotivos = obj.getResponse();
										mostrarDialogoCancelamento();
									}
								}
							}
						}
					});
				}
			});
		}
		
		if (listaMotivos == null){
			MotivoCancelamentoObj obj = new MotivoCancelamentoObj();
			motivoCancelamentoService.enviar(obj);
		}else{
			mostrarDialogoCancelamento();
		}
	}

	/**
	 * Shows listaMotivos as a single-choice list. ArrayAdapter labels each row with the item's
	 * toString.
	 */
	private void mostrarDialogoCancelamento(){
		Builder builder = new Builder(this);

	    LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    View layout = li.inflate(R.layout.cancelamento_dialog, null);
	    builder.setView(layout);
	    final AlertDialog alertDialog  = builder.create();
	    
	    final ListAdapter listAdapter = new ArrayAdapter<MotivoCancelamentoObj.MotivoCancelamentoJson>(this, android.R.layout.simple_list_item_single_choice, listaMotivos);
		final ListView listView = (ListView) layout.findViewById(R.id.list);
		listView.setAdapter(listAdapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		motivoEscolhido = null;
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ArrayAdapter uses each row's position as its id, so id indexes listaMotivos
				// directly.
				motivoEscolhido = listaMotivos[(int)id];
			}
		});
		
		Button btnOk = (Button) layout.findViewById(R.id.btnOK);
		Button btnCancelar = (Button) layout.findViewById(R.id.btnCancelar);
		
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (motivoEscolhido != null){
					cancelarCorrida();
					alertDialog.dismiss();
				}
			}
		});
		
		btnCancelar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	    
	    if (Util.isRunning(this))
	    	alertDialog.show();
	}
	
	/**
	 * Called only after the dialog has checked that motivoEscolhido is not null.
	 */
	protected void cancelarCorrida() {
		CancelarCorridaTaxiObj obj = new CancelarCorridaTaxiObj();
		obj.setId(solObj.getSolicitacaoID());
		obj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
		obj.setTaxista_id(taxiObj.getTaxistaID());
		obj.setMotivo_cancelamento_id(motivoEscolhido.getId());
		cancelarService.enviar(obj);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
		
	/**
	 * Hides the progress indicators of the services that were created, so none stays over the
	 * paused screen.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		if (listaConversasService != null){
			listaConversasService.hideProgress();
		}
		
		if (cancelarService != null){
			cancelarService.hideProgress();
		}
		
		if (registroService != null){
			registroService.hideProgress();
		}
		
		if (finalizarCorridaService != null)
			finalizarCorridaService.hideProgress();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the addClientReceiver call made in onResume and stops call-state updates for
		// callListener.
		if (mc !=  null){
			mc.removeClientReceiver(this);
		}
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_NONE);
	}

	
	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		openingExternal = false;
		
		// Registered on every resume, so status pushes reach notificationCallback.
		mc.addClientReceiver(this);
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// A stored "1" sets wazeOk and a stored "2" sets mapsOk. A missing or other value leaves
		// both flags as they were.
		String currentMap  = prefs.getString("pref_default_map_route" , null);
		if (!wazeOk){
			wazeOk = "1".equals(currentMap);
		}
		if (!mapsOk){
			mapsOk = "2".equals(currentMap);
		}
		
		contextualizarAmbiente();
	}

	/**
	 * Leaves only when no change is pending and the status is empty, finished or cancelled. For
	 * example, a CANCELADO status with mudandoStatus false calls chamarTelaPrincipal(true), and an
	 * empty status calls chamarTelaPrincipal(false).
	 */
	private void contextualizarAmbiente() {
		SolicitarTaxiObj.StatusSolicitacaoObj status = solObj.getSolicitacao().getStatusSolicitacao();
		Util.dlog("CONTEXTUALIZANDO AMBIENTE DETALHE - STATUS = " + (status != null ? status.getStatus() : null));
		
		boolean statusVazio = status == null || Util.ehVazio(status.getStatus()); 
		if (!mudandoStatus && (statusVazio || 
				StatusSolicitacaoEnum.FINALIZADO.getData().equals(status.getStatus()) || 
				StatusSolicitacaoEnum.CANCELADO.getData().equals(status.getStatus()) )){
			if (statusVazio){
				chamarTelaPrincipal(false);
			}else{
				chamarTelaPrincipal(StatusSolicitacaoEnum.CANCELADO.getData().equals(status.getStatus()));
			}
		}else{
			mostrarTextoBotaoRegistro();
			mostrarEnderecoRelevante();
			mostrarDistancia();
		}
		
	}

	/**
	 * With no registration the label is "arrived". After arrival it is "passenger entered". After
	 * the passenger entered, or for another registration while the request is EM_ANDAMENTO, it is
	 * "ride finished". Anything else gets "passenger entered".
	 */
	private void mostrarTextoBotaoRegistro() {
		RegistroCorridaObj obj = solObj.getRegistroCorrida();
		int texto = R.string.chegouAoLocal;
		if (obj == null || Util.ehVazio(obj.getRegistro())){
			texto = R.string.chegouAoLocal;
		}else if (RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(obj.getRegistro())){
			texto = R.string.passageiroEntrouVeiculo;
		}else if (RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(obj.getRegistro())){
			texto = R.string.corridaFinalizada;
		}else if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())){
			texto = R.string.corridaFinalizada;
		}
		else{
			texto = R.string.passageiroEntrouVeiculo;
		}
		
		if (texto != 0)
			btnRegistro.setText(texto);
	}

	/**
	 * After the passenger entered, shows the destination plus its bairro in yellow. Before that,
	 * or when the destination is empty, shows the pickup in white, built as in inicializarView.
	 */
	private void mostrarEnderecoRelevante() {
		String texto = null;
		RegistroCorridaObj obj = solObj.getRegistroCorrida();
	    TextView txt = (TextView) findViewById( R.id.txtEndereco );
	    
		if (obj != null && RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(obj.getRegistro())){
			texto = solObj.getEndereco().getEnderecoDesejado();
			if (!Util.ehVazio(texto) && !Util.ehVazio(solObj.getEndereco().getBairroDesejado())){
				texto = texto +  ", " + solObj.getEndereco().getBairroDesejado();
			}
		}
		
		if (Util.ehVazio(texto)){
			texto = solObj.getEndereco().getEndereco();
			if (!Util.ehVazio(solObj.getEndereco().getComplemento())){
				texto = texto + ", " + solObj.getEndereco().getComplemento();
			}
			
			if (!Util.ehVazio(solObj.getEndereco().getBairro())){
				texto = texto + ", " + solObj.getEndereco().getBairro();
			}
			txt.setTextColor(Color.WHITE);
		}else{
			txt.setTextColor(Color.parseColor("#FED61E"));
		}
	    txt.setText( texto );
	}
	
	/**
	 * A passenger cancellation saves that flag and plays the call sound. The main screen is
	 * started through the application context with NEW_TASK when cancelled or an external app was
	 * opened, and with CLEAR_TOP otherwise. This screen is always closed.
	 */
	protected void chamarTelaPrincipal(boolean canceladaPeloPassageiro, boolean chamarTelaAutorizacao){
		if (canceladaPeloPassageiro){
			solObj.setCanceladaPeloCliente(true);
			solObj.salvar(this);
			Util.dlog("PASSAGEIRO CANCELOU ----  BRING TO FRONT");
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					ManagerUtil.callTaxiSound(DetalhesCorridaActivity.this);
				}
			});
			
		}
		
		Intent it = new Intent(this, MainTaxistaActivity.class);
		// The authorization redirect is set before the main screen is started, so that screen sees
		// it on start.
		MainTaxistaActivity.setRedirectAutorizacao(this, chamarTelaAutorizacao);
		
		
		if (canceladaPeloPassageiro  || this.openingExternal){
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(it);
		}else{
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
			startActivity(it);
		}
		
		
		finish();
	}
	
	protected void chamarTelaPrincipal(boolean canceladaPeloPassageiro){
		chamarTelaPrincipal(canceladaPeloPassageiro, false);
	}

	@Override
	public void notificationCallback(final Object payload) {
		Util.dlog("NOTIFICATION CALLBACK -----------");	
		
		// Only details payloads are handled, and they run on the handler's thread. A failed reply
		// or a reply with an empty id deletes the stored address and request, then closes the
		// screen once the warning is acknowledged.
		if (payload != null && payload instanceof DetalhesCorridaTaxistaObj){
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					DetalhesCorridaTaxistaObj obj = (DetalhesCorridaTaxistaObj) payload;
					boolean erro = !obj.isSuccess();
					if (obj.isSuccess()){
						if (Util.ehVazio(obj.getResponse().getId())){
							erro = true;
						}else{
							tratarNotificacao(obj.getResponse());	
						}
					}
					
					if (erro){
						solObj.getEndereco().apagar(DetalhesCorridaActivity.this);
						solObj.apagar(DetalhesCorridaActivity.this);
						Util.showMessageAviso(DetalhesCorridaActivity.this, R.string.solicitacaoInvalida, new ICallback() {
							@Override
							public void callback(String msgErro, Serializable resposta) {
								finish();
							}
						});
					}
				}
			});
		}
	}

	protected void tratarNotificacao(DetalhesCorridaTaxistaObj.DetalhesCorridaJson obj) {
		// Only pushes for the current request that carry a status are applied. CANCELADO clears
		// mudandoStatus, so the screen can leave even while a request is pending.
		if (obj.getId().equals(solObj.getSolicitacaoID()) && obj.getStatusSolicitacao() != null){
			if (obj.getStatusSolicitacao().getStatus().equals(StatusSolicitacaoEnum.CANCELADO.getData())){
				this.mudandoStatus = false;
			}
			contextualizarAmbiente();	
		}else{
			Util.dlog("NOTIFICACAO INVALIDA -----------");
			if (obj.getStatusSolicitacao() == null){
				Util.dlog("STATUS SOLICITACAO NULA!!!-----------");
			}
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back-key press is tracked and consumed, and its release is consumed in
		// onKeyUp. The base Activity key handling is skipped for the back key on this screen.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				event.startTracking();
				handled = true;
			}
		}
		return handled || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
			handled = true;
		}
		return handled || super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Counts an off-hook state only when this screen started the call, and consumes appVaiLigar so
	 * later calls are not counted.
	 */
	private class EndCallListener extends PhoneStateListener  {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if(TelephonyManager.CALL_STATE_OFFHOOK == state && appVaiLigar){
                ligando = true;
                appVaiLigar = false;
            }
            
            if (state == TelephonyManager.CALL_STATE_IDLE){
            	if (ligando){
            		
            	}
            }
        }
    }
}
