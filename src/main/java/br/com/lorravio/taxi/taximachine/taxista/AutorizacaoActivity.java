/*
 * Shows the driver's pending ride authorization and submits an authorization code to finalize it.
 * On every resume it asks AutorizacaoPendenteService for the pending ride, and the reply is posted
 * to the UI thread through handler. That reply is stored in obj and fills the views, or, if
 * nothing is pending, a notice is shown and the activity closes. The authorize button first runs
 * validar, then autorizarFinalizacao builds an EnviarFinalizacaoObj from obj's id and fare plus
 * the typed code and sends it through EnviarFinalizacaoService. A successful finalization shows a
 * confirmation and finishes the screen, and failures show the service's error message.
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
import br.com.lorravio.taxi.taximachine.obj.json.AutorizacaoPendenteObj;
import br.com.lorravio.taxi.taximachine.obj.json.DetalhesCorridaClienteObj;
import br.com.lorravio.taxi.taximachine.obj.json.EnviarFinalizacaoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.servico.AutorizacaoPendenteService;
import br.com.lorravio.taxi.taximachine.servico.EnviarFinalizacaoService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.Serializable;

public class AutorizacaoActivity extends BaseFragmentActivity {
    private TextView txtDataCorrida, txtNumOs, txtEndPartida, txtValor, txtNomePassageiro;
    private ConfiguracaoObj configObj;
    private TaxiSetupObj taxiObj;
    private Handler handler;
    private Button autorizar;
    /**
     * Latest pending-ride reply, written by the pending-authorization callback and read by
     * prepararPreenchimento, validar and autorizarFinalizacao; it stays null until the first reply
     * arrives, which is what validar guards against.
     */
    private DetalhesCorridaClienteObj obj = null;
    private AutorizacaoPendenteService autorizacaoPendenteService;
    private EnviarFinalizacaoService enviarFinalizacaoService;
    private EditText edtCodAutorizacao;

    /**
     * Holds the last finalization reply; it is only written and checked inside the finalization
     * callback.
     */
    private EnviarFinalizacaoObj finalizarObj = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autorizacao);
        // Created in onCreate on the main thread, so both service callbacks post their work
        // through it and touch the views only on that thread.
        this.handler = new Handler();
        configObj = ConfiguracaoObj.carregar(this);
        taxiObj = TaxiSetupObj.carregar(this);
        inicializarView();
    }

    protected void chamarServicoAutorizacaoPendente() {
        // The service and its callback are built once and reused on later resumes; only the
        // request object below is rebuilt on each call.
        if (autorizacaoPendenteService == null) {
            autorizacaoPendenteService = new AutorizacaoPendenteService(this, new ICallback() {

                @Override
                public void callback(final String msgErro, final Serializable resposta) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // erro starts true so a null reply or an unsuccessful one falls
                            // through to the error notice; a successful reply clears it even when
                            // nothing is pending.
                            boolean erro = true;

                            if (resposta != null) {
                                obj = (DetalhesCorridaClienteObj) resposta;

                                if (obj.isSuccess()) {
                                    erro = false;
                                    // A successful reply with no response or an empty id means no
                                    // ride awaits authorization, and closing the notice finishes
                                    // the activity.
                                    if (obj.getResponse() != null && !Util.ehVazio(obj.getResponse().getId().toString())) {
                                        prepararPreenchimento(obj);
                                    } else {
                                        Util.showMessageAviso(AutorizacaoActivity.this,
                                                R.string.nenhumpendente, new ICallback() {
                                                    @Override
                                                    public void callback(String msgErro, Serializable resposta) {
                                                        finish();
                                                    }
                                                });
                                    }
                                }
                            }

                            if (erro) {
                                // An error with an empty message shows nothing and leaves the
                                // screen as it was.
                                if (!Util.ehVazio(msgErro))
                                    Util.showMessageAviso(AutorizacaoActivity.this, msgErro);
                            }

                        }
                    });
                }

            });
        }

        // This local shadows the obj field; it carries the server registration id and the driver
        // id for the request.
        AutorizacaoPendenteObj obj = new AutorizacaoPendenteObj();
        obj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
        obj.setTaxista_id(taxiObj.getTaxistaID());
        autorizacaoPendenteService.enviar(obj);
    }

    /**
     * Reads from the obj field rather than the response parameter, which are the same object when
     * called from the callback. A ride without a client hides both the name value and its label.
     */
    private void prepararPreenchimento(DetalhesCorridaClienteObj response) {
        txtEndPartida.setText(obj.getResponse().getEndereco_partida().toString());
        if (obj.getResponse().getCliente() != null)
            txtNomePassageiro.setText(obj.getResponse().getCliente().getNome());
        else {
            txtNomePassageiro.setVisibility(View.GONE);
            findViewById(R.id.lblNomePassageiro).setVisibility(View.GONE);
        }
        txtNumOs.setText(obj.getResponse().getId().toString());
        // The fare's decimal point is shown as a comma, so "25.5" is displayed as "25,5".
        txtValor.setText(obj.getResponse().getValor_corrida().toString().replace(".", ","));

        // Each event overwrites the date text, so the last event in the list decides the shown
        // date, and an empty list leaves the field as laid out.
        for (DetalhesCorridaClienteObj.EventoSolicitacao evento : obj.getResponse().getEventoSolicitacaos()) {
            txtDataCorrida.setText(Util.getDataHoraFormatada(evento.getData_hora()).toString());
        }

        // Moves focus to the code field so the driver can type the authorization number right
        // after the data loads.
        if (edtCodAutorizacao.hasFocusable())
            edtCodAutorizacao.requestFocus();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so coming back to this screen refreshes the pending ride.
        chamarServicoAutorizacaoPendente();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Either service may still be null here, since each is created only when first used.
        if (autorizacaoPendenteService != null) {
            autorizacaoPendenteService.hideProgress();
        }

        if (enviarFinalizacaoService != null) {
            enviarFinalizacaoService.hideProgress();
        }
    }

    private void autorizarFinalizacao() {
        // A new service and callback are created on each authorization attempt, replacing any
        // earlier one.
        this.enviarFinalizacaoService = new EnviarFinalizacaoService(this, new ICallback() {

            @Override
            public void callback(final String msgErro, final Serializable resposta) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean erro = true;

                        if (resposta != null) {
                            finalizarObj = (EnviarFinalizacaoObj) resposta;

                            if (finalizarObj.isSuccess()) {
                                erro = false;
                                Util.showMessageAviso(AutorizacaoActivity.this,
                                        R.string.pagamentoAutorizado, new ICallback() {

                                    @Override
                                    public void callback(String msgErro, Serializable resposta) {
                                        finish();
                                    }
                                });
                            }
                        }

                        if (erro) {
                            if (!Util.ehVazio(msgErro))
                                Util.showMessageAviso(AutorizacaoActivity.this, msgErro);
                        }

                    }
                });
            }

        });

        EnviarFinalizacaoObj objfin = new EnviarFinalizacaoObj();
        // Ride id and fare come from obj as strings, and the typed code is trimmed; this relies on
        // validar having confirmed that obj and its response exist.
        objfin.getSolicitacao().setTaxista_id(taxiObj.getTaxistaID());
        objfin.getSolicitacao().setId(obj.getResponse().getId().toString());
        objfin.getSolicitacao().setValor_corrida(obj.getResponse().getValor_corrida().toString());
        objfin.getSolicitacao().setNumero_autorizacao(edtCodAutorizacao.getText().toString().trim());
        objfin.setUser_id(configObj.getRegistroServidor().getRegistrationID());
        enviarFinalizacaoService.enviar(objfin);
    }

    private void inicializarView() {
        txtDataCorrida = (TextView) findViewById(R.id.txtdatahora);
        txtNumOs = (TextView) findViewById(R.id.txtnumos);
        txtEndPartida = (TextView) findViewById(R.id.txtenderecopartida);
        txtValor = (TextView) findViewById(R.id.txtvalor);
        txtNomePassageiro = (TextView) findViewById(R.id.txtnomepassageiro);
        autorizar = (Button) findViewById(R.id.btnAutorizar);
        this.edtCodAutorizacao = (EditText) findViewById(R.id.edtCodAutorizacao);

        autorizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validar())
                    autorizarFinalizacao();
            }
        });

        Button btnContinuar = (Button) findViewById(R.id.btnContinueHeader);
        // The header's continue button is made invisible but keeps its space in the header layout.
        btnContinuar.setVisibility(View.INVISIBLE);

        Button btnVoltar = (Button) findViewById(R.id.btnBackHeader);
        btnVoltar.setText(R.string.voltar);
        btnVoltar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView headerTitle = (TextView) findViewById(R.id.txtHeader);
        headerTitle.setText(R.string.autorizacaopend);
        headerTitle.setTextSize(15f);
    }

    protected boolean validar() {
        boolean valido = true;

        // Fails, with the required-fields notice, when no pending ride has loaded or the code
        // field is empty.
        if (obj == null || obj.getResponse() == null || Util.ehVazio(edtCodAutorizacao.getText().toString())) {
            valido = false;
            Util.showMessageAviso(this, R.string.camposObrigatorios);
        }

        return valido;
    }
}
