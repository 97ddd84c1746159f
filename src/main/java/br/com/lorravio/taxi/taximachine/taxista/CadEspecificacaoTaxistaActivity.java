/*
 * Edits a message, six on/off options and a list of chosen languages, all stored on the object
 * from CadTaxiObj.getInstance(). onCreate binds the views and starts an IdiomaService request if
 * IdiomaUtil holds no language list. It then draws the message, the checkbox images and the
 * language summary from the shared object. One onClick handles every row tap. When the setup flag
 * allows it, a tap toggles the option and redraws its image, or opens the language dialog;
 * otherwise it shows a warning. Continue goes to CadPagamentoTaxistaActivity. The back button and
 * the Back key go to CadastroTaxistaActivity. All three save the message first.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.CadastroBaseFragmentActivity;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.json.IdiomaObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.lorravio.taxi.taximachine.obj.telas.CadTaxiObj;
import br.com.lorravio.taxi.taximachine.servico.IdiomaService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.IdiomaUtil;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.Serializable;

/**
 * Acts as the click listener for all seven option rows; onClick tells them apart by view id.
 */
public class CadEspecificacaoTaxistaActivity extends CadastroBaseFragmentActivity implements View.OnClickListener {
    private CadTaxiObj objInterface;
    private TextView txtHeader;
    private Button btnBack;
    private Button btnContinua;
    private TextView txtIdiomas;
    private ImageView imgAceitaCC;
    private ImageView imgAceitaCD;
    private ImageView imgAceitaTicket;
    private ImageView imgAceitaVoucher;
    private ImageView imgTranspAnimais;
    private ImageView imgTranspEncomendas;
    private EditText edtMensagem;
    private View layAceitaCC;
    private View layAceitaCD;
    private View layAceitaTicket;
    private View layAceitaVoucher;
    private View layTranspAnimais;
    private View layTranspEncomendas;
    private View layIdiomas;

    /**
     * Created in inicializarView; its callback stores a non-null response in IdiomaUtil, which
     * both the startup check and mostrarListaIdiomas read.
     */
    private IdiomaService idiomaService;

    private ConfiguracaoTaxistaSetupObj configObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.espec_taxista);
        objInterface = CadTaxiObj.getInstance();
        configObj = ConfiguracaoTaxistaSetupObj.carregar(this);

        inicializarView();
        // Must follow inicializarView, since it writes into the views that inicializarView looks
        // up.
        carregarDados();
    }

    private void carregarDados() {
        edtMensagem.setText(objInterface.getMensagem());

        atualizaCheckbox(imgAceitaCC, objInterface.getAceitaCartaoCredito());
        atualizaCheckbox(imgAceitaCD, objInterface.getAceitaCartaoDebito());
        atualizaCheckbox(imgTranspAnimais,objInterface.getTransportaAnimais());
        atualizaCheckbox(imgTranspEncomendas,objInterface.getTransportaEncomendas());
        atualizaCheckbox(imgAceitaTicket,objInterface.getAceitaTicket());
        atualizaCheckbox(imgAceitaVoucher,objInterface.getAceitaVoucher());

        mostrarTextoIdiomas();
    }

    private void mostrarTextoIdiomas() {
        StringBuilder sb = new StringBuilder();

        // Each name gets ", " appended after it, so the last two characters are cut below: names A
        // and B build "A, B, " and display "A, B".
        for (IdiomaObj.IdiomaJson obj : objInterface.getIdioma()) {
            sb.append(obj.getNome());
            sb.append(", ");
        }

        final String text = sb.toString();

        if (!Util.ehVazio(text)) {
            txtIdiomas.setText(text.substring(0, text.length() - 2));
        } else {
            txtIdiomas.setText("");
        }
    }

    private void inicializarView() {
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.especificacoes);

        btnBack = (Button) findViewById(R.id.btnBackHeader);
        btnBack.setText(R.string.voltar);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button saves the message without calling validar.
                gravarDados();
                goBack();
            }
        });

        btnContinua = (Button) findViewById(R.id.btnContinueHeader);
        btnContinua.setText(R.string.cont);
        btnContinua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validar always returns true here, so continue always saves and moves on.
                if (validar()) {
                    gravarDados();
                    Intent it = new Intent(CadEspecificacaoTaxistaActivity.this, CadPagamentoTaxistaActivity.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                }
            }
        });

        txtIdiomas = (TextView) findViewById(R.id.txtIdiomas);

        imgAceitaCC = (ImageView) findViewById(R.id.imgCheckedAceitaCartaoCredito);
        imgAceitaCD = (ImageView) findViewById(R.id.imgCheckedAceitaCartaoDebito);
        imgAceitaTicket = (ImageView) findViewById(R.id.imgCheckedAceitaTcicket);
        imgAceitaVoucher = (ImageView) findViewById(R.id.imgCheckedAceitaVoucher);

        imgTranspAnimais = (ImageView) findViewById(R.id.imgCheckedTransAnimais);
        imgTranspEncomendas = (ImageView) findViewById(R.id.imgCheckedTranspEncomendas);

        edtMensagem = (EditText) findViewById(R.id.edtMensagem);

        // Only the message field is disabled by the setup flag; the option rows stay clickable,
        // and onClick is what refuses changes.
        ManagerUtil.setEditTextEnabled(edtMensagem, configObj.isPermite_cadastro_pelo_app());

        layAceitaCC = findViewById(R.id.layCadCartaoCredito);
        layAceitaCC.setOnClickListener(this);

        layAceitaCD = findViewById(R.id.layCadCartaoDebito);
        layAceitaCD.setOnClickListener(this);

        layTranspAnimais = findViewById(R.id.layCadTranspAnimais);
        layTranspAnimais.setOnClickListener(this);

        layAceitaTicket = findViewById(R.id.layTicket);
        layAceitaTicket.setOnClickListener(this);

        layAceitaVoucher = findViewById(R.id.layVoucher);
        layAceitaVoucher.setOnClickListener(this);

        layTranspEncomendas = findViewById(R.id.layCadTranspEncomendas);
        layTranspEncomendas.setOnClickListener(this);

        idiomaService = new IdiomaService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                // msgErro is ignored, and the callback does not open the dialog; with a null
                // response nothing is stored, so the next tap on the languages row sends the
                // request again.
                if (resposta != null) {
                    final IdiomaObj obj = (IdiomaObj)resposta;
                    IdiomaUtil.getInstance().setData(obj);
                }
            }
        });

        layIdiomas = findViewById(R.id.layCadIdiomas);
        layIdiomas.setOnClickListener(this);

        //busca a lista de idiomas no servidor
        if ((IdiomaUtil.getInstance().getData() == null)
                ||
                (IdiomaUtil.getInstance().getData().getResponse() == null)) {
            // An empty IdiomaObj is sent as the request; fetching at startup lets the dialog open
            // on the first tap when the reply has already arrived.
            final IdiomaObj obj = new IdiomaObj();
            idiomaService.enviar(obj);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the service's progress indicator when the screen pauses, for example while a
        // language request is still pending.
        if (idiomaService != null) idiomaService.hideProgress();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    protected void mostrarListaIdiomas() {
        // Without loaded data this only sends the request and shows no dialog; the user has to tap
        // again after the reply arrives.
        if ((IdiomaUtil.getInstance().getData() == null) || (IdiomaUtil.getInstance().getData().getResponse() == null)) {
            final IdiomaObj obj = new IdiomaObj();
            idiomaService.enviar(obj);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The names from getTextoIdiomas and the flags from getBooleanIdiomas are matched by
            // position, so entry i in one array must describe the same language as entry i in the
            // other.
            builder.setTitle(R.string.idiomasExtras).setCancelable(false).setMultiChoiceItems(IdiomaUtil.getInstance().getTextoIdiomas(),
                    objInterface.getBooleanIdiomas(),
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            // Each check change is written to the shared object at once, by index;
                            // the dialog cannot be cancelled and has only OK, so nothing is rolled
                            // back.
                            objInterface.setIdiomaExtra(which, isChecked);
                        }
                    }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // Rebuilds the summary from the selections already stored in the shared
                    // object.
                    mostrarTextoIdiomas();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Shows the platform's checked or unchecked checkbox drawable for the given value.
     */
    protected void atualizaCheckbox(ImageView image, boolean checked) {
        if (!checked) {
            image.setImageResource(android.R.drawable.checkbox_off_background);
        } else {
            image.setImageResource(android.R.drawable.checkbox_on_background);
        }
    }

    /**
     * Only the message needs saving here, because onClick and the language dialog write the
     * options and languages to the shared object as they change.
     */
    protected void gravarDados() {
        objInterface.setMensagem(edtMensagem.getText().toString().trim());
    }

    protected boolean validar() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean consumido = false;
        // Tracking starts on the first Back press so that onKeyUp receives a tracked release;
        // repeats and other keys go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            event.startTracking();
            consumido = true;
        } else consumido = super.onKeyDown(keyCode, event);

        return consumido;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean consumido = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.isTracking()) && !(event.isCanceled())) {
            // The hardware Back key saves the message before leaving, just as the header back
            // button does.
            gravarDados();
            goBack();
            consumido = true;
        } else consumido = super.onKeyUp(keyCode, event);

        return consumido;
    }

    private void goBack() {
        Intent it = new Intent(this, CadastroTaxistaActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP returns to an existing CadastroTaxistaActivity in the task by
        // finishing the activities above it.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
    }

    @Override
    public void onClick(View v) {
        // This flag gates every row, including the languages row, so with it off no option can
        // change.
        if (configObj.isPermite_cadastro_pelo_app()) {
            switch (v.getId()) {
                case R.id.layCadIdiomas:
                    mostrarListaIdiomas();
                    break;

                case R.id.layCadCartaoDebito:
                    // Each case inverts the stored value, then redraws the image from the value
                    // read back, so the image always matches the shared object.
                    objInterface.setAceitaCartaoDebito(objInterface.getAceitaCartaoDebito() ? false : true);
                    atualizaCheckbox(imgAceitaCD, objInterface.getAceitaCartaoDebito());
                    break;

                case R.id.layCadCartaoCredito:
                    objInterface.setAceitaCartaoCredito(objInterface.getAceitaCartaoCredito() ? false : true);
                    atualizaCheckbox(imgAceitaCC, objInterface.getAceitaCartaoCredito());
                    break;

                case R.id.layTicket:
                    objInterface.setAceitaTicket(objInterface.getAceitaTicket() ? false : true);
                    atualizaCheckbox(imgAceitaTicket, objInterface.getAceitaTicket());
                    break;

                case R.id.layVoucher:
                    objInterface.setAceitaVoucher(objInterface.getAceitaVoucher() ? false : true);
                    atualizaCheckbox(imgAceitaVoucher, objInterface.getAceitaVoucher());
                    break;

                case R.id.layCadTranspAnimais:
                    objInterface.setTransportaAnimais(objInterface.getTransportaAnimais() ? false : true);
                    atualizaCheckbox(imgTranspAnimais, objInterface.getTransportaAnimais());
                    break;

                case R.id.layCadTranspEncomendas:
                    objInterface.setTransportaEncomendas(objInterface.getTransportaEncomendas() ? false : true);
                    atualizaCheckbox(imgTranspEncomendas, objInterface.getTransportaEncomendas());
                    break;

                default:
                    break;
            }
        } else {
            Util.showMessageAviso(this, getResources().getString(R.string.naocadastrar));
        }
    }
}
