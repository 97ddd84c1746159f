/*
 * Handles password recovery: the user types a login, and tapping send checks that it is not empty
 * before calling EsqueciSenhaService with the device registration ID and the trimmed login. The
 * service callback posts to the main-thread handler. On success it shows the server's message and
 * closes once that message is dismissed; otherwise it shows the error text, if there is any. The
 * header back button and the hardware back key both return to the login screen with CLEAR_TOP.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.json.EsqueciSenhaObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.lorravio.taxi.taximachine.servico.EsqueciSenhaService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.Serializable;

public class EsqueceuSenhaActivity extends Activity {

	private Button btnContinueHeader;
	private Button btnBackHeader;
	private Button enviar;
	private EditText edtEmail;
	private EsqueciSenhaService serviceEsqueciSenha;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.esqueceusenha);
		handler = new Handler();
	}

	/**
	 * The views and listeners are bound again on each resume, not once in onCreate.
	 */
	public void onResume() {
		super.onResume();
		inicializarView();
	}

	private void inicializarView() {
		TextView title = (TextView) findViewById(R.id.txtHeader);
		title.setText(R.string.esqueceu_senha);
		title.setTextSize(15.0F);

		btnContinueHeader = (Button) findViewById(R.id.btnContinueHeader);
		btnContinueHeader.setVisibility(View.INVISIBLE);

		btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
		btnBackHeader.setVisibility(View.VISIBLE);
		btnBackHeader.setText(R.string.voltar);
		btnBackHeader.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});

		enviar = (Button) findViewById(R.id.btnEnviarEmail);
		enviar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (validarEmail()) {
					chamarServicoRecuperacaoSenha();
				}
			}
		});

		edtEmail = (EditText) findViewById(R.id.edtEmail);
	}

	protected void chamarServicoRecuperacaoSenha() {
		// A new service is created for each send and kept in a field so that onPause can hide its
		// progress indicator.
		serviceEsqueciSenha = new EsqueciSenhaService(this, new ICallback() {
			@Override
			public void callback(final String msgErro, final Serializable json) {
				handler.post(new Runnable() {
					public void run() {
						EsqueciSenhaObj jsonReposta = null;
						// The outcome counts as an error unless a response exists and reports
						// success. When it fails and msgErro is empty, nothing is shown.
						boolean erro = true;
						boolean sucesso = false;

						if (json != null) {
							jsonReposta = (EsqueciSenhaObj) json;

							if (jsonReposta.isSuccess()) {
								erro = false;
								sucesso = true;
							}
						}

						if (sucesso) {
							// The screen closes only from the dismissal callback of the success
							// message.
							Util.showMessageAviso(EsqueceuSenhaActivity.this, jsonReposta.getResponse().getMensagem(), new ICallback() {
								@Override
								public void callback(String msgErro, Serializable json) {
									finish();
								}
							});
						}

						if (erro && !Util.ehVazio(msgErro)) {
							Util.showMessageAviso(EsqueceuSenhaActivity.this, msgErro);
						}
					}
				});
			}
		});

		ConfiguracaoObj confObj = ConfiguracaoObj.carregar(this);

		EsqueciSenhaObj obj = new EsqueciSenhaObj();
		obj.setUser_id(confObj.getRegistroServidor().getRegistrationID());
		obj.setLogin(edtEmail.getText().toString().trim());

		serviceEsqueciSenha.enviar(obj);
	}

	public void onPause() {
		super.onPause();
		if (serviceEsqueciSenha != null) {
			// Null until the first send, hence the check.
			serviceEsqueciSenha.hideProgress();
		}
	}

	protected boolean validarEmail() {
		boolean valido = true;
		// Only checks that the field is non-empty; it does not check the email format.
		if (Util.ehVazio(edtEmail.getText().toString())) {
			Util.showMessageAviso(this, R.string.emailObrigatorios);
			valido = false;
		}

		return valido;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The first back press is tracked and consumed, so the default back handling never runs
		// and repeats are ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			event.startTracking();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Returns to login only on the release of a tracked, uncancelled back press, which matches
		// the tracking started in onKeyDown.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.isTracking()) && (!event.isCanceled())) {
			goBack();
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	private void goBack() {
		Intent intent = new Intent(this, LoginTaxistaActivity.class);
		// CLEAR_TOP removes any activities above an existing login screen in the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
