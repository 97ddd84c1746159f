/*
 * Shows and edits the driver's basic registration data, held in the shared CadTaxiObj singleton.
 * carregarDados fills the widgets from that singleton on every resume. gravarDados writes the
 * three text fields back before each move to another screen (continue, photo, autonomia), so the
 * next reload does not overwrite what was typed. Birth date and sex are changed through dialogs
 * that write straight into the singleton, and only when the loaded configuration allows
 * registration through the app. In edit mode (isAlterandoCadastro) email and phone are locked.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.CadastroBaseFragmentActivity;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.enumerator.SexoEnum;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.lorravio.taxi.taximachine.obj.telas.CadTaxiObj;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.util.Calendar;

public class CadastroTaxistaActivity extends CadastroBaseFragmentActivity implements View.OnClickListener {
    /**
     * Shared singleton, also filled by the settings screen and the photo and autonomia screens, so
     * values persist while moving between them.
     */
    private CadTaxiObj objInterface;

    private EditText edtNome;
    private EditText edtEmail;
    private EditText edtTelefone;

    private Button btnBack;
    private Button btnContinua;

    private View layAutonomia;
    private View layDataNascimento;
    private View layFoto;
    private View laySexo;

    private TextView txtAutonomia;
    private TextView txtDataNascimento;
    private TextView txtFoto;
    private TextView txtHeader;
    private TextView txtSexo;
    /**
     * Loaded once in onCreate; its isPermite_cadastro_pelo_app flag controls whether name, birth
     * date and sex can be edited.
     */
    private ConfiguracaoTaxistaSetupObj configObj;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cadastro_taxista);
        objInterface = CadTaxiObj.getInstance();
        configObj = ConfiguracaoTaxistaSetupObj.carregar(this);

        handler = new Handler();
        inicializarView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, not only in onCreate, because child screens change the
        // singleton while this one is paused and the OK markers must reflect that.
        carregarDados();
        edtNome.requestFocus();

        // The hide is posted 300 ms after the focus request, so the name field keeps focus without
        // the keyboard staying open.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ManagerUtil.hideSoftKeyboard(CadastroTaxistaActivity.this);
            }
        }, 300);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void carregarDados() {
        boolean aux;

        // Autonomia counts as done only when both sides are present, each either as a non-empty
        // server ID or a locally held image; e.g. front ID set but back ID empty and back image
        // null gives "" rather than OK.
        if((!Util.ehVazio(objInterface.getFotoAutonomiaFrenteID()) || objInterface.getAutonomiaFrente() != null)
                && (objInterface.getAutonomiaVerso() != null || !Util.ehVazio(objInterface.getFotoAutonomiaVersoID()))){
            aux = true;
        }else{
            aux = false;
        }

        txtAutonomia.setText(aux ? getResources().getString(R.string.ok) : "");
        // Shows OK when either the server photo ID or a local image is present, and blank only
        // when both are missing.
        txtFoto.setText((Util.ehVazio(objInterface.getFotoRostoID()) && objInterface.getFoto() == null) ? ""
                : getResources().getString(R.string.ok));
        // The stored birth date is handed straight to the formatter, so one must already be set
        // when this screen resumes.
        txtDataNascimento.setText(DateFormat.getMediumDateFormat(this).format(objInterface.getDataNascimento()));
        txtSexo.setText(objInterface.getSexo());
        edtEmail.setText(objInterface.getEmail());
        edtTelefone.setText(objInterface.getTelefone());

        // In edit mode phone is disabled below, so email is the last editable field and gets Done;
        // otherwise email moves Next to phone, which ends with Done.
        if(objInterface.isAlterandoCadastro()){
            edtEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }else{
            edtEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            edtTelefone.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        ManagerUtil.setEditTextEnabled(edtTelefone, !objInterface.isAlterandoCadastro());
        ManagerUtil.setEditTextEnabled(edtEmail, !objInterface.isAlterandoCadastro());
        // Name editability depends only on the configuration flag, not on edit mode.
        ManagerUtil.setEditTextEnabled(edtNome, configObj.isPermite_cadastro_pelo_app());

        edtNome.setText(objInterface.getNomeCompleto());
    }

    /**
     * Copies back only the three trimmed text fields; date, sex and images are written to the
     * singleton by their own dialogs or screens.
     */
    private void gravarDados() {
        objInterface.setNomeCompleto(edtNome.getText().toString().trim());
        objInterface.setEmail(edtEmail.getText().toString().trim());
        objInterface.setTelefone(edtTelefone.getText().toString().trim());
    }

    private void inicializarView() {
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.cadastro);

        btnBack = (Button) findViewById(R.id.btnBackHeader);
        btnBack.setText(R.string.voltar);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CadastroTaxistaActivity.this.finish();
            }
        });

        btnContinua = (Button) findViewById(R.id.btnContinueHeader);
        btnContinua.setText(R.string.cont);
        btnContinua.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saves the text fields and opens CadEspecificacaoTaxistaActivity only when
                // validar() returns true.
                if(validar()){
                    gravarDados();
                    Intent it = new Intent(CadastroTaxistaActivity.this, CadEspecificacaoTaxistaActivity.class);
                    startActivity(it);
                }
            }
        });

        txtAutonomia = (TextView) findViewById(R.id.txtAutonomia);
        txtDataNascimento = (TextView) findViewById(R.id.txtDataNascimento);
        txtFoto = (TextView) findViewById(R.id.txtFoto);
        txtSexo = (TextView) findViewById(R.id.txtSexo);

        edtNome = (EditText) findViewById(R.id.edtNomeCompleto);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtTelefone = (EditText) findViewById(R.id.edtTelefone);

        layDataNascimento = findViewById(R.id.laySetDataNascimento);
        // Date and sex rows go to this activity's onClick, where the configuration check applies;
        // the photo and autonomia rows below have their own listeners without that check.
        layDataNascimento.setOnClickListener(this);
        laySexo = findViewById(R.id.laySetSexo);
        laySexo.setOnClickListener(this);
        layFoto = findViewById(R.id.laySetFoto);
        layFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves typed text before leaving, because carregarDados on return resets the
                // fields from the singleton.
                gravarDados();
                Intent it = new Intent(CadastroTaxistaActivity.this, CadFotoActivity.class);
                startActivity(it);
            }

        });
        layAutonomia = findViewById(R.id.laySetAutonomia);
        layAutonomia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gravarDados();
                Intent it = new Intent(CadastroTaxistaActivity.this, CadAutonomiaActivity.class);
                startActivity(it);
            }

        });
    }

    /**
     * Preselects index 0 when SexoEnum reports masculine, 1 otherwise, and -1 (nothing checked)
     * when no sex is stored; the chosen localized label itself is stored in the singleton.
     */
    private void mostrarListaSexo() {
        final String[] listaSexo = new String[] { getResources().getString(R.string.masculino), getResources().getString(R.string.feminino) };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog.Builder builderConfigurado = builder.setTitle(R.string.sexo).setCancelable(true);
        int posicaoSexo = 0;

        if(!Util.ehVazio(objInterface.getSexo())){
            posicaoSexo = (SexoEnum.isMasculino(objInterface.getSexo()) ? 0 : 1);
        }else{
            posicaoSexo = -1;
        }

        builderConfigurado.setSingleChoiceItems(listaSexo, posicaoSexo, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                objInterface.setSexo(listaSexo[which]);

                txtSexo.setText(objInterface.getSexo());
                dialog.dismiss();
            }
        });

        // builderConfigurado is the same builder returned by the chained setters, so the created
        // dialog includes the title and items.
        AlertDialog alert = builder.create();
        alert.show();
    }

    public boolean validar() {
        return true;
    }

    protected void showDatePickerDialog() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Static nested fragment so the framework can recreate it; it reaches its host by casting
     * getActivity(), so it must only be shown from CadastroTaxistaActivity.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            // Opens on the stored birth date; Calendar and DatePickerDialog both use zero-based
            // months, so the value passes through unchanged.
            calendar.setTime(((CadastroTaxistaActivity) getActivity()).objInterface.getDataNascimento());

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar calendar = Calendar.getInstance();
            // Only year, month and day are replaced, so the stored Date keeps the current time of
            // day from getInstance().
            calendar.set(year, month, day);

            CadastroTaxistaActivity tela = (CadastroTaxistaActivity) getActivity();
            tela.objInterface.setDataNascimento(calendar.getTime());

            tela.txtDataNascimento.setText(DateFormat.getMediumDateFormat(tela).format(
                    tela.objInterface.getDataNascimento()));
        }
    }

    @Override
    public void onClick(View v) {
        // Without permission for registration through the app, any tap on the date or sex row
        // shows the naocadastrar warning instead.
        if(configObj.isPermite_cadastro_pelo_app()){
            switch (v.getId()) {
                case R.id.laySetDataNascimento:
                    showDatePickerDialog();
                    break;

                case R.id.laySetSexo:
                    mostrarListaSexo();
                    break;
            }
        }else{
            Util.showMessageAviso(CadastroTaxistaActivity.this, getResources().getString(R.string.naocadastrar));
        }
    }
}
