/*
 * Driver settings screen: a list of rows that each open another screen, plus a logout row. The
 * Cadastro row runs a two-step fetch. It first makes sure the language list is loaded into
 * IdiomaUtil through IdiomaService, then requests the driver's registration through
 * BuscarCadastroTaxistaService. The response is copied into the CadTaxiObj singleton in edit mode
 * before CadastroTaxistaActivity opens. Both service callbacks post their work to the handler so
 * that UI updates run on the main thread. Languages must be loaded before the registration,
 * because the registration's language IDs are resolved to names from IdiomaUtil.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.FooterControllerActivity;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.GCM.MessageController;
import br.com.lorravio.taxi.taximachine.obj.enumerator.FormaPagamentoEnum;
import br.com.lorravio.taxi.taximachine.obj.enumerator.SexoEnum;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusMainButtonEnum;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusTaxistaEnum;
import br.com.lorravio.taxi.taximachine.obj.enumerator.VinculoEnum;
import br.com.lorravio.taxi.taximachine.obj.json.BuscarCadastroTaxistaObj;
import br.com.lorravio.taxi.taximachine.obj.json.IdiomaObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.obj.telas.CadTaxiObj;
import br.com.lorravio.taxi.taximachine.servico.BuscarCadastroTaxistaService;
import br.com.lorravio.taxi.taximachine.servico.IdiomaService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.taxista.msgs.ConversasActivity;
import br.com.lorravio.taxi.taximachine.taxista.pa.ListaPAActivity;
import br.com.lorravio.taxi.taximachine.util.IdiomaUtil;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

public class ConfiguracaoTaxistaActivity extends FooterControllerActivity {
    private View laySair;
    private View laySobre;
    private View laySenha;
    private View layCadastro;
    private View layMensagens;
    private View layParametrizacao;
    private View layAutorizacao;
    private View layHistorico;
    private View layListaPA;

    private Button btnBackHeader;

    private ConfiguracaoObj configObj;
    private TaxiSetupObj taxiObj;

    private IdiomaService idiomaService;
    private BuscarCadastroTaxistaService cadastroTaxistaService;

    private Handler handler;
    protected MessageController mc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the launching intent carries an EXTRA_INTENT string, the main button is switched to
        // CORRIDA after the base onCreate has run.
        if(getIntent().getStringExtra( Intent.EXTRA_INTENT) != null){
            setMainButton(StatusMainButtonEnum.CORRIDA);
        }
    }

    @Override
    public void setContentView() {
        // The handler is created here on the main thread, before the layout; logout and both
        // service callbacks post to it.
        this.handler = new Handler();

        setContentView(R.layout.configuracao_taxista);
    }

    @Override
    protected void doConfigPressed() {

    }

    @Override
    protected void doMainButtonPressed() {
        // The main button only closes this screen.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        ManagerUtil.unlockPhone(getWindow());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both services are created lazily on the first Cadastro tap, hence the null checks; their
        // progress indicators are hidden when the screen is left.
        if(idiomaService != null){
            idiomaService.hideProgress();
        }

        if(cadastroTaxistaService != null){
            cadastroTaxistaService.hideProgress();
        }
    }

    @Override
    public void inicializarView() {
        super.inicializarView();

        ((TextView)findViewById(R.id.txtHeader)).setText(R.string.configuracoes);
        findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);

        btnBackHeader = (Button)findViewById(R.id.btnBackHeader);
        btnBackHeader.setVisibility(View.VISIBLE);
        btnBackHeader.setText(R.string.voltar);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setMainButton(StatusMainButtonEnum.MAPA);
        // Marks the config tab as the active one in the footer.
        imgConfig.setImageResource(R.drawable.tabbarconfigpress);

        laySair = findViewById(R.id.layConfSair);
        laySair.setVisibility(View.VISIBLE);
        laySair.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logout is posted instead of called directly, so it runs after this click handler
                // returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        logoutTaxista();
                    }
                });
            }
        });

        layListaPA = findViewById(R.id.layListaPA);
        layListaPA.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(ConfiguracaoTaxistaActivity.this, ListaPAActivity.class);
                startActivity(it);
            }
        });

        laySobre = findViewById(R.id.layConfSobre);
        laySobre.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(ConfiguracaoTaxistaActivity.this, SobreTaxistaActivity.class);
                startActivity(it);
            }
        });

        laySenha = findViewById(R.id.laySenha);
        laySenha.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(ConfiguracaoTaxistaActivity.this, TrocaSenhaActivity.class);
                startActivity(it);
            }
        });

        layCadastro = findViewById(R.id.layCadastro);
        layCadastro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The registration is fetched only when no ride request is active; otherwise the
                // tap does nothing.
                if(!StatusSolicitacaoEnum.isSolicitacaoAtiva(ConfiguracaoTaxistaActivity.this)){
                    prepararCadastro();
                }
            }
        });

        layMensagens = findViewById(R.id.layMensagens);
        layMensagens.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(ConfiguracaoTaxistaActivity.this, ConversasActivity.class);
                startActivity(it);
            }
        });

        layParametrizacao = findViewById(R.id.layParametrizacoes);
        layParametrizacao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(ConfiguracaoTaxistaActivity.this, ParametrizacaoActivity.class);
                startActivity(it);
            }
        });

        layAutorizacao = findViewById(R.id.layAutorizacao);
        layAutorizacao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(ConfiguracaoTaxistaActivity.this, AutorizacaoActivity.class);
                startActivity(it);
            }
        });

        layHistorico = findViewById(R.id.layHistorico);
        layHistorico.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(ConfiguracaoTaxistaActivity.this, MinhasCorridasActivity.class);
                startActivity(it);
            }
        });

        // Loaded at the end of view setup; prepararCadastro and carregarCadastroTaxista read both
        // objects, so they must exist before any Cadastro tap.
        taxiObj = TaxiSetupObj.carregar(this);
        configObj = ConfiguracaoObj.carregar(this);
    }

    /**
     * Builds the request from the stored taxista ID and the server registration ID; the result
     * arrives in cadastroTaxistaService's callback.
     */
    private void carregarCadastroTaxista() {
        BuscarCadastroTaxistaObj obj = new BuscarCadastroTaxistaObj();
        obj.setId(taxiObj.getTaxistaID());
        obj.setUser_id(configObj.getRegistroServidor().getRegistrationID());

        cadastroTaxistaService.enviar(obj);
    }

    /**
     * Acts only for drivers whose status is neither INATIVO nor REJEITADO, and does nothing for
     * the others. It creates each service once and reuses it on later taps, then either loads
     * languages first or goes straight to the registration request.
     */
    protected void prepararCadastro() {
        // carrega os idiomas antes de buscar o cadastro

        if(StatusTaxistaEnum.INATIVO != taxiObj.getStatusTaxista() && StatusTaxistaEnum.REJEITADO != taxiObj.getStatusTaxista()){
            if(this.idiomaService == null){
                this.idiomaService = new IdiomaService(this, new ICallback() {
                    @Override
                    public void callback(final String msgErro, final Serializable resposta) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // erro stays true unless a successful language response arrives;
                                // the warning appears only if a non-empty message also came back,
                                // so a failure without a message is silent.
                                boolean erro = true;
                                if (resposta != null && ((IdiomaObj) resposta).isSuccess()) {
                                    // Languages are stored globally before the registration is
                                    // requested, because its callback looks up language names by
                                    // ID in IdiomaUtil.
                                    IdiomaUtil.getInstance().setData((IdiomaObj) resposta);
                                    erro = false;
                                    carregarCadastroTaxista();
                                }

                                if (erro && !Util.ehVazio(msgErro)) {
                                    Util.showMessageAviso(ConfiguracaoTaxistaActivity.this, msgErro);
                                }
                            }
                        });
                    }
                });
            }

            if(this.cadastroTaxistaService == null){
                this.cadastroTaxistaService = new BuscarCadastroTaxistaService(this, new ICallback() {
                    @Override
                    public void callback(final String msgErro, final Serializable resposta) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                boolean erro = true;

                                // A null or unsuccessful response leaves erro true, so only
                                // msgErro, if any, is shown.
                                if (resposta != null) {
                                    BuscarCadastroTaxistaObj obj = (BuscarCadastroTaxistaObj) resposta;

                                    if (obj.isSuccess()) {
                                        BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson json = obj.getResponse();

                                        try{
                                            // preenche os dados usados nas telas de cadastro
                                            CadTaxiObj cadTaxi = CadTaxiObj.getInstance();
                                            // Edit mode makes CadastroTaxistaActivity lock email
                                            // and phone and change their keyboard actions.
                                            cadTaxi.setAlterandoCadastro(true);
                                            cadTaxi.setAceitaCartaoCredito(json.getAceita_cartao_credito());
                                            cadTaxi.setAceitaCartaoDebito(json.getAceita_cartao_debito());
                                            cadTaxi.setBairro(json.getBairro());
                                            cadTaxi.setBandeiraCC(json.getBandeira_cartao());
                                            // CEP, CPF, card number and account-holder CPF are
                                            // stored with only alphanumeric characters kept.
                                            cadTaxi.setCep(Util.apenasAlfanumericos(json.getCep()));
                                            cadTaxi.setCodSegCC(json.getCodigo_seguranca_cartao());
                                            cadTaxi.setComplemento(json.getComplemento());
                                            cadTaxi.setCpf(Util.apenasAlfanumericos(json.getCpf()));
                                            cadTaxi.setDataNascimento(Util.getSQLDate(json.getData_nascimento()));
                                            cadTaxi.setEmail(json.getEmail());
                                            cadTaxi.setEndereco(json.getEndereco());
                                            // IDs are stored as strings so the registration screen
                                            // can test them with Util.ehVazio when deciding the OK
                                            // markers.
                                            cadTaxi.setFotoAutonomiaFrenteID(String.valueOf(json.getFoto_autonomia_frente_id()));
                                            cadTaxi.setFotoAutonomiaVersoID(String.valueOf(json.getFoto_autonomia_verso_id()));
                                            cadTaxi.setFotoRostoID(String.valueOf(json.getFoto_rosto_id()));
                                            // Clearing the local images makes the OK markers
                                            // depend on the server IDs, not on images left from an
                                            // earlier session in the singleton.
                                            cadTaxi.setFoto(null);
                                            cadTaxi.setAutonomiaFrente(null);
                                            cadTaxi.setAutonomiaVerso(null);

                                            // Each language ID in the response becomes an
                                            // IdiomaJson whose name is looked up in the list
                                            // loaded earlier; the inner class needs an enclosing
                                            // IdiomaObj, hence (new IdiomaObj()).new.
                                            ArrayList<IdiomaObj.IdiomaJson> idioms = new ArrayList<IdiomaObj.IdiomaJson>();

                                            for(BuscarCadastroTaxistaObj.Idioma i : json.getIdiomas()){
                                                IdiomaObj.IdiomaJson idiom = (new IdiomaObj()).new IdiomaJson();
                                                idiom.setId(i.getId());
                                                idiom.setNome(IdiomaUtil.getInstance().getIdiomaById(i.getId()).getNome());
                                                idioms.add(idiom);
                                            }

                                            cadTaxi.setIdioma(idioms);
                                            cadTaxi.setMensagem(json.getMensagem());
                                            // Vehicle fields (modelo, cadeirante, passengers,
                                            // placa, ano modelo) come from the locally stored
                                            // TaxiSetupObj, not from the server response.
                                            cadTaxi.setModelo(taxiObj.getModelo());
                                            cadTaxi.setEspecialCadeirante(taxiObj.getCadeirante());
                                            cadTaxi.setNomeCompleto(json.getNome());
                                            cadTaxi.setNomeCC(json.getNome_cartao());
                                            cadTaxi.setNumeroCC(Util.apenasAlfanumericos(json.getNumero_cartao()));
                                            cadTaxi.setNumPassageiros(String.valueOf(taxiObj.getNumeroPassageiros()));
                                            cadTaxi.setPlaca(taxiObj.getPlaca());
                                            // Sexo and vinculo codes are converted into localized
                                            // descriptions before being stored, the same form the
                                            // sex dialog writes.
                                            cadTaxi.setSexo(SexoEnum.getDescription(ConfiguracaoTaxistaActivity.this, json.getSexo()));
                                            cadTaxi.setTelefone(json.getTelefone());
                                            cadTaxi.setTransportaAnimais(json.getAceita_animais());
                                            cadTaxi.setTransportaEncomendas(json.getAceita_encomendas());
                                            cadTaxi.setValidadeCC(Util.getSQLDate(json.getValidade_cartao()));

                                            // Boleto is true only when forma_pagamento equals
                                            // BOLETO's data value; equals is called on the enum
                                            // side, so a null payment type gives false.
                                            cadTaxi.setBoleto(FormaPagamentoEnum.BOLETO.getData().equals(json.getForma_pagamento()));

                                            // City is optional; when it is absent, the UF and city
                                            // fields keep whatever values the singleton already
                                            // held.
                                            if(json.getCidade() != null){
                                                cadTaxi.setUf(json.getCidade().getUf().getSigla());
                                                cadTaxi.setCidade_id(json.getCidade().getId());
                                                cadTaxi.setCidade(json.getCidade().getNome_cidade());
                                            }

                                            cadTaxi.setAnoModelo(taxiObj.getAno_modelo());
                                            cadTaxi.setVinculo(VinculoEnum.getDescription(ConfiguracaoTaxistaActivity.this, json.getVinculo()));
                                            cadTaxi.setNumero_cnh(json.getNumero_cnh());

                                            cadTaxi.setAceitaTicket(json.getAceita_ticket());
                                            cadTaxi.setAceitaVoucher(json.getAceita_voucher());

                                            cadTaxi.setCpfTitular(Util.apenasAlfanumericos(json.getCpf_titular_conta()));
                                            cadTaxi.setNomeTitular(json.getNome_titular_conta());
                                            cadTaxi.setBanco(json.getNumero_banco());
                                            cadTaxi.setAgencia(json.getNumero_agencia());
                                            cadTaxi.setConta(json.getNumero_conta());

                                            // erro is cleared only after every field has been
                                            // copied; an exception anywhere above skips this and
                                            // the navigation, leaving erro true.
                                            erro = false;

                                            Intent it = new Intent(ConfiguracaoTaxistaActivity.this, CadastroTaxistaActivity.class);
                                            startActivity(it);
                                        }catch(Exception e) {

                                        }
                                    }
                                }

                                if (erro && !Util.ehVazio(msgErro)) {
                                    Util.showMessageAviso(ConfiguracaoTaxistaActivity.this, msgErro);
                                }
                            }
                        });
                    }
                });
            }

            // When languages are already cached, the registration is requested directly; otherwise
            // it is requested from the language callback after loading succeeds.
            if(IdiomaUtil.getInstance().getData() == null){
                idiomaService.enviar(new IdiomaObj());
            }else{
                carregarCadastroTaxista();
            }
        }
    }
}
