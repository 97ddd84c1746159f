/*
 * Runs the password-change screen: it loads the saved taxi setup and configuration, wires the
 * header and save buttons, and reads three password fields. Tapping save runs local validation
 * first and only then builds a request and hands it to the service. The service callback is
 * re-posted through the Handler created in onCreate, so its dialogs run on the thread that created
 * the activity. A successful answer shows a confirmation dialog that closes the screen; a failure
 * shows the server's message if there is one.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.BaseFragmentActivity;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.TrocarSenhaObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.servico.TrocarSenhaService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.Serializable;

public class TrocaSenhaActivity extends BaseFragmentActivity {
	

	private EditText edtSenhaAtual;
	private EditText edtRepetirSenha;
	private EditText edtNovaSenha;
	/**
	 * Created in onCreate on the activity's thread; the service callback posts its UI work here.
	 */
	private Handler handler;
	
	/**
	 * Stays null until the first save attempt and is replaced by each attempt, so onPause must
	 * check it before use.
	 */
	private TrocarSenhaService trocarSenhaService;
	
	private ConfiguracaoObj configObj;
	private TaxiSetupObj taxiObj;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must exist before trocarSenha can run, because the callback posts to it.
		handler = new Handler();

		setContentView(R.layout.troca_senha);
		// Runs after setContentView, because every findViewById in it needs the inflated layout.
		inicializarView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void onPause() {
		super.onPause();
		// The user can leave before ever pressing save, when no service exists yet.
		if (trocarSenhaService != null) {
			trocarSenhaService.hideProgress();
		}
	}
	
	private void inicializarView() {
		
		// Both objects are read later by trocarSenha, for the login and the registration id sent
		// with the request.
		taxiObj = TaxiSetupObj.carregar(this);
		configObj = ConfiguracaoObj.carregar(this);
		
		Button btnContinuar = (Button) findViewById(R.id.btnContinueHeader);
		btnContinuar.setVisibility(View.GONE);
		
		Button btnVoltar = (Button) findViewById(R.id.btnBackHeader);
		btnVoltar.setText(R.string.voltar);
		btnVoltar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.troca_senha);
		
		Button btnSalvar = (Button) findViewById(R.id.btnSalvarSenha);
		btnSalvar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (validar()) {
					trocarSenha();
				}
			}
		});
		
		edtSenhaAtual = (EditText) findViewById(R.id.edtSenhaAtual);
		edtRepetirSenha = (EditText) findViewById(R.id.edtRepetirSenha);
		edtNovaSenha = (EditText) findViewById(R.id.edtNovaSenha);
	}
	
	/**
	 * Returns false after a warning if any of the three fields is empty, or if the new password
	 * and its repetition differ (for example "abc" and "abd"); the current password is only
	 * checked for emptiness here.
	 */
	protected boolean validar() {
		
		String senhaAtual = edtSenhaAtual.getText().toString();
		String senhaNova = edtNovaSenha.getText().toString();
		String confirmacaoSenha = edtRepetirSenha.getText().toString();
		
		if (Util.ehVazio(senhaNova) || Util.ehVazio(senhaAtual) || Util.ehVazio(confirmacaoSenha)) {
			Util.showMessageAviso(
					TrocaSenhaActivity.this, 
					R.string.camposObrigatorios);
			
			return false;
		}		
		
		if (!senhaNova.equals(confirmacaoSenha)) {
			Util.showMessageAviso(
					TrocaSenhaActivity.this, 
					R.string.senhasNaoBatem);
			
			return false;
		}	
		
		return true;
	}
	
	
	protected void trocarSenha() {
		
		trocarSenhaService = new TrocarSenhaService(this, new ICallback() {
			public void callback(final String msgErro, final Serializable resposta) {
				
				handler.post(new Runnable() {
					public void run() {
						
						// Starts as true, so a null response counts as a failure.
						boolean erro = true;
						
						if (resposta != null) {
							DefaultObj obj = (DefaultObj) resposta;
							erro = !obj.isSuccess();
						}
						
						if (erro) {
							// A failure with an empty message shows nothing, so a null response
							// without a message fails silently.
							if (!Util.ehVazio(msgErro)) {
								Util.showMessageAviso(TrocaSenhaActivity.this, msgErro);
							}
						} else {
							// The dialog's own callback finishes the activity, so the screen
							// closes only when that callback fires, not when the request succeeds.
							Util.showMessage(
									TrocaSenhaActivity.this, R.string.aviso, 
									android.R.drawable.ic_dialog_info, 
									R.string.senhaAlterada, 
									new ICallback() {
										public void callback(String msgErro, Serializable resposta) {
											finish();
										}
									});
						}
					}
				});
			}
		});
		
		// The fields are read again here rather than reusing the strings that validar checked.
		TrocarSenhaObj obj = new TrocarSenhaObj();
		obj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
		obj.setConfirmacao(edtRepetirSenha.getText().toString());
		obj.setLogin(taxiObj.getLogin());
		obj.setNova_senha(edtNovaSenha.getText().toString());
		obj.setSenha(edtSenhaAtual.getText().toString());
		
		trocarSenhaService.enviar(obj);
	}
}
