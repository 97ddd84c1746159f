/*
 * Payment and billing-address step of the driver signup. The fields are filled from the shared
 * CadTaxiObj instance, and gravar writes them back before each way of leaving. The city list
 * depends on the state (UF). Each time a UF is set, EnderecoUtil.setCidadesFromUF is started, and
 * its callback reads the city array for the current UF text, enables the city field and builds the
 * adapter that the city dialog uses. Continue saves and opens CadAutomovelTaxistaActivity, the
 * card row saves and opens CadCartaoCreditoTaxistaActivity, and back saves and returns to
 * CadEspecificacaoTaxistaActivity.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.CadastroBaseFragmentActivity;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.json.CidadeObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.lorravio.taxi.taximachine.obj.telas.CadTaxiObj;
import br.com.lorravio.taxi.taximachine.servico.CidadeService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.EnderecoUtil;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class CadPagamentoTaxistaActivity extends CadastroBaseFragmentActivity {
	private Button btnBackHeader, btnNextHeader;
	private TextView txtHeader;
	
	private CidadeService cidadeService;
	private TextView txtUF;
	private EditText edtCPF, edtEndr, edtCompl, edtBairro, edtCEP;
	private TextView txtCartaoCredito, txtCidade;
	private ImageView imgCheckedBoleto;
	private View layUF, layBoleto, layCC;

	private ConfiguracaoTaxistaSetupObj configObj;
	/**
	 * Filled only by the city callbacks; it stays null until the first one runs, which keeps the
	 * city dialog from opening.
	 */
	private CidadeObj.CidadeJson[] cidadeArray = null;
	private CadTaxiObj objInterface;
	private ArrayAdapter<CidadeObj.CidadeJson> adapterCidade = null;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pagamento_taxista);

		objInterface = CadTaxiObj.getInstance();
		configObj = ConfiguracaoTaxistaSetupObj.carregar(this);
		handler = new Handler();
		inicializarView();
		// inicializarView must run first, because carregarTela writes into the views found there.
		carregarTela();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume, so a card brand changed in the shared object while another
		// screen was in front shows on return.
		txtCartaoCredito.setText(objInterface.getBandeiraCC());
	}

	private void carregarTela() {
		edtCPF.setText(objInterface.getCpf());
		edtEndr.setText(objInterface.getEndereco());
		edtCompl.setText(objInterface.getComplemento());
		txtCidade.setText(objInterface.getCidade());
		txtCidade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks that come before the cities arrive, or for a UF with no cities, do
				// nothing.
				if (cidadeArray != null && cidadeArray.length > 0) {
					mostrarListaCidade();
				}
			}
		});
		edtBairro.setText(objInterface.getBairro());
		edtCEP.setText(objInterface.getCep());
		txtCartaoCredito.setText(Util.getSafeString(objInterface.getBandeiraCC()));
		// The tag is seeded with the negated boleto flag before atualizarCheckbox, in the same
		// order the row click uses before reading the tag back as the flag.
		imgCheckedBoleto.setTag( ! objInterface.getBoleto());
		Util.atualizarCheckbox(imgCheckedBoleto);

		// An empty UF falls back to the uf_default resource, and that value is written back to the
		// shared object.
		if (Util.ehVazio(objInterface.getUf())) {
			objInterface.setUf(this.getResources().getString(R.string.uf_default));
		}
		// Only the first two characters are shown, so the held UF must have at least two
		// characters or substring throws.
		txtUF.setText(objInterface.getUf().substring(0, 2));
		cidadeService = EnderecoUtil.setCidadesFromUF(this, txtUF.getText().toString(), new ICallback() {
			@Override
			public void callback(final String msgErro, final Serializable resposta) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The reply itself is not read; the cities are taken from EnderecoUtil for
						// the UF text shown when the callback runs.
						cidadeArray = EnderecoUtil.getCidadesFromUF(txtUF.getText().toString());
						txtCidade.setEnabled(cidadeArray != null && cidadeArray.length > 0);
						// With no cities, the city text is cleared so no earlier name stays shown.
						if( ! txtCidade.isEnabled()) {
							txtCidade.setText("");
						}
						adapterCidade = new ArrayAdapter<CidadeObj.CidadeJson>(CadPagamentoTaxistaActivity.this, android.R.layout.simple_dropdown_item_1line,
								cidadeArray);
					}
				});
			}
		});
		// Each field's editing follows the setup's permission to sign up from the app.
		ManagerUtil.setEditTextEnabled(edtCPF, configObj.isPermite_cadastro_pelo_app());
		ManagerUtil.setEditTextEnabled(edtEndr, configObj.isPermite_cadastro_pelo_app());
		ManagerUtil.setEditTextEnabled(edtCompl, configObj.isPermite_cadastro_pelo_app());
		ManagerUtil.setEditTextEnabled(txtCidade, configObj.isPermite_cadastro_pelo_app());
		ManagerUtil.setEditTextEnabled(edtBairro, configObj.isPermite_cadastro_pelo_app());
		ManagerUtil.setEditTextEnabled(edtCEP, configObj.isPermite_cadastro_pelo_app());

		// Runs after the calls above, so the city field's enabled flag depends only on whether a
		// UF is shown, until a city callback sets it again.
		txtCidade.setEnabled(! Util.ehVazio(txtUF.getText().toString()));
	}

	protected void mostrarListaCidade() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.escolha_cidade).setCancelable(true)
		.setSingleChoiceItems(adapterCidade, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which indexes the adapter built from the current cidadeArray; the id is stored
				// at once, while the name reaches the shared object only when gravar copies
				// txtCidade.
				CidadeObj.CidadeJson cidade = adapterCidade.getItem(which);	
				objInterface.setCidade_id(cidade.getId());
				txtCidade.setText(cidade.getNome_cidade());
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void inicializarView() {
		btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
		btnBackHeader.setText(R.string.voltar);
		btnBackHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back saves first, so edits are kept in the shared object when this screen is
				// reopened.
				gravar();
				goBack();
			}
		});
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.pagamento);

		btnNextHeader = (Button) findViewById(R.id.btnContinueHeader);
		btnNextHeader.setText(R.string.cont);
		btnNextHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving and moving on happen only when validar passes.
				if (validar()) {
					gravar();
					Intent it = new Intent(CadPagamentoTaxistaActivity.this, CadAutomovelTaxistaActivity.class);
					startActivity(it);
				}
			}
		});
		edtCPF = (EditText) findViewById(R.id.edtCPF);
		edtEndr = (EditText) findViewById(R.id.edtEndereco);
		edtCompl = (EditText) findViewById(R.id.edtComplemento);
		txtCidade = (TextView) findViewById(R.id.txtCidade);
		edtBairro = (EditText) findViewById(R.id.edtBairro);
		edtCEP = (EditText) findViewById(R.id.edtCep);
		txtUF = (TextView) findViewById(R.id.txtCadUF);
		txtCartaoCredito = (TextView) findViewById(R.id.txtCartaoCredito);
		imgCheckedBoleto = (ImageView) findViewById(R.id.imgCheckedBoleto);

		layUF = findViewById(R.id.layCadUF);
		layUF.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (configObj.isPermite_cadastro_pelo_app()) {
					mostrarListaUF();	
				} else {
					Util.showMessageAviso(CadPagamentoTaxistaActivity.this,getResources().getString(R.string.naocadastrar));
				}
			}
		});

		layBoleto = findViewById(R.id.layCadBoleto);
		layBoleto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.atualizarCheckbox(imgCheckedBoleto);
				// The tag read back after atualizarCheckbox is stored as the boleto choice right
				// away.
				objInterface.setBoleto((Boolean) imgCheckedBoleto.getTag());
			}
		});

		layCC = findViewById(R.id.layCadCartaoCredito);
		layCC.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saved before opening the card screen, so the fields entered here are kept in the
				// shared object.
				gravar();
				Intent it = new Intent(CadPagamentoTaxistaActivity.this, CadCartaoCreditoTaxistaActivity.class);
				startActivity(it);
			}
		});
	}	

	@Override
	public void onPause() {
		super.onPause();
		if (cidadeService != null) {
			// Only the latest city service is held, since choosing a UF replaces it.
			cidadeService.hideProgress();
		}
	}

	protected void mostrarListaUF() {
		final String[] ufs = EnderecoUtil.getStringArrayUFs();
		final List<String> listaUF = Arrays.asList(ufs);
		
		// The shown text is the two-character code, so indexOf finds it only when a list item
		// equals it exactly; -1 leaves no item checked.
		int indice = listaUF.indexOf(this.txtUF.getText().toString());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.uf).setCancelable(true)
		.setSingleChoiceItems(ufs, indice, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The full list item is stored as the UF here; gravar later replaces it with the
				// two-character text from txtUF.
				objInterface.setUf(listaUF.get(which));
				// A chosen city belongs to the old UF, so its id and name are cleared before the
				// new cities load.
				objInterface.setCidade_id("");
				txtCidade.setText("");
				objInterface.setCidade_id("");
				objInterface.setCidade("");
				String ufEscolhido = listaUF.get(which).substring(0, 2);
				txtUF.setText(ufEscolhido);

				// Same load as in carregarTela, but without clearing the city text, which was
				// already emptied above.
				cidadeService = EnderecoUtil.setCidadesFromUF(CadPagamentoTaxistaActivity.this, ufEscolhido, new ICallback() {
					@Override
					public void callback(final String msgErro, final Serializable resposta) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								cidadeArray = EnderecoUtil.getCidadesFromUF(txtUF.getText().toString());
								txtCidade.setEnabled(cidadeArray != null && cidadeArray.length > 0);
								adapterCidade = new ArrayAdapter<CidadeObj.CidadeJson>(CadPagamentoTaxistaActivity.this, android.R.layout.simple_dropdown_item_1line,
										cidadeArray);
							}
						});
					}
				});
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	protected void gravar() {
		// The text fields are trimmed; the card brand is copied untrimmed.
		objInterface.setCpf(edtCPF.getText().toString().trim());
		objInterface.setUf(txtUF.getText().toString().trim());
		objInterface.setEndereco(edtEndr.getText().toString().trim());
		objInterface.setComplemento(edtCompl.getText().toString().trim());
		objInterface.setCidade(txtCidade.getText().toString().trim());
		objInterface.setBairro(edtBairro.getText().toString().trim());
		objInterface.setCep(edtCEP.getText().toString().trim());
		objInterface.setBandeiraCC(txtCartaoCredito.getText().toString());
		// A missing tag counts as no boleto.
		objInterface.setBoleto(imgCheckedBoleto.getTag() != null && (Boolean) imgCheckedBoleto.getTag());
	}

	protected boolean validar() {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// The back key is tracked on its first down event and acted on in onKeyUp only when the
		// press was neither repeated nor canceled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			event.startTracking();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
			// The back key saves before leaving, like the back button.
			gravar();
			goBack();
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	private void goBack() {
		// If CadEspecificacaoTaxistaActivity is already in the task, CLEAR_TOP closes the screens
		// above it, this one included; finish is not called here.
		Intent it = new Intent(this, CadEspecificacaoTaxistaActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
	}	
	
}
