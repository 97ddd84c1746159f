/*
 * Lets a driver review, edit and confirm their vehicle's details: plate, model, model year,
 * passenger count, and, for non-moto taxis, large trunk and wheelchair adaptation. onCreate marks
 * the stored TaxiSetupObj as unconfirmed and then fetches the vehicle record through
 * DadosVeiculoService, saving and displaying it on success. Edits made in the dialogs change only
 * the on-screen text and the two checked* flags; they are not saved yet. The confirm button sends
 * those values through TratarDadosVeiculoService. Only a successful reply copies them into
 * taxiObj, marks it confirmed, saves it and opens MainTaxistaActivity. Both service callbacks
 * touch views only through runnables posted to handler.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.BaseFragmentActivity;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.DadosVeiculoObj;
import br.com.lorravio.taxi.taximachine.obj.json.TratarDadosVeiculoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.servico.DadosVeiculoService;
import br.com.lorravio.taxi.taximachine.servico.TratarDadosVeiculoService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.Serializable;

public class SetTaxiActivity extends BaseFragmentActivity  implements View.OnClickListener{
	/**
	 * Loaded once in onCreate; its isPermite_cadastro_pelo_app flag decides whether tapping a row
	 * opens an editor or only shows a notice.
	 */
	private ConfiguracaoTaxistaSetupObj confSetupObj;	
	private TextView txtModelo,txtAnoModelo,txtPlaca,txtNumPassageiros;
	private ImageView imgCheckedPortaMalasGrande,imgCheckedCadeirante;
	private View layModelo,layAnoModelo,layPlaca,layNumPassageiros,layPortaMalasGrande,layCadeirante;
	/**
	 * Current state of the two on-screen toggles. They are filled from taxiObj after a fetch,
	 * flipped by taps, and written back to taxiObj only after a successful confirmation.
	 */
	private boolean checkedPortaMalasGrande,checkedCadeirante;
	private Handler handler;
	/**
	 * Last plate text accepted by the Brazilian check in setPlaca; the text watcher restores it
	 * when a keystroke produces an invalid plate.
	 */
	private CharSequence ultimaPlaca;
	private Button btnConfirmar,btnBackHeader,btnContinueHeader;
	/**
	 * Persisted vehicle setup, loaded in onCreate and saved after a successful fetch and after a
	 * successful confirmation.
	 */
	private TaxiSetupObj taxiObj=null;
	/**
	 * Both services are kept as fields so onPause can hide their progress indicators.
	 */
	private TratarDadosVeiculoService service;
	private DadosVeiculoService veiculoService;
	
	
	@Override
	public void onPause() {	
		super.onPause();
		// service is created only when confirm is tapped, so it can still be null here.
		if (service!=null){
			service.hideProgress();
		}
		if (veiculoService!=null){
			veiculoService.hideProgress();
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.settaxi);      
		handler = new Handler();
		confSetupObj = ConfiguracaoTaxistaSetupObj.carregar(this);
		taxiObj = TaxiSetupObj.carregar(this);
		// Cleared and saved first, so leaving this screen without a successful confirmation leaves
		// the vehicle stored as unconfirmed.
		taxiObj.setVeiculoConfirmado(false);
		taxiObj.salvar(this);
		// Must run before carregarDados, which writes to the text views assigned in
		// inicializarView.
		inicializarView();
	    carregarDados();
		
		
	}

	/**
	 * Copies taxiObj into the views and toggle flags. It runs only after a successful fetch, and
	 * each flag change is followed by its redraw method.
	 */
	private void mostrarDados() {
		txtPlaca.setText(taxiObj.getPlaca());		
		txtModelo.setText(taxiObj.getModelo());
		txtAnoModelo.setText(taxiObj.getAno_modelo());		
		txtNumPassageiros.setText(taxiObj.getNumeroPassageiros().toString());
		checkedCadeirante = taxiObj.getCadeirante();
		atualizarCadeirante();
		checkedPortaMalasGrande = taxiObj.getPortaMalasGrande();
		atualizarPortaMalasGrande();
		
		
	}

	private void carregarDados() {
		btnContinueHeader = (Button) findViewById(R.id.btnContinueHeader);
		btnContinueHeader.setVisibility(View.GONE);
		// Blank until the fetch succeeds; on failure the fields stay empty.
		txtPlaca.setText(""); 
		txtModelo.setText("");
		txtAnoModelo.setText("");		
		txtNumPassageiros.setText("");

		veiculoService = new DadosVeiculoService(SetTaxiActivity.this, new ICallback() {
        
			@Override
		    public void callback(String msgErro,Serializable resposta) {
					
			// The Handler was created in onCreate on the main thread, so the response is handled
			// there and can update views.
			handler.post(new Runnable(){								
				
				@Override
				public void run() {
							
					// Stays true unless the response is non-null and reports success.
					boolean erro = true;
					if(resposta!=null){						
						DadosVeiculoObj  dados =(DadosVeiculoObj)resposta;
						if(dados.isSuccess()){
							taxiObj.setPortaMalasGrande(dados.getResponse().getPorta_malas_grande());
							taxiObj.setCadeirante(dados.getResponse().getAdaptado_cadeirante());
							taxiObj.setModelo(dados.getResponse().getModelo());
							try{
								// The passenger count arrives as text. Anything Integer.parseInt
								// rejects, such as "abc" or null, falls back to 5.
								taxiObj.setNumeroPassageiros(Integer.parseInt(dados.getResponse().getPassageiros()));
							}
							catch(Exception e ){
								taxiObj.setNumeroPassageiros(5);
							}
							taxiObj.setPlaca(dados.getResponse().getPlaca());
							// The record is keyed by the login ID. Confirmation later sends
							// getTaxistaID as the request id.
							taxiObj.setTaxistaID(taxiObj.getTaxistaLoginID());
							taxiObj.setAno_modelo(dados.getResponse().getAno_modelo());
							taxiObj.salvar(SetTaxiActivity.this);
							erro = false;
						}								
					}
					if(erro){
						// A failure with an empty message is silent.
						if (!Util.ehVazio(msgErro)){
							Util.showMessageAviso(SetTaxiActivity.this,msgErro);
						}					
						
					}
					else{
						mostrarDados();
					}	
				}								
				
			}); 
										
		}
	});		
		DadosVeiculoObj obj = new DadosVeiculoObj();
		ConfiguracaoObj c = ConfiguracaoObj.carregar(SetTaxiActivity.this);
		// The request names the driver by login ID and the device by the registration ID stored in
		// ConfiguracaoObj.
		obj.setTaxista_id(taxiObj.getTaxistaLoginID());
		obj.setUser_id(c.getRegistroServidor().getRegistrationID());
		
		// The progress indicator stays up while the request runs; onPause hides it.
		veiculoService.setShowProgress(true);
		veiculoService.enviar(obj);
		
	
	}
	

	private void inicializarView() {
		
		checkedCadeirante =  false;
		checkedPortaMalasGrande = false;
	    // For moto taxis the header text changes, and the trunk and wheelchair rows are hidden
	    // further down without listeners, so those flags cannot be toggled here.
	    if (Util.isMotoTaxi(this)){
	    	 TextView txtHeader = (TextView)findViewById(R.id.txtHeader);
			 txtHeader.setText(R.string.moto);
	    }
		
		txtAnoModelo = (TextView) findViewById(R.id.txtAnoModelo);
		txtPlaca = (TextView) findViewById(R.id.txtPlaca);
		txtNumPassageiros = (TextView) findViewById(R.id.txtNumPassageiros);
		txtModelo = (TextView) findViewById(R.id.txtModelo);
		
		btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
		btnBackHeader.setText(R.string.voltar);
		btnBackHeader.setOnClickListener(new View.OnClickListener () {  
			 @Override
			 public void onClick(View v) {
					 // Going back opens the login screen and finishes this one. The vehicle stays
					 // unconfirmed because onCreate cleared the flag.
					 Intent it = new Intent(SetTaxiActivity.this, LoginTaxistaActivity.class);
					 startActivity(it);
					 finish();
			 }  
		});	
		
		
		imgCheckedPortaMalasGrande = (ImageView) findViewById(R.id.imgCheckedPortaMalasGrande);		
		imgCheckedPortaMalasGrande.setImageDrawable(getResources().getDrawable(android.R.drawable.checkbox_off_background));
		imgCheckedCadeirante = (ImageView) findViewById(R.id.imgCheckedCadeirante);
		imgCheckedCadeirante.setImageDrawable(getResources().getDrawable(android.R.drawable.checkbox_off_background));
		
		layPlaca = findViewById(R.id.laySetPlaca);
		layPlaca.setOnClickListener(this);
		
		layModelo = findViewById(R.id.laySetModelo);
		layModelo.setOnClickListener(this);
		
		layAnoModelo = findViewById(R.id.laySetAnoModelo);
		layAnoModelo.setOnClickListener(this);
		
		layNumPassageiros = findViewById(R.id.laySetNumPassageiros);
		layNumPassageiros.setOnClickListener(this);
		
		layCadeirante = findViewById(R.id.laySetCadeirante);
		layPortaMalasGrande = findViewById(R.id.laySetLargeTrunk);
		 if (Util.isMotoTaxi(this)){
			 
			 layPortaMalasGrande.setVisibility(View.GONE);
			 layCadeirante.setVisibility(View.GONE); 
		 }
		 else{
		layPortaMalasGrande.setOnClickListener(this);
		layCadeirante.setOnClickListener(this);
		 }
		
		btnConfirmar = (Button) findViewById(R.id.btnConfirmarDados);
		btnConfirmar.setOnClickListener(new View.OnClickListener () {  
			 @Override
			 public void onClick(View v) {
				 if (validarDados()){
					 try {
						// A new service is created on each tap and replaces the field, so onPause
						// hides the progress of the latest request.
						service = new TratarDadosVeiculoService(SetTaxiActivity.this, new ICallback() {
                       
					    @Override
					    public void callback(String msgErro,Serializable resposta) {
							handler.post(new Runnable(){								
								@Override
								public void run() {
									boolean erro = true;
									if(resposta!=null){
										DefaultObj resp =(DefaultObj)resposta;	
										// On failure taxiObj keeps the fetched values and remains
										// unconfirmed.
										if(resp.isSuccess()){																				
											taxiObj.setCadeirante(checkedCadeirante);
											taxiObj.setPortaMalasGrande(checkedPortaMalasGrande);
											// Empty passenger text leaves the stored count alone.
											// Otherwise the text is numeric, because only
											// mostrarDados and mostrarPassageiros set it, both
											// from an integer.
											if (!Util.ehVazio(txtNumPassageiros.getText().toString())){
												taxiObj.setNumeroPassageiros(Integer.parseInt(txtNumPassageiros.getText().toString()));
											}
											taxiObj.setPlaca(txtPlaca.getText().toString().trim());
											taxiObj.setModelo(txtModelo.getText().toString().trim());
											taxiObj.setAno_modelo(txtAnoModelo.getText().toString().trim());
											taxiObj.setVeiculoConfirmado(true);
											taxiObj.salvar(SetTaxiActivity.this);
											erro = false;
											Intent it = new Intent(SetTaxiActivity.this,MainTaxistaActivity.class);
											it.putExtra(Util.INTENT_GOTO_MAP_SCREEN, true);
											startActivity(it);
											finish();											
											 
										}
									
									}
									if (erro){
										if (!Util.ehVazio(msgErro)){
											Util.showMessageAviso(SetTaxiActivity.this,msgErro);
										}										
									}
									
								}								
								
							}); 
														
						}
					});		
						ConfiguracaoObj c = ConfiguracaoObj.carregar(SetTaxiActivity.this);
						TratarDadosVeiculoObj obj = new TratarDadosVeiculoObj();
						// Veiculo is an inner class, so it needs an enclosing
						// TratarDadosVeiculoObj instance. A separate new instance is used for
						// that, not obj.
						TratarDadosVeiculoObj.Veiculo veiculo  = new TratarDadosVeiculoObj().new Veiculo();
						veiculo.setAdaptado_cadeirante(checkedCadeirante);
						veiculo.setPorta_malas_grande(checkedPortaMalasGrande);
						// Sent as raw text, which may be empty if the fetch never succeeded.
						veiculo.setPassageiros(txtNumPassageiros.getText().toString());
						veiculo.setPlaca(txtPlaca.getText().toString().trim());
						veiculo.setModelo(txtModelo.getText().toString().trim());
						veiculo.setAno_modelo(txtAnoModelo.getText().toString().trim());
						
						obj.setUser_id(c.getRegistroServidor().getRegistrationID());
						obj.setVeiculo(veiculo);
						obj.setId(taxiObj.getTaxistaID());
						service.enviar(obj);
					} catch(Exception e) {    		
						
					}  
				 }		 
				 
			 }  
		});	
			
		
		
	}
	
	
	/**
	 * The preselected item is the count minus one, so a stored count of 4 highlights index 3.
	 * Picking index 2 sets the count to 3 both in taxiObj (held in memory, not saved) and on
	 * screen.
	 */
	protected void mostrarPassageiros() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.numpassageiros)
		.setCancelable(true)
		.setSingleChoiceItems(R.array.numero_passageiro, taxiObj.getNumeroPassageiros()-1, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				taxiObj.setNumeroPassageiros(which+1);
				txtNumPassageiros.setText(String.valueOf(which+1));
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}	
	
	/**
	 * Chooses the platform's on or off checkbox drawable from the flag. Call it after every change
	 * to checkedPortaMalasGrande.
	 */
	public void atualizarPortaMalasGrande(){
		
		if(checkedPortaMalasGrande){
			imgCheckedPortaMalasGrande.setImageDrawable(getResources().getDrawable(android.R.drawable.checkbox_on_background));
		}else{
			imgCheckedPortaMalasGrande.setImageDrawable(getResources().getDrawable(android.R.drawable.checkbox_off_background));
		}		
	}
	
	/**
	 * Same as atualizarPortaMalasGrande, for checkedCadeirante.
	 */
	public void atualizarCadeirante(){
		
		if(checkedCadeirante){
			imgCheckedCadeirante.setImageDrawable(getResources().getDrawable(android.R.drawable.checkbox_on_background));
		}else{
			imgCheckedCadeirante.setImageDrawable(getResources().getDrawable(android.R.drawable.checkbox_off_background));
		}		
	}
	
	public boolean validarDados(){
		

		return true;
	}


	@Override
	public void onClick(View v) {
		
		// When app registration is not allowed, every row tap shows the naocadastrar notice and
		// opens no editor.
		if(confSetupObj.isPermite_cadastro_pelo_app()){
			switch (v.getId()){	    		

			case R.id.laySetPlaca:
				setPlaca();
				break;

			case R.id.laySetModelo:
				setModelo();
				break;
			case R.id.laySetAnoModelo:
				setAnoModelo();
				break;
			
			case R.id.laySetLargeTrunk:
				// Flips only the in-memory flag and its image; the value goes to the server when
				// confirm is tapped.
				checkedPortaMalasGrande = !checkedPortaMalasGrande;
				atualizarPortaMalasGrande();
				break;
			
			case R.id.laySetCadeirante:
				checkedCadeirante = !checkedCadeirante;
				atualizarCadeirante();
				break;
			
			case R.id.laySetNumPassageiros:
				mostrarPassageiros();
				break;
				
			}
		}
		else{
			Util.showMessageAviso(SetTaxiActivity.this,getResources().getString(R.string.naocadastrar));
		}
		
		
	}

	/**
	 * Reuses modelo_dialog with its title changed and writes the result only to txtAnoModelo.
	 */
	private void setAnoModelo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.modelo_dialog, null);
		
		builder.setView(layout);
		final AlertDialog alertDialog = builder.create();
		TextView t = (TextView)layout.findViewById(R.id.txtTitle);
		t.setText(R.string.anomodelo);
		final EditText edt = (EditText)layout.findViewById(R.id.edtmodelo);
		edt.setText(txtAnoModelo.getText().toString());
		// Delayed 400 ms so the keyboard request comes after the dialog, shown at the end of this
		// method, is on screen.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ManagerUtil.showSoftKeyboard(SetTaxiActivity.this,edt);
			}
		}, 400);
		Button btnOk = (Button)layout.findViewById(R.id.btnOK);
		Button btnCancelar = (Button)layout.findViewById(R.id.btnCancelar);

		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Writing the trimmed text back makes whitespace-only input empty. OK then does
				// nothing and the dialog stays open.
				edt.setText(edt.getText().toString().trim());
				if(!Util.ehVazio(edt.getText().toString())){
					
					txtAnoModelo.setText(edt.getText().toString());
					alertDialog.dismiss();
				}
			}
		});
		
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
		alertDialog.show();
		
	}

	/**
	 * Same flow as setAnoModelo, titled with the model string and writing to txtModelo.
	 */
	private void setModelo() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.modelo_dialog, null);
		TextView t = (TextView)layout.findViewById(R.id.txtTitle);
		t.setText(R.string.modelo);
		builder.setView(layout);
		final AlertDialog alertDialog = builder.create();
		final EditText edt = (EditText)layout.findViewById(R.id.edtmodelo);
		edt.setText(txtModelo.getText().toString());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ManagerUtil.showSoftKeyboard(SetTaxiActivity.this,edt);
			}
		}, 400);
		Button btnOk = (Button)layout.findViewById(R.id.btnOK);
		Button btnCancelar = (Button)layout.findViewById(R.id.btnCancelar);
		

		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edt.setText(edt.getText().toString().trim());
				if(!Util.ehVazio(edt.getText().toString())){
					
					txtModelo.setText(edt.getText().toString());
					alertDialog.dismiss();
				}
			}
		});
		
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
		alertDialog.show();
		
	}

	/**
	 * Edits the plate in placa_dialog. For country code "br" it checks each keystroke and checks
	 * again on OK; for other countries it only caps the length at 9 characters.
	 */
	private void setPlaca() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.placa_dialog, null);		
		builder.setView(layout);
		
		final AlertDialog alertDialog = builder.create();
		final EditText edtPlaca = (EditText)layout.findViewById(R.id.edtplaca);
		
		if(!"br".equalsIgnoreCase(ConfiguracaoTaxistaSetupObj.carregar(SetTaxiActivity.this).getSiglaPais())){
			edtPlaca.setFilters(new InputFilter[] {new InputFilter.LengthFilter(9)});
		}
				
		// The editor starts with only the alphanumeric characters of the displayed plate, while
		// ultimaPlaca starts as the displayed text unchanged.
		edtPlaca.setText(Util.apenasAlfanumericos(txtPlaca.getText().toString()));
		ultimaPlaca = txtPlaca.getText().toString();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ManagerUtil.showSoftKeyboard(SetTaxiActivity.this,edtPlaca);
			}
		}, 400);
		
		edtPlaca.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The configuration is reloaded from storage on every text change.
				if("br".equalsIgnoreCase(ConfiguracaoTaxistaSetupObj.carregar(SetTaxiActivity.this).getSiglaPais())){
					// Reverts to the last valid plate; letters first, then digits
					if(!Util.validarPlaca(Util.preencherRestantePlaca(s.toString()))){																
						edtPlaca.setInputType(0);	
						s.replace(0,s.length(),ultimaPlaca);	
					}
					else{								
						ultimaPlaca = s.toString();
					} 
					// The keyboard type depends on the length of the accepted text, not the raw
					// input. With 2 accepted characters the keyboard is capitalised text; with 3
					// or more it is a phone keypad.
					if(ultimaPlaca.length()<3){
						edtPlaca.setInputType(InputType.TYPE_CLASS_TEXT| 
	                              InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS );
					}
					else{
						edtPlaca.setInputType(InputType.TYPE_CLASS_PHONE);
					}
				}
				
			}		
		});			
		
		Button btnOk = (Button)layout.findViewById(R.id.btnOK);
		Button btnCancelar = (Button)layout.findViewById(R.id.btnCancelar);
		
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				String paisBandeira = ConfiguracaoTaxistaSetupObj.carregar(SetTaxiActivity.this).getSiglaPais();
				if("br".equalsIgnoreCase(paisBandeira)){
					// OK validates the text as typed, with no completion. An invalid plate shows
					// campoInvalido filled with the plate label, and the dialog stays open.
					if(!Util.validarPlaca(edtPlaca.getText().toString())){
						Util.showMessageAviso(SetTaxiActivity.this, String.format(getResources().getString(R.string.campoInvalido),getResources().getString(R.string.placa)));
						return;
					}
				}
				
				// For countries other than "br", any text, including empty, is accepted.
				txtPlaca.setText(edtPlaca.getText().toString());		
				alertDialog.dismiss();
			
			}
		});
		
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
		alertDialog.show();
				
	}
}
