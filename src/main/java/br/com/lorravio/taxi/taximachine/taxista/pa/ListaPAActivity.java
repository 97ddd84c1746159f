/*
 * Shows the queues fetched by ListaPAsService as an expandable list with up to two groups, areas
 * and pontos, and opens DetalheFilaActivity for a tapped entry. On resume, atualizarTela either
 * reuses the last successful ListaFilasObj or sends a new request. The request's callback stores
 * the result, may open the detail of an entry whose name came in the launching intent, and
 * rebuilds the list. montarHeader must run before montarDados, because the child map is keyed by
 * the header strings it builds. The click listener reads both of those fields to find the tapped
 * object.
 */
package br.com.lorravio.taxi.taximachine.taxista.pa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.ServicesMapControllerActivity;
import br.com.lorravio.taxi.taximachine.obj.GCM.IChatReceiver;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusMainButtonEnum;
import br.com.lorravio.taxi.taximachine.obj.json.ListaFilasObj;
import br.com.lorravio.taxi.taximachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.lorravio.taxi.taximachine.servico.CorridasDisponiveisService;
import br.com.lorravio.taxi.taximachine.servico.ListaPAsService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.taxista.CorridasActivity;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListaPAActivity extends ServicesMapControllerActivity implements IChatReceiver {

    private Button backButton;

    /**
     * Last successful response. While it is null, atualizarTela requests a new one. onPause clears
     * it, so each return to the screen fetches the data again.
     */
    ListaFilasObj listaFilaObj;
    private ExpandableListView lista;
    private ListaPAsService listaPAService;
    private ListaPAAdapter adapter;
    /**
     * Children of each group, keyed by the exact header string that montarHeader put in
     * listDataHeader.
     */
    private HashMap<String, List<Serializable>> listDataChild;
    private List<String> listDataHeader;
    private ExpandableListView.OnChildClickListener itemListClick;
    private TextView txtMensagem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.lista_pa);
    }

    @Override
    protected void inicializarView() {
        super.inicializarView();

        // The main button set here is handled by doMainButtonPressed, which leaves this screen for
        // CorridasActivity.
        setMainButton(StatusMainButtonEnum.CORRIDA);

        backButton = (Button) findViewById(R.id.btnBackHeader);
        backButton.setVisibility(View.VISIBLE);
        backButton.setText(R.string.voltar);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnHeaderDireito).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.txtHeader)).setText(R.string.listaPA);

        txtMensagem = (TextView)findViewById(R.id.txtMensagem);
        txtMensagem.setText(R.string.nenhumaPA);
        txtMensagem.setVisibility(View.GONE);

        itemListClick = new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group is resolved through listDataHeader's order, so that order must match
                // the groups given to the adapter. refreshListaView builds both together from the
                // same header list.
                List<Serializable> lLista = listDataChild.get(listDataHeader.get(groupPosition));
                Serializable obj = lLista.get(childPosition);

                carregaDetalheFilaActivity(obj);
                // Returning false reports the click as not consumed.
                return false;
            }
        };

        lista = (ExpandableListView)findViewById(R.id.listaPA);
        lista.setOnChildClickListener(itemListClick);
    }

    @Override
    protected void doMainButtonPressed() {
        // Any exception while caching the available rides is ignored, so the navigation below
        // still happens.
        try {
            CorridasDisponiveisTaxiObj corridas = CorridasDisponiveisTaxiObj.getInstance();
            corridas.setCorridasJson(CorridasDisponiveisService.getCorridaDisponivelPopupTaxista().getResponse().getDisponiveis());
        } catch (Exception ex){
        }
        Intent intent = new Intent(this, CorridasActivity.class);
        // If CorridasActivity is already in the task, the activities above it, this one included,
        // are closed instead of a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A logged-out session closes the screen instead of loading data.
        if (loggedOut) {
            finish();
        } else {
            ManagerUtil.cancelMessageNotification(this);

            atualizarTela();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        listaFilaObj = null;

        if (mc != null) {
            mc.removeClientReceiver(this);
        }

        if (listaPAService != null) {
            listaPAService.hideProgress();
        }

    }

    private void atualizarTela() {
        // The service is created once, on the first resume, and reused afterwards. Its callback
        // keeps a reference to this activity.
        if (listaPAService == null) {
            listaPAService = new ListaPAsService(this, new ICallback(){
                @Override
                public void callback(final String msgErro, final Serializable resposta) {
                    // All handling of the response, view updates included, is posted to handler
                    // instead of running inside the callback.
                    handler.post(new Runnable() {
                        public void run() {
                            // erro stays true unless a successful response arrives. A null
                            // response with an empty msgErro therefore shows no message at all.
                            boolean erro = true;
                            if (resposta != null) {
                                ListaFilasObj obj = (ListaFilasObj) resposta;
                                if (obj.isSuccess()) {
                                    erro = false;
                                    listaFilaObj = obj;

                                    Intent myIntent = getIntent();
                                    if (myIntent.hasExtra("nomeAreaPA")) {
                                        String nome = myIntent.getStringExtra("nomeAreaPA");
                                        // The extra is removed right after it is read, because
                                        // getIntent returns the same object on later resumes.
                                        // Without this, every refresh would open the same detail
                                        // screen again.
                                        myIntent.removeExtra("nomeAreaPA");

                                        // Areas are searched before pontos, and only the first
                                        // exact name match in each array opens a detail. If an
                                        // area and a ponto share the name, two detail screens are
                                        // started.
                                        if (((ListaFilasObj) resposta).getResponse().getAreas() != null && ((ListaFilasObj) resposta).getResponse().getAreas().length > 0) {
                                            for (ListaFilasObj.AreaJson area : ((ListaFilasObj) resposta).getResponse().getAreas()) {
                                                if (area.getNome().equals(nome)) {
                                                    carregaDetalheFilaActivity(area);
                                                    break;
                                                }
                                            }
                                        }
                                        if (((ListaFilasObj) resposta).getResponse().getPontos() != null && ((ListaFilasObj) resposta).getResponse().getPontos().length > 0) {
                                            for (ListaFilasObj.PAJson pa : ((ListaFilasObj) resposta).getResponse().getPontos()) {
                                                if (pa.getNome().equals(nome)) {
                                                    carregaDetalheFilaActivity(pa);
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    if (lista != null) {
                                        refreshListaView();
                                    }
                                }
                            }

                            if (erro && !Util.ehVazio(msgErro)) {
                                Util.showMessageAviso(ListaPAActivity.this, msgErro);
                            }
                        }
                    });
                }
            });
        }

        // A cached response is redrawn without any request. Only a missing one triggers enviar
        // with an empty ListaFilasObj.
        if (listaFilaObj == null) {
            ListaFilasObj obj = new ListaFilasObj();
            listaPAService.enviar(obj);
        } else {
            refreshListaView();
        }

    }

    @Override
    public void notificationCallback(Object payload) {
    }

    /**
     * The extra holds either an AreaJson or a PAJson, whichever was tapped or matched by name.
     */
    public void carregaDetalheFilaActivity(Serializable obj) {
        Intent intent = new Intent(this, DetalheFilaActivity.class);
        intent.putExtra(Util.INTENT_PARAM, obj);
        startActivity(intent);
    }

    public void refreshListaView() {
        // Requires listaFilaObj to be non-null. Each call builds a new adapter rather than
        // updating the old one.
        List<String> header = montarHeader(listaFilaObj.getResponse());

        adapter = new ListaPAAdapter(this, header, montarDados(listaFilaObj.getResponse()));
        lista.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        abrirGrupos(header);
    }

    private void abrirGrupos(List<String> headers) {

        for (int i = 0; i < headers.size(); i++) {
            lista.expandGroup(i);
        }

        // Scrolls back to the first row after every group has been expanded.
        lista.setSelection(0);
    }

    /**
     * Headers are added in a fixed order, areas first, and only for non-empty arrays. For example,
     * with both arrays filled the result is [areas, pontosapoio]; with only pontos it is
     * [pontosapoio].
     */
    private List<String> montarHeader(ListaFilasObj.FilasObj response) {
        listDataHeader = new ArrayList<String>();

        if (response.getAreas() != null && response.getAreas().length > 0) {
            listDataHeader.add(getResources().getString(R.string.areas));
        }
        if (response.getPontos() != null && response.getPontos().length > 0) {
            listDataHeader.add(getResources().getString(R.string.pontosapoio));
        }

        return listDataHeader;
    }

    private HashMap<String, List<Serializable>> montarDados(ListaFilasObj.FilasObj response) {
        listDataChild = new HashMap<String, List<Serializable>>();

        List<Serializable> areas = new ArrayList<Serializable>();
        if (response.getAreas() != null) {
            for (ListaFilasObj.AreaJson areaJson : response.getAreas()) {
                areas.add(areaJson);
            }
        }

        if (areas.size() > 0) {
            // Index 0 is the areas header, because montarHeader adds that header first whenever
            // areas is non-empty.
            listDataChild.put(listDataHeader.get(0), areas);
        }

        List<Serializable> pas = new ArrayList<Serializable>();
        if (response.getPontos() != null) {
            for (ListaFilasObj.PAJson pa : response.getPontos()) {
                pas.add(pa);
            }
        }

        if (pas.size() > 0) {
            // The pontos header is found by its text, because its index is 1 when areas exist and
            // 0 when they do not.
            listDataChild.put(listDataHeader.get(listDataHeader.indexOf(getResources().getString(R.string.pontosapoio))), pas);
        }

        return listDataChild;
    }
}
