/*
 * Login screen. It prefills the login field and sets it up either for digits or for email with
 * suggestions, depending on Util.getLoginCPF. On submit it requires both fields, then sends them
 * with the registration ID through AutenticarTaxistaService. On success it saves the session in
 * TaxiSetupObj and opens SetTaxiActivity. Two links lead to password recovery and, when the
 * configuration allows, to a fresh registration.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.CadastroBaseFragmentActivity;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusTaxistaEnum;
import br.com.lorravio.taxi.taximachine.obj.json.AutenticarTaxistaObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.EmailListSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.obj.telas.CadTaxiObj;
import br.com.lorravio.taxi.taximachine.servico.AutenticarTaxistaService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginTaxistaActivity extends CadastroBaseFragmentActivity {

	private AutoCompleteTextView edtLogin;
	private EditText edtSenha;
	/**
	 * Kept so onPause can hide the progress of the latest request; null until the first login
	 * attempt.
	 */
	private AutenticarTaxistaService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_taxista);
		inicializarView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the progress indicator when the screen pauses, so it does not stay over another
		// screen.
		if (service != null) {
			service.hideProgress();
		}
	}

	private void inicializarView() {
		((TextView) findViewById(R.id.txtHeader)).setText(R.string.tituloLogin);
		findViewById(R.id.btnBackHeader).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnContinueHeader).setVisibility(View.INVISIBLE);

		edtLogin = (AutoCompleteTextView) findViewById(R.id.edtLogin);
		// In CPF mode the field takes numbers only and gets no suggestions. Otherwise it takes an
		// email address and suggests emails saved in EmailListSetupObj.
		if (Util.getLoginCPF(this)) {
			edtLogin.setHint(R.string.hintLoginCPF);
			edtLogin.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			edtLogin.setHint(R.string.hintLoginEmail);
			edtLogin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			// The saved set is copied into an ArrayList for the adapter.
			edtLogin.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
					new ArrayList<String>(new EmailListSetupObj(getApplicationContext()).getEmails())));
		}
		// Prefills the last saved login in both modes.
		edtLogin.setText(TaxiSetupObj.carregar(this).getLogin());

		edtSenha = (EditText) findViewById(R.id.edtSenha);

		Button btnEntrar = (Button) findViewById(R.id.btnEntrar);
		btnEntrar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both fields are required. If either is empty, a warning is shown and no request
				// is sent.
				if (Util.ehVazio(edtLogin.getText().toString()) || Util.ehVazio(edtSenha.getText().toString())) {
					Util.showMessageAviso(LoginTaxistaActivity.this, R.string.camposObrigatorios);
				} else {
					autenticar();
				}
			}
		});

		findViewById(R.id.txtEsqueciSenha).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LoginTaxistaActivity.this, EsqueceuSenhaActivity.class));
			}
		});

		findViewById(R.id.txtCadastrar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clears the shared registration form first, so CadastroTaxistaActivity starts
				// from a new, empty instance.
				if (ConfiguracaoTaxistaSetupObj.carregar(LoginTaxistaActivity.this).isPermite_cadastro_pelo_app()) {
					CadTaxiObj.apagar();
					startActivity(new Intent(LoginTaxistaActivity.this, CadastroTaxistaActivity.class));
				} else {
					Util.showMessageAviso(LoginTaxistaActivity.this, getResources().getString(R.string.naocadastrar));
				}
			}
		});
	}

	private void autenticar() {
		// The login is trimmed, but the password is sent exactly as typed. The same two values are
		// stored on success.
		final String login = edtLogin.getText().toString().trim();
		final String senha = edtSenha.getText().toString();

		service = new AutenticarTaxistaService(this, new ICallback() {
			@Override
			public void callback(final String msgErro, final Serializable resposta) {
				// Posted through h, so the view, settings and navigation work run on that
				// handler's thread instead of the callback's.
				h.post(new Runnable() {
					public void run() {
						boolean erro = true;

						// Success needs a non-null reply whose isSuccess is true. The same id is
						// saved as both taxista id and login id, and everything is saved before
						// SetTaxiActivity opens. finish removes this screen from the back stack.
						if (resposta != null && ((AutenticarTaxistaObj) resposta).isSuccess()) {
							erro = false;

							AutenticarTaxistaObj.TaxistaJson taxista = ((AutenticarTaxistaObj) resposta).getResponse();
							TaxiSetupObj taxiObj = TaxiSetupObj.carregar(LoginTaxistaActivity.this);
							taxiObj.setLogado(true);
							taxiObj.setLogin(login);
							taxiObj.setSenha(senha);
							taxiObj.setTaxistaID(taxista.getId());
							taxiObj.setTaxistaLoginID(taxista.getId());
							taxiObj.setStatusTaxista(StatusTaxistaEnum.getEnumData(taxista.getStatus()));
							taxiObj.salvar(LoginTaxistaActivity.this);

							startActivity(new Intent(LoginTaxistaActivity.this, SetTaxiActivity.class));
							finish();
						}

						// On failure a message appears only when msgErro is non-empty, so a failed
						// reply without text shows nothing.
						if (erro && !Util.ehVazio(msgErro)) {
							Util.showMessageAviso(LoginTaxistaActivity.this, msgErro);
						}
					}
				});
			}
		});

		AutenticarTaxistaObj obj = new AutenticarTaxistaObj();
		// The registration ID from ConfiguracaoObj goes with the credentials.
		obj.setUser_id(ConfiguracaoObj.carregar(this).getRegistroServidor().getRegistrationID());
		obj.setLogin(login);
		obj.setSenha(senha);

		service.enviar(obj);
	}
}
