/*
 * Android screen for the vehicle step of taxi-driver registration, which then sends the whole
 * registration. onCreate loads the shared CadTaxiObj singleton and settings, builds the upload and
 * registration services, then wires and fills the views. Confirming calls validarDados and then
 * gravarDados. That starts one upload for each pending photo and counts them in contador; each
 * fotoIncluida call counts one down, and at zero cadastrarTaxista sends the form. Its callback
 * saves the driver locally and calls cadastrarVeiculoInicial, whose callback opens the main or
 * login screen. Every service callback is posted to handler, so this whole chain runs on the UI
 * thread.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.CadastroBaseFragmentActivity;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.enumerator.FormaPagamentoEnum;
import br.com.lorravio.taxi.taximachine.obj.enumerator.FotoTypeEnum;
import br.com.lorravio.taxi.taximachine.obj.enumerator.VinculoEnum;
import br.com.lorravio.taxi.taximachine.obj.json.FotoObj;
import br.com.lorravio.taxi.taximachine.obj.json.IdiomaObj;
import br.com.lorravio.taxi.taximachine.obj.json.TratarCadastrarTaxistaObj;
import br.com.lorravio.taxi.taximachine.obj.json.TratarDadosVeiculoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.EmailListSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.obj.telas.CadTaxiObj;
import br.com.lorravio.taxi.taximachine.servico.IncluirFotoService;
import br.com.lorravio.taxi.taximachine.servico.ModeloService;
import br.com.lorravio.taxi.taximachine.servico.TratarCadastrarTaxistaService;
import br.com.lorravio.taxi.taximachine.servico.TratarDadosVeiculoService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.EnderecoUtil;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;
import br.com.lorravio.taxi.taximachine.util.TempoEsperaUtil;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class CadAutomovelTaxistaActivity extends CadastroBaseFragmentActivity implements OnClickListener {
	
	/**
	 * Tags telling fotoIncluida which upload answered; the values only need to be distinct and to
	 * match its switch cases.
	 */
	protected static final int FOTO_AUTONOMIA_FRENTE = 1;
	protected static final int FOTO_ROSTO = 2;
	protected static final int FOTO_AUTONOMIA_VERSO = 3;
	/**
	 * Passenger count that carregarDados writes into objInterface when it has none, so
	 * validarDados sees a number.
	 */
	private static final String NUM_PASSAGEIROS_DEFAULT = "4";
	private TextView txtPlaca;
	private TextView txtNumPassageiros;
	private TextView txtModelo;
	private TextView txtAnoModelo;
	private TextView txtVinculo;
	private EditText numCNH;
	private EditText numVtrBandeira;

	private ImageView imgCheckedCadeirante;
	private ImageView imgCheckedPortaMalasGrande;
	private View layAnoModelo;
	private View layPlaca;
	private View layNumPassageiros;
	private View layModelo;
	private View layCadeirante;
	private View layPortaMalasGrande;
	private View layVinculo;
	
	private Button btnConfirmar;
	private Button btnBackHeader;
	private CadTaxiObj objInterface;
	/**
	 * Plate text last accepted by the setPlaca watcher; invalid edits are rolled back to it.
	 */
	private String ultimaPlaca;
	private ConfiguracaoTaxistaSetupObj configSetupObj;

	private Handler handler;

	private TaxiSetupObj taxiObj;

	private ModeloService modeloService;

	private TratarDadosVeiculoService service;

	private ConfiguracaoObj configObj;

	private IncluirFotoService fotoAutonomiaVersoService;

	private IncluirFotoService fotoRostoService;

	private IncluirFotoService fotoAutonomiaFrenteService;

	/**
	 * Number of photo uploads still waiting for an answer. gravarDados sets it and fotoIncluida
	 * counts it down; reaching 0 triggers cadastrarTaxista.
	 */
	private int contador;

	private TratarCadastrarTaxistaService cadastroService;

	
	@Override
    public void onResume() {
        super.onResume();
    }
	
	@Override
	public void onPause(){
		super.onPause();
		if (cadastroService != null){
			cadastroService.hideProgress();
		}
		if (service != null){
			service.hideProgress();
		}
		if (modeloService != null){
			modeloService.hideProgress();
		}
		if (fotoRostoService != null){
			fotoRostoService.hideProgress();
		}
		if (fotoAutonomiaFrenteService != null){
			fotoAutonomiaFrenteService.hideProgress();
		}
		if (fotoAutonomiaVersoService != null){
			fotoAutonomiaVersoService.hideProgress();
		}
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cadautomoveltaxi);
		objInterface = CadTaxiObj.getInstance();
		configSetupObj = ConfiguracaoTaxistaSetupObj.carregar(this);
		handler = new Handler();
		inicializarServicos();
		inicializarView();
		carregarDados();
	}
	
	/**
	 * taxiObj is loaded here so the registration callback can fill and save it. The three photo
	 * services differ only in the tag they pass to fotoIncluida.
	 */
	private void inicializarServicos() {
		taxiObj = TaxiSetupObj.carregar(this);
		
		cadastroService = new TratarCadastrarTaxistaService(this, new ICallback() {
			
			@Override
			public void callback(final String msgErro, final Serializable resposta) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// Stays true unless the server reports success and every local save step
						// completes without throwing.
						boolean erro = true;
						if (resposta != null){
							TratarCadastrarTaxistaObj obj = (TratarCadastrarTaxistaObj)resposta;
							if (obj.isSuccess()){
								// Copies the submitted data into the stored TaxiSetupObj before
								// the vehicle call, which reads the new taxista ID from it. If
								// parseInt or any setter throws, erro stays true and the vehicle
								// step is skipped.
								try {
									taxiObj.setTaxistaID(obj.getResponse().getId());
									taxiObj.setLogin(objInterface.getEmail());
									taxiObj.setCadeirante(Util.getSafeBoolean(objInterface.getEspecialCadeirante()));
									taxiObj.setModelo(objInterface.getModelo());
									taxiObj.setAno_modelo(objInterface.getAnoModelo());
									taxiObj.setNumeroPassageiros(Integer.parseInt(objInterface.getNumPassageiros()));
									taxiObj.setPlaca(objInterface.getPlaca());
									taxiObj.salvar(CadAutomovelTaxistaActivity.this);
									erro = false;
									cadastrarVeiculoInicial();
								}catch(Exception e){
									
								}
							}
						}
						// Only a non-empty server message is shown, so a silent failure leaves the
						// screen unchanged.
						if (erro && !Util.ehVazio(msgErro)){
							Util.showMessageAviso(CadAutomovelTaxistaActivity.this, msgErro);
						}
					}
				});
				
			}
		});
		
		fotoAutonomiaVersoService = new IncluirFotoService(this, new ICallback() {
			
			@Override
			public void callback(final String msgErro, final Serializable resposta) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						fotoIncluida(resposta,FOTO_AUTONOMIA_VERSO);
					}
				});
				
			}
		});
		
		fotoRostoService = new IncluirFotoService(this, new ICallback() {
			
			@Override
			public void callback(final String msgErro, final Serializable resposta) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						fotoIncluida(resposta,FOTO_ROSTO);
					}
				});
				
			}
		});
		
		fotoAutonomiaFrenteService = new IncluirFotoService(this, new ICallback() {
			
			@Override
			public void callback(final String msgErro, final Serializable resposta) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						fotoIncluida(resposta,FOTO_AUTONOMIA_FRENTE);
					}
				});
				
			}
		});
		
		
	}
	
	private void cadastrarVeiculoInicial(){
		
		service	= new TratarDadosVeiculoService(this, new ICallback() {
			@Override
			public void callback(final String msgErro, final Serializable resposta) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						boolean erro = true;
						if (resposta != null){
							DefaultObj obj = (DefaultObj)resposta;
							if (obj.isSuccess()){
								erro = false;
								// When an existing registration is being edited, it goes straight
								// back to the main screen. A new registration sets the wait time,
								// remembers the e-mail and shows the password notice; only after
								// the notice is dismissed does it open login.
								if (objInterface.isAlterandoCadastro()){
									Intent intent = new Intent(CadAutomovelTaxistaActivity.this, MainTaxistaActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}else{
									TempoEsperaUtil.setTempoEspera(CadAutomovelTaxistaActivity.this);
									EmailListSetupObj emailListSetupObj = new EmailListSetupObj(getApplicationContext());
									emailListSetupObj.addEmail(objInterface.getEmail());
									Util.showMessage(CadAutomovelTaxistaActivity.this, R.string.aviso, android.R.drawable.ic_dialog_info, R.string.senhacadastro, new ICallback() {
										
										@Override
										public void callback(final String msgErro,final Serializable resposta) {
											Intent intent = new Intent(CadAutomovelTaxistaActivity.this, LoginTaxistaActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											finish();
										}
									});
								}
							}
						}
						if (erro && !Util.ehVazio(msgErro)){
							Util.showMessageAviso(CadAutomovelTaxistaActivity.this, msgErro);
						}
					}
				});
			}
		});	
		
		
		// Vehicle values come from the views rather than objInterface; the plate is passed through
		// Util.formatarPlaca and the other text is trimmed.
		TratarDadosVeiculoObj obj = new TratarDadosVeiculoObj();
		TratarDadosVeiculoObj.Veiculo veiculo = new TratarDadosVeiculoObj().new Veiculo();
		veiculo.setAdaptado_cadeirante(Util.getSafeBoolean(objInterface.getEspecialCadeirante()));
		veiculo.setPorta_malas_grande(Util.getSafeBoolean(objInterface.getPortaMalasGrande()));
		veiculo.setPassageiros(txtNumPassageiros.getText().toString());
		veiculo.setPlaca(Util.formatarPlaca(txtPlaca.getText().toString().trim()));
		veiculo.setModelo(txtModelo.getText().toString().trim());
		veiculo.setAno_modelo(txtAnoModelo.getText().toString().trim());
		veiculo.setVtr_bandeira(numVtrBandeira.getText().toString().trim());
		obj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
		obj.setVeiculo(veiculo);
		obj.setId(taxiObj.getTaxistaID());
		service.enviar(obj);
	}
	
	/**
	 * Called once per finished upload, success or failure, on the UI thread. synchronized guards
	 * contador and objInterface if it is ever called from elsewhere.
	 */
	protected synchronized void fotoIncluida(final Serializable resposta,
			final int foto) {
		// Counted down before the result is checked, so a failed upload still counts toward the
		// total.
		contador--;
		boolean erro = true;
		String textoErro = null;
		if (resposta != null) {
			// On success, the returned server ID is stored in the slot matching the tag;
			// preencherDadosCadastro later sends it.
			FotoObj obj = (FotoObj) resposta;
			if (obj.isSuccess()) {
				erro = false;
				switch (foto) {
				case FOTO_ROSTO:
					objInterface.setFotoRostoID(obj.getResponse().getId());
					break;
				case FOTO_AUTONOMIA_FRENTE:
					objInterface.setFotoAutonomiaFrenteID(obj.getResponse().getId());
					break;
				case FOTO_AUTONOMIA_VERSO:
					objInterface.setFotoAutonomiaVersoID(obj.getResponse().getId());
					break;
				}
			}
		}
		// The warning text is picked for every tag but shown only when erro is set.
		switch (foto) {
		case FOTO_ROSTO:
			textoErro = getResources().getString(R.string.fotoRostoNaoIncluida);
			break;
		case FOTO_AUTONOMIA_FRENTE:
			textoErro = getResources().getString(R.string.fotoAutonomiaFrenteNaoIncluida);
			break;
		case FOTO_AUTONOMIA_VERSO:
			textoErro = getResources().getString(R.string.fotoAutonomiaVersoNaoIncluida);	
			break;
		}
		if (erro) {
			Util.showMessageAviso(CadAutomovelTaxistaActivity.this, textoErro);
		}

		// The last answer starts the registration, whatever the results were. Example: with 2
		// pending uploads, one failing, the first call warns and leaves 1, the second leaves 0 and
		// sends the form without that photo ID.
		if (contador == 0) {
			cadastrarTaxista();
		} 
	}
	
	/**
	 * The request runs through cadastroService; its callback continues the flow in
	 * inicializarServicos.
	 */
	private void cadastrarTaxista() {
		TratarCadastrarTaxistaObj obj = preencherDadosCadastro();
		cadastroService.enviar(obj);
	}
	
	/**
	 * Builds the request from objInterface plus the CNH field; configObj must already be loaded by
	 * gravarDados.
	 */
	private TratarCadastrarTaxistaObj preencherDadosCadastro() {
		TratarCadastrarTaxistaObj obj = new TratarCadastrarTaxistaObj();
		obj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
		TratarCadastrarTaxistaObj.Taxista taxista = new TratarCadastrarTaxistaObj().new Taxista();
		
		// Yes/no flags go to the server as 1 or 0; getSafeBoolean is used for most of them.
		taxista.setAceita_animais(Util.getSafeBoolean(objInterface.getTransportaAnimais()) ? 1 : 0);
		taxista.setAceita_cartao_credito(Util.getSafeBoolean(objInterface.getAceitaCartaoCredito()) ? 1 : 0);
		taxista.setAceita_cartao_debito(Util.getSafeBoolean(objInterface.getAceitaCartaoDebito()) ? 1 : 0);
		taxista.setAceita_encomendas(Util.getSafeBoolean(objInterface.getTransportaEncomendas()) ? 1 : 0);
		taxista.setBairro(objInterface.getBairro());
		taxista.setBandeira_cartao(objInterface.getBandeiraCC());
		taxista.setCep(objInterface.getCep());
		taxista.setAceita_ticket(objInterface.getAceitaTicket() ? 1 : 0);
		taxista.setAceita_voucher(objInterface.getAceitaVoucher() ? 1 : 0);
		taxista.setCpf_titular_conta(objInterface.getCpfTitular());
		taxista.setNome_titular_conta(objInterface.getNomeTitular());
		taxista.setNumero_banco(objInterface.getBanco());
		taxista.setNumero_agencia(objInterface.getAgencia());
		taxista.setNumero_conta(objInterface.getConta());
		try {
			// Only the first character of the chosen link label is sent. A null or empty value
			// throws, and vinculo is then left unset.
			taxista.setVinculo(objInterface.getVinculo().substring(0, 1));
		} catch (Exception e) {
			
		}
		// The CNH number is taken from the field at send time and kept in objInterface too.
		objInterface.setNumero_cnh(numCNH.getText().toString().trim());
		taxista.setNumero_cnh(objInterface.getNumero_cnh());	
		TratarCadastrarTaxistaObj.Cidade cidade = new TratarCadastrarTaxistaObj().new Cidade();
		// A known city is sent by its ID. Otherwise the name is sent, and the state is converted
		// with EnderecoUtil.getIdFromUF.
		if (Util.ehVazio(objInterface.getCidade_id())){
			cidade.setNome_cidade(objInterface.getCidade());
			cidade.setUf_id(EnderecoUtil.getIdFromUF(objInterface.getUf()));	
		}else{
			cidade.setId(objInterface.getCidade_id());
		}
		taxista.setCidade(cidade);
		taxista.setCodigo_seguranca_cartao(objInterface.getCodSegCC());
		taxista.setComplemento(objInterface.getComplemento());
		taxista.setCpf(objInterface.getCpf());
		taxista.setData_nascimento(Util.getSQLDate(objInterface.getDataNascimento()));
		taxista.setEmail(objInterface.getEmail());
		taxista.setEndereco(objInterface.getEndereco());
		// Each photo ID is parsed separately; an empty or non-numeric ID throws, and that field is
		// left unset.
		try {
			taxista.setFoto_autonomia_frente_id(Integer.parseInt(objInterface.getFotoAutonomiaFrenteID()));
		}catch(Exception e){
			
		}
		try {
			taxista.setFoto_autonomia_verso_id(Integer.parseInt(objInterface.getFotoAutonomiaVersoID()));
		}catch(Exception e){
			
		}
		try{
		taxista.setFoto_rosto_id(Integer.parseInt(objInterface.getFotoRostoID()));
		}catch(Exception e){
			
		}
		// Only an edit reuses the stored taxista ID, and an empty stored ID becomes null. A new
		// registration always sends null.
		if (objInterface.isAlterandoCadastro()){
			taxiObj = TaxiSetupObj.carregar(this);
			taxista.setId(Util.ehVazio(taxiObj.getTaxistaID()) ? null : taxiObj.getTaxistaID());	
		}else{
			taxista.setId(null);
		}
		taxista.setMensagem(objInterface.getMensagem());		
		taxista.setNome(objInterface.getNomeCompleto());
		taxista.setNome_cartao(objInterface.getNomeCC());
		taxista.setNumero_cartao(objInterface.getNumeroCC());
		// Boleto wins. Otherwise credit is assumed, but it is cleared when the card number is
		// empty or "0". Example: boleto false with card number "0" sends no payment method.
		taxista.setForma_pagamento(objInterface.getBoleto() ? FormaPagamentoEnum.BOLETO.getData() : FormaPagamentoEnum.CREDITO.getData());
		if ((Util.ehVazio(objInterface.getNumeroCC()) || "0".equals(objInterface.getNumeroCC())) && !objInterface.getBoleto()){
			taxista.setForma_pagamento(null);
		}
		try{
			// Same first-character rule as vinculo; a missing value leaves sexo unset.
			taxista.setSexo(objInterface.getSexo().substring(0, 1));
		}catch(Exception e) {			
		}
		taxista.setTelefone(objInterface.getTelefone());
		taxista.setValidade_cartao(Util.getSQLDate(objInterface.getValidadeCC()));
		// i is advanced only after the ID is set, so each language fills the next slot. The array
		// is sized to the list, so an empty list sends an empty array.
		int i = 0;
		TratarCadastrarTaxistaObj.Idioma[] idiomas = new TratarCadastrarTaxistaObj.Idioma[objInterface.getIdioma().size()];
		for (IdiomaObj.IdiomaJson idioma : objInterface.getIdioma()){
			idiomas[i] = new TratarCadastrarTaxistaObj().new Idioma();
			idiomas[i++].setId(idioma.getId());
		}
		taxista.setIdiomas(idiomas);
		obj.setTaxista(taxista);
		return obj;
	}
	
	/**
	 * Commits the plate, model and year views to objInterface, then loads configObj, which later
	 * steps read for the user ID.
	 */
	protected void gravarDados() {
		objInterface.setPlaca(txtPlaca.getText().toString().trim());
		objInterface.setModelo(txtModelo.getText().toString().trim());
		objInterface.setAnoModelo(txtAnoModelo.getText().toString().trim());
		configObj = ConfiguracaoObj.carregar(this);
		// A photo is pending when it exists but has no server ID yet, so photos uploaded on an
		// earlier try are not sent again. Example: face and front present, front already with an
		// ID, gives contador 1.
		contador = 0;
        if (objInterface.getFoto() != null && Util.ehVazio(objInterface.getFotoRostoID())){
            contador++;
        }
        if (objInterface.getAutonomiaFrente() != null && Util.ehVazio(objInterface.getFotoAutonomiaFrenteID())){
            contador++;
        }
        if (objInterface.getAutonomiaVerso() != null && Util.ehVazio(objInterface.getFotoAutonomiaVersoID())){
            contador++;
        }
        // With nothing to upload, the form is sent at once. Otherwise the counting above is
        // complete before any enviar, so the callbacks count down from the full total.
        if (contador == 0){
    		cadastrarTaxista();	
        }else{        
        	if (objInterface.getFoto() != null && Util.ehVazio(objInterface.getFotoRostoID())){
                FotoObj obj = new FotoObj();
                obj.setFinalidade(FotoTypeEnum.FOTO_ROSTO.getData());
                obj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
                obj.setFoto(objInterface.getFoto());            
                fotoRostoService.enviar(obj);
            }
        	// Both document sides use the FOTO_AUTONOMIA purpose; which side answered is known
        	// only from the service, and so from the tag it passes.
        	if (objInterface.getAutonomiaVerso() != null && Util.ehVazio(objInterface.getFotoAutonomiaVersoID())){
                FotoObj obj = new FotoObj();
                obj.setFinalidade(FotoTypeEnum.FOTO_AUTONOMIA.getData());
                obj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
                obj.setFoto(objInterface.getAutonomiaVerso());            
                fotoAutonomiaVersoService.enviar(obj);
            } 
        	if (objInterface.getAutonomiaFrente() != null && Util.ehVazio(objInterface.getFotoAutonomiaFrenteID())){
                FotoObj obj = new FotoObj();
                obj.setFinalidade(FotoTypeEnum.FOTO_AUTONOMIA.getData());
                obj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
                obj.setFoto(objInterface.getAutonomiaFrente());            
                fotoAutonomiaFrenteService.enviar(obj);
            } 
        	
        }
		
	}
	
	/**
	 * Copies objInterface into the views; the checkboxes are redrawn from its flags.
	 */
	private void carregarDados(){
		txtPlaca.setText(objInterface.getPlaca());
		if (Util.ehVazio(objInterface.getNumPassageiros())){
			objInterface.setNumPassageiros(NUM_PASSAGEIROS_DEFAULT);
		}
		txtNumPassageiros.setText(objInterface.getNumPassageiros());
		txtModelo.setText(objInterface.getModelo());
		txtAnoModelo.setText(objInterface.getAnoModelo());
		txtVinculo.setText(objInterface.getVinculo());
		numCNH.setText(objInterface.getNumero_cnh());
		
		atualizarCadeirante();
		atualizarPortaMalasGrande();
	}

	private void inicializarView() {
	    // The header continue button is hidden, so the confirm button is the only way forward.
	    Button btnContinueHeader =  (Button) findViewById(R.id.btnContinueHeader);
        btnContinueHeader.setVisibility(View.GONE);
		txtPlaca = (TextView) findViewById(R.id.txtPlaca);
		txtNumPassageiros = (TextView) findViewById(R.id.txtNumPassageiros);
		txtModelo = (TextView) findViewById(R.id.txtModelo);
		txtAnoModelo = (TextView) findViewById(R.id.txtAnoModelo);
		txtVinculo = (TextView) findViewById(R.id.txtVinculo);
		numCNH = (EditText) findViewById(R.id.edtNumeroCnh);
		numVtrBandeira = (EditText) findViewById(R.id.edtVtrBandeira);
		// The CNH field can be edited only when the app allows registration; onClick applies the
		// same flag to the other fields.
		ManagerUtil.setEditTextEnabled(numCNH, configSetupObj.isPermite_cadastro_pelo_app());
		
		btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
		btnBackHeader.setText(R.string.voltar);
		btnBackHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				goBack();
			}
		});
		
		imgCheckedCadeirante = (ImageView) findViewById(R.id.imgCheckedCadeirante);
		// Both checkboxes start unchecked; carregarDados then sets them from objInterface.
		imgCheckedCadeirante.setImageDrawable(this.getResources().getDrawable(android.R.drawable.checkbox_off_background));
		
		imgCheckedPortaMalasGrande = (ImageView) findViewById(R.id.imgCheckedPortaMalasGrande);
		imgCheckedPortaMalasGrande.setImageDrawable(this.getResources().getDrawable(android.R.drawable.checkbox_off_background));

		layVinculo = findViewById(R.id.laySetVinculo);
		layVinculo.setOnClickListener(this);
		
		layPlaca = findViewById(R.id.laySetPlaca);
		layPlaca.setOnClickListener(this);
		
		layModelo = findViewById(R.id.laySetModelo);
		layModelo.setOnClickListener(this);
		
		layNumPassageiros = findViewById(R.id.laySetNumPassageiros);
		layNumPassageiros.setOnClickListener(this);
		
		layCadeirante = findViewById(R.id.laySetCadeirante);
		layCadeirante.setOnClickListener(this);
		
		layPortaMalasGrande = findViewById(R.id.laySetLargeTrunk);
		layPortaMalasGrande.setOnClickListener(this);
		
		// For moto-taxi the header changes, and the trunk and wheelchair options are hidden, so
		// those flags keep their current values.
		if (Util.isMotoTaxi(this)){
			TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
			txtHeader.setText(R.string.moto);
			layPortaMalasGrande.setVisibility(View.GONE);
			layCadeirante.setVisibility(View.GONE);
		}
		
		btnConfirmar = (Button) findViewById(R.id.btnConfirmarDados);
		btnConfirmar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (validarDados()){
					gravarDados();
				}			
			}
		});
		
		layAnoModelo = findViewById(R.id.laySetAnoModelo);
		layAnoModelo.setOnClickListener(this);
		
	}
	
	/**
	 * Preselects the current value. indexOf returns -1 when the text isn't in the array, and then
	 * nothing is checked.
	 */
	protected void mostrarListaPassageiros() {
		final String[] array = getResources().getStringArray(R.array.numero_passageiro);
		List<String> listaNumeros = Arrays.asList(array);
		int indice = listaNumeros.indexOf(txtNumPassageiros.getText().toString());

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.numpassageiros)
				.setCancelable(true)
				.setSingleChoiceItems(R.array.numero_passageiro, indice, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The choice is saved in objInterface and then shown, keeping the two in
						// step.
						objInterface.setNumPassageiros(array[which]);
						txtNumPassageiros.setText(objInterface.getNumPassageiros());
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Reads getEspecialCadeirante as a plain boolean, so objInterface must hold a value.
	 */
	public void atualizarCadeirante(){
		if (objInterface.getEspecialCadeirante()){
			imgCheckedCadeirante.setImageDrawable(this.getResources().getDrawable(android.R.drawable.checkbox_on_background));
		}else{
			imgCheckedCadeirante.setImageDrawable(this.getResources().getDrawable(android.R.drawable.checkbox_off_background));
		}
	}
	
	public void atualizarPortaMalasGrande(){
		if (objInterface.getPortaMalasGrande()){
			imgCheckedPortaMalasGrande.setImageDrawable(this.getResources().getDrawable(android.R.drawable.checkbox_on_background));
		}else{
			imgCheckedPortaMalasGrande.setImageDrawable(this.getResources().getDrawable(android.R.drawable.checkbox_off_background));
		}
	}
	
	
	/**
	 * Plate, model and year must be non-empty and the passenger count must pass
	 * Util.ehNumeroValido; otherwise one shared warning is shown and false is returned.
	 */
	public boolean validarDados(){
		boolean resultado = true;
		if (Util.ehVazio(txtPlaca.getText().toString()) || Util.ehVazio(txtModelo.getText().toString()) || Util.ehVazio(txtAnoModelo.getText().toString()) || !Util.ehNumeroValido(txtNumPassageiros.getText().toString())){
			Util.showMessageAviso(this, R.string.camposObrigatorios);
			resultado = false;
		}
		return resultado;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is tracked on its first press and consumed, so the superclass doesn't close the
	    // screen; the action happens in onKeyUp.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	        event.startTracking();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		// Acts only on a tracked, uncancelled release, so holding or cancelling the key does
		// nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
	    	goBack();
	        return true;
	    }
	    return super.onKeyUp(keyCode, event);
	}

	/**
	 * Returns to the payment step with FLAG_ACTIVITY_CLEAR_TOP. If that screen is already in the
	 * task, this one is closed above it; finish is not called here.
	 */
	private void goBack(){	
		Intent intent = new Intent(this, CadPagamentoTaxistaActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * Items are indexed auxiliar 0 and titular 1, matching the preselection below.
	 */
	private void mostrarListaVinculo() {
		final String[] listaVinculo = {
			getResources().getString(R.string.auxiliar),
			getResources().getString(R.string.titular) };
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog.Builder builderVinculo = builder.setTitle(R.string.vinculo)
				.setCancelable(true);
		
		// An empty link value preselects nothing (-1). Any value not treated as auxiliar by
		// VinculoEnum selects titular.
		int i=0;
		if (!Util.ehVazio(objInterface.getVinculo())){
			if (!VinculoEnum.isAuxiliar(objInterface.getVinculo())){
				i = 1;
			}
		}else{
			i = -1;
		}
		builderVinculo.setSingleChoiceItems(listaVinculo, i,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The display label itself is stored; preencherDadosCadastro sends only
						// its first character.
						objInterface.setVinculo(listaVinculo[which]);
						txtVinculo.setText(objInterface.getVinculo());
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	@Override
	public void onClick(View v) {
		// Every field edit is blocked with a warning when the settings don't allow registration
		// through the app.
		if (configSetupObj.isPermite_cadastro_pelo_app()){
			switch (v.getId()) {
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
				// The trunk and wheelchair options flip on each tap, and the checkbox is redrawn
				// from the new value.
				objInterface.setPortaMalasGrande(!objInterface.getPortaMalasGrande());
				atualizarPortaMalasGrande();
				break;
			case R.id.laySetCadeirante:
				objInterface.setEspecialCadeirante(!objInterface.getEspecialCadeirante());
				atualizarCadeirante();
				break;
			case R.id.laySetVinculo:
				mostrarListaVinculo();
				break;
			case R.id.laySetNumPassageiros:
				mostrarListaPassageiros();
				break;
			default:
				break;
			}
		}else{
			Util.showMessageAviso(this, getResources().getString(R.string.naocadastrar));
		}
	}
	
	/**
	 * Opens a small text dialog for the model year. Only the view is updated here; gravarDados
	 * copies it into objInterface.
	 */
	private void setAnoModelo() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.modelo_dialog, null);
        ((TextView) layout.findViewById(R.id.txtTitle)).setText(R.string.anomodelo);
        builder.setView(layout);
		final AlertDialog alertDialog = builder.create();
        
        final EditText edt = (EditText) layout.findViewById(R.id.edtmodelo);
        edt.setText(txtAnoModelo.getText().toString());
        // The keyboard is requested after a 400 ms delay, so the dialog is on screen by then.
        handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ManagerUtil.showSoftKeyboard(CadAutomovelTaxistaActivity.this, edt);
			}
		}, 400);
        
        Button btnOk = (Button) layout.findViewById(R.id.btnOK);
        Button btnCancelar = (Button) layout.findViewById(R.id.btnCancelar);
        btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Trims in place; an empty value keeps the dialog open.
				edt.setText(edt.getText().toString().trim());
				if (!Util.ehVazio(edt.getText().toString())){	
					txtAnoModelo.setText(edt.getText().toString());
					alertDialog.dismiss();
				}
			}
		});
        btnCancelar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				alertDialog.dismiss();
			}
		});
        alertDialog.show();
	}

	private void setModelo() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.modelo_dialog, null);
        ((TextView) layout.findViewById(R.id.txtTitle)).setText(R.string.modelo);
        builder.setView(layout);
		final AlertDialog alertDialog = builder.create();
        
        final EditText edt = (EditText) layout.findViewById(R.id.edtmodelo);
        edt.setText(txtModelo.getText().toString());
        // Letters are capitalized for the model name.
        edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ManagerUtil.showSoftKeyboard(CadAutomovelTaxistaActivity.this, edt);
			}
		}, 400);
        
        Button btnOk = (Button) layout.findViewById(R.id.btnOK);
        Button btnCancelar = (Button) layout.findViewById(R.id.btnCancelar);
        btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				edt.setText(edt.getText().toString().trim());
				if (!Util.ehVazio(edt.getText().toString())){	
					txtModelo.setText(edt.getText().toString());
					// Unlike the year, the model also goes into objInterface right away.
					objInterface.setModelo(edt.getText().toString());
					alertDialog.dismiss();
				}
			}
		});
        btnCancelar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				alertDialog.dismiss();
			}
		});
        alertDialog.show();
	}

	private void setPlaca() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.placa_dialog, null);
        builder.setView(layout);
		final AlertDialog alertDialog = builder.create();
		
        final EditText edtPlaca = (EditText) layout.findViewById(R.id.edtplaca);
        // The edit box starts with only the letters and digits of the current plate, while
        // ultimaPlaca keeps the full text for rollback.
        edtPlaca.setText(Util.apenasAlfanumericos(txtPlaca.getText().toString()));
        ultimaPlaca = txtPlaca.getText().toString();
        handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ManagerUtil.showSoftKeyboard(CadAutomovelTaxistaActivity.this, edtPlaca);
			}
		}, 400);		
        // Outside Brazil the plate is just capped at 9 characters and gets no mask.
        if (!"br".equalsIgnoreCase(ConfiguracaoTaxistaSetupObj.carregar(this).getSiglaPais())){
        	edtPlaca.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        }
        
        edtPlaca.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			}
			
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}
			
			@Override
			public void afterTextChanged(final Editable s) {
				// Plate mask: invalid input reverts to the last valid value; letters first, then digits
				try{
					// For Brazil, the partial input is completed by Util.preencherRestantePlaca
					// and then validated, so a valid prefix passes. An invalid edit disables input
					// and puts back ultimaPlaca. That replace fires the watcher again with the
					// accepted text, which sets the keyboard back.
					if ("br".equalsIgnoreCase(ConfiguracaoTaxistaSetupObj.carregar(CadAutomovelTaxistaActivity.this).getSiglaPais())){
						if (!Util.validarPlaca(Util.preencherRestantePlaca(s.toString()))){
							edtPlaca.setInputType(0);
							s.replace(0, s.length(), ultimaPlaca);
					    }else{
					    	ultimaPlaca = s.toString();
					    	// The first three characters are typed on a capital-letter keyboard
					    	// and the rest on a numeric one.
					    	if (ultimaPlaca.length() < 3){
					    		edtPlaca.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
					    	}else{
					    		edtPlaca.setInputType(InputType.TYPE_CLASS_NUMBER); 
					    	}
					    }
					}
				}catch(Exception e){}
			}
		});
        
        Button btnOk = (Button) layout.findViewById(R.id.btnOK);
        Button btnCancelar = (Button) layout.findViewById(R.id.btnCancelar);
        btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {				
				// Upper-cased before checking. For Brazil an invalid plate shows the invalid-field
				// warning and keeps the dialog open; other countries accept the text as typed.
				edtPlaca.setText(edtPlaca.getText().toString().toUpperCase());
				String paisBandeira = ConfiguracaoTaxistaSetupObj.carregar(CadAutomovelTaxistaActivity.this).getSiglaPais();
				if ("br".equalsIgnoreCase(paisBandeira)){
					if (!Util.validarPlaca(edtPlaca.getText().toString())){
						Util.showMessageAviso(CadAutomovelTaxistaActivity.this, String.format(getResources().getString(R.string.campoInvalido), getResources().getString(R.string.placa)));				
					}else{
						txtPlaca.setText(edtPlaca.getText().toString());
						objInterface.setPlaca(txtPlaca.getText().toString());
						alertDialog.dismiss();
					}	
				}else{
					txtPlaca.setText(edtPlaca.getText().toString());
					objInterface.setPlaca(txtPlaca.getText().toString());
					alertDialog.dismiss();
				}

			}
		});
        btnCancelar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				alertDialog.dismiss();
			}
		});
        alertDialog.show();
	}
	
}
