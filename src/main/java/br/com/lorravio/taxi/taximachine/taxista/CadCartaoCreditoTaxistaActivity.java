/*
 * Edits the agencia, banco, conta, CPF and nome fields held on the object from
 * CadTaxiObj.getInstance(). onCreate loads the layout, reads ConfiguracaoTaxistaSetupObj, binds
 * the views and then fills them from the shared object. The setup flag decides whether the fields
 * can be edited. The header back button runs validar, then gravar, then opens
 * CadPagamentoTaxistaActivity. The hardware Back key goes to that screen without validating or
 * saving, so unsaved edits are not written to the shared object.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.CadastroBaseFragmentActivity;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.lorravio.taxi.taximachine.obj.telas.CadTaxiObj;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;
import br.com.lorravio.taxi.taximachine.util.Util;

public class CadCartaoCreditoTaxistaActivity extends CadastroBaseFragmentActivity {
    private CadTaxiObj objInterface;
    private TextView txtHeader;
    private Button btnBackHeader;
    private Button btnNextHeader;
    private EditText edtDBAgencia;
    private EditText edtDBBanco;
    private EditText edtDBConta;
    private EditText edtDBCPF;
    private EditText edtDBNome;

    /**
     * Loaded once in onCreate; only its isPermite_cadastro_pelo_app flag is read, to set whether
     * the five fields are editable.
     */
    private ConfiguracaoTaxistaSetupObj configObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cartao_credito_taxista);
        objInterface = CadTaxiObj.getInstance();

        configObj = ConfiguracaoTaxistaSetupObj.carregar(this);

        // inicializarView must run first, because carregarTela uses the EditText fields that it
        // assigns.
        inicializarView();
        carregarTela();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void carregarTela() {
        edtDBAgencia.setText(objInterface.getAgencia());
        edtDBBanco.setText(objInterface.getBanco());
        edtDBConta.setText(objInterface.getConta());
        edtDBCPF.setText(objInterface.getCpfTitular());
        edtDBNome.setText(objInterface.getNomeTitular());

        // The same flag sets the enabled state of all five fields, so either all of them can be
        // edited or none can.
        ManagerUtil.setEditTextEnabled(edtDBAgencia, configObj.isPermite_cadastro_pelo_app());
        ManagerUtil.setEditTextEnabled(edtDBBanco, configObj.isPermite_cadastro_pelo_app());
        ManagerUtil.setEditTextEnabled(edtDBConta, configObj.isPermite_cadastro_pelo_app());
        ManagerUtil.setEditTextEnabled(edtDBCPF, configObj.isPermite_cadastro_pelo_app());
        ManagerUtil.setEditTextEnabled(edtDBNome, configObj.isPermite_cadastro_pelo_app());
    }

    private void inicializarView() {
        btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
        btnBackHeader.setText(R.string.voltar);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is left only when validation passes; on failure validar has already
                // shown a warning and the user stays on this screen.
                if (validar()) {
                    gravar();
                    goBack();
                }
            }
        });

        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.cartaoCredito);

        btnNextHeader = (Button) findViewById(R.id.btnContinueHeader);
        // With the continue button hidden, this back button is the only on-screen way out.
        btnNextHeader.setVisibility(View.GONE);

        edtDBAgencia = (EditText) findViewById(R.id.edtDBAgencia);
        edtDBBanco = (EditText) findViewById(R.id.edtDBBanco);
        edtDBConta = (EditText) findViewById(R.id.edtDBConta);
        edtDBCPF = (EditText) findViewById(R.id.edtDBCPF);
        edtDBNome = (EditText) findViewById(R.id.edtDBNome);
    }

    /**
     * All five empty is valid and clears ValidadeCC; a partial fill is rejected; all filled is
     * valid. Example: only banco filled fails the first test, then the empty agencia makes the
     * second test true, so a warning is shown and false is returned.
     */
    protected boolean validar() {
        boolean valido = true;

        if (Util.ehVazio(edtDBAgencia.getText().toString()) && Util.ehVazio(edtDBBanco.getText().toString())
                && Util.ehVazio(edtDBNome.getText().toString()) && Util.ehVazio(edtDBCPF.getText().toString())
                && Util.ehVazio(edtDBConta.getText().toString())) {
            objInterface.setValidadeCC(null);
        } else if (Util.ehVazio(edtDBAgencia.getText().toString()) || Util.ehVazio(edtDBBanco.getText().toString())
                || Util.ehVazio(edtDBConta.getText().toString()) || Util.ehVazio(edtDBNome.getText().toString()) ||
                Util.ehVazio(edtDBCPF.getText().toString())) {
            Util.showMessageAviso(this, R.string.camposObrigatoriosOuVazios);
            valido = false;
        }

        return valido;
    }

    /**
     * Runs only after validar passes and stores trimmed text, so when every field is blank the
     * shared object gets blank values.
     */
    protected void gravar() {
        objInterface.setCpfTitular(edtDBCPF.getText().toString().trim());
        objInterface.setNomeTitular(edtDBNome.getText().toString().trim());
        objInterface.setBanco(edtDBBanco.getText().toString().trim());
        objInterface.setAgencia(edtDBAgencia.getText().toString().trim());
        objInterface.setConta(edtDBConta.getText().toString().trim());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean consumido = false;
        // Tracking starts on the first Back press (repeat count 0), so the release arrives tracked
        // in onKeyUp; auto-repeats and other keys go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            event.startTracking();
            consumido = true;
        } else consumido = super.onKeyDown(keyCode, event);

        return consumido;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean consumido = false;
        // A released, tracked and uncancelled Back leaves without validar or gravar, unlike the
        // header button.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.isTracking()) && !(event.isCanceled())) {
            goBack();
            consumido = true;
        } else consumido = super.onKeyUp(keyCode, event);

        return consumido;
    }

    private void goBack() {
        Intent it = new Intent(this, CadPagamentoTaxistaActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
        // CadPagamentoTaxistaActivity in the task instead of stacking another copy on top.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
    }
}
