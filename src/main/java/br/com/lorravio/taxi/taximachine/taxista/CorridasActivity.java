/*
 * Shows a taxi driver's rides in three tabs: available, pending and scheduled. The available list
 * is read from the shared CorridasDisponiveisTaxiObj instance and refreshed through the polling
 * service and through payloads that arrive in notificationCallback. Pending and scheduled lists
 * are fetched on demand by two lazily created services whose callbacks post their results to
 * handler. The field tabClicked steers the whole screen: tab clicks set it and call atualizarTela,
 * and service results are drawn only while it still names their tab. onResume picks the starting
 * tab and registers for payloads, and onPause undoes that registration and stops the periodic
 * settings refresh.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.ServicesMapControllerActivity;
import br.com.lorravio.taxi.taximachine.obj.GCM.IPontoApoioReceiver;
import br.com.lorravio.taxi.taximachine.obj.GCM.IStatusChangeReceiver;
import br.com.lorravio.taxi.taximachine.obj.GCM.MessageController;
import br.com.lorravio.taxi.taximachine.obj.GCM.PushObjFactory;
import br.com.lorravio.taxi.taximachine.obj.GCM.PushPayloadObj;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusMainButtonEnum;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.lorravio.taxi.taximachine.obj.enumerator.TipoCorridaEnum;
import br.com.lorravio.taxi.taximachine.obj.json.AlterarStatusTaxiObj;
import br.com.lorravio.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.lorravio.taxi.taximachine.obj.json.CorridasPendentesObj;
import br.com.lorravio.taxi.taximachine.obj.json.CorridasProgramadasObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.PreferencesObj;
import br.com.lorravio.taxi.taximachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.lorravio.taxi.taximachine.servico.CorridasPendentesService;
import br.com.lorravio.taxi.taximachine.servico.CorridasProgramadasService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.taxista.corridasadapter.CorridasAdapter;
import br.com.lorravio.taxi.taximachine.taxista.pa.ListaPAActivity;
import br.com.lorravio.taxi.taximachine.util.ConfiguracaoTaxistaUtil;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;
import br.com.lorravio.taxi.taximachine.util.Util;
import br.com.lorravio.taxi.taximachine.util.location.LocationGooglePlayRetriever;

import java.io.Serializable;

public class CorridasActivity extends ServicesMapControllerActivity implements IPontoApoioReceiver, IStatusChangeReceiver {
  /**
   * Intent extra key whose int value is a TipoCorridaEnum ID; when present, onResume opens that
   * tab instead of the last one shown.
   */
  public static final String ABA_PADRAO = "mostrar_aba_padrao";
  private CorridasAdapter adapterCorridas;
  private TextView txtTabDisponiveis, txtTabPendentes, txtTabProgramadas, txtMensagem;
  private TextView txtPontoApoioNome, txtPontoApoioFila;
  private View layPontoApoio;
  private ListView listaCorridas;
  /**
   * The ride last tapped in each tab type; getCorridaID reads whichever one matches tabClicked.
   */
  private CorridasDisponiveisObj.CorridaJson corridaEscolhida;
  private CorridasPendentesObj.CorridaPendenteJson corridaEscolhidaPendente;
  private CorridasProgramadasObj.CorridaProgramadaJson corridaEscolhidaProgramada;
  /**
   * Also used as a reset marker: code sets it to null before performClick so that the pending and
   * scheduled click handlers, which ignore clicks on the tab already selected, run again and
   * reload.
   */
  private TipoCorridaEnum tabClicked = TipoCorridaEnum.DISPONIVEIS;
  private AdapterView.OnItemClickListener itemListClick;
  private ConfiguracaoTaxistaSetupObj confTaxistaObj;
  /**
   * When true, the main button first returns to MainTaxistaActivity before this screen finishes.
   */
  private boolean provenientePush = false;
  private CorridasProgramadasService corridasProgramadasService;
  private CorridasPendentesService corridasPendentesService;
  /**
   * Requests the flag settings, then queues itself again every 90 seconds; configurarAbaProgramada
   * schedules the first run after 60 seconds and onPause removes it.
   */
  private Runnable atualizarAbaProgramadaRunnable = new Runnable() {
    @Override
    public void run() {
      ConfiguracaoTaxistaUtil.getConfiguracoesBandeira(CorridasActivity.this);
      handler.postDelayed(atualizarAbaProgramadaRunnable, 90000);
    }
  };

  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
  
  @Override
  protected void setContentView() {
    setContentView(R.layout.corridas_taxista);
  }
  
  /**
   * Requires that a ride of the current tab's type has been tapped, since the chosen field stays
   * null until then; any value other than DISPONIVEIS or PENDENTES, null included, falls to the
   * scheduled ride.
   */
  @Override
  protected String getCorridaID() {
    String id;
    
    switch (tabClicked) {
    case DISPONIVEIS:
      id = corridaEscolhida.getId();
      break;
    case PENDENTES:
      id = corridaEscolhidaPendente.getId();
      break;
    default:
      id = corridaEscolhidaProgramada.getId();
    }
    
    return id;
  }
  
  @Override
  protected void inicializarView() {
    super.inicializarView();
    
    // Tapping the banner opens the support-point list for the point in the last stored position.
    layPontoApoio = findViewById(R.id.incPontoApoio);
    layPontoApoio.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        Intent it = new Intent(CorridasActivity.this, ListaPAActivity.class);
        it.putExtra("nomeAreaPA", ultimaPosicaoSetupObj.getPontoApoio());
        startActivity(it);
      }
    });

    txtPontoApoioNome = (TextView) findViewById(R.id.txtPontoApoioNome);
    txtPontoApoioFila = (TextView) findViewById(R.id.txtPontoApoioFila);
    
    txtTabDisponiveis = (TextView) findViewById(R.id.txtTabDisponiveis);
    // Unlike the other two tabs there is no guard here, so tapping the available tab while it is
    // selected still reloads it.
    txtTabDisponiveis.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        tabClicked = TipoCorridaEnum.DISPONIVEIS;
        atualizarTela(true);
      }
    });
    
    txtTabProgramadas = (TextView) findViewById(R.id.txtTabProgramadas);
    txtTabProgramadas.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (TipoCorridaEnum.PROGRAMADAS != tabClicked) {
          tabClicked = TipoCorridaEnum.PROGRAMADAS;
          atualizarTela(true);
        }
      }
    });
    
    txtTabPendentes = (TextView) findViewById(R.id.txtTabPendentes);
    txtTabPendentes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (TipoCorridaEnum.PENDENTES != tabClicked) {
          tabClicked = TipoCorridaEnum.PENDENTES;
          atualizarTela(true);
        }
      }
    });
    
    txtMensagem = (TextView) findViewById(R.id.txtMensagem);
    listaCorridas = (ListView) findViewById(R.id.listaCorridas);

    setMainButton(StatusMainButtonEnum.MAPA);
    
    // Created once here and attached to the list in atualizarTela. The cast in each branch assumes
    // the adapter holds items of the type that matches tabClicked, which holds because every
    // render path builds the adapter from the current tab's data.
    itemListClick = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        if (adapter.getItemAtPosition(position) != null) {
          
          Intent it = new Intent(CorridasActivity.this, CorridasDetalheActivity.class);
          it.putExtra(Util.INTENT_TIPO_CORRIDAS, tabClicked.getID());
          
          if (tabClicked == TipoCorridaEnum.DISPONIVEIS) {
            corridaEscolhida = (CorridasDisponiveisObj.CorridaJson) adapter.getItemAtPosition(position);
            // The detail screen receives both the tab ID and the ride object, so it can tell which
            // ride type the extra holds.
            it.putExtra(Intent.EXTRA_INTENT, corridaEscolhida);
          } else {
            if (tabClicked == TipoCorridaEnum.PENDENTES){
              corridaEscolhidaPendente = (CorridasPendentesObj.CorridaPendenteJson) adapter.getItemAtPosition(position);
              it.putExtra(Intent.EXTRA_INTENT, corridaEscolhidaPendente);
            } else {
              corridaEscolhidaProgramada = (CorridasProgramadasObj.CorridaProgramadaJson) adapter.getItemAtPosition(position);
              it.putExtra(Intent.EXTRA_INTENT, corridaEscolhidaProgramada);
            }
          }
            
          startActivity(it);
        }
      }
    };
  }
  
  /**
   * Asks the polling service to query right away; a missing service or any exception is skipped
   * silently, and the list already drawn from the cache stays on screen.
   */
  private void carregarCorridasDisponiveis() {
    if (mc.getPollingService() != null) {
      try {
        mc.getPollingService().callServiceSolicitacaoNow();
      } catch (Exception e) {
      }
    }    
  }
  
  /**
   * Paints the selected tab white and the others with the medium or dark drawables. When
   * tabChanged is false the pending and scheduled lists are left as they are, while the available
   * tab is still redrawn from the cache.
   */
  private void atualizarTela(boolean tabChanged) {
    if (TipoCorridaEnum.DISPONIVEIS == tabClicked) {
      txtTabDisponiveis.setBackgroundResource(R.color.solid_white);
      txtTabPendentes.setBackgroundResource(R.drawable.guiaback_medio);
      txtTabProgramadas.setBackgroundResource(R.drawable.guiaback_escuro);
      
      // Draws the cached list at once, so the tab is not blank while the polling query runs.
      mostrarCorridasDisponiveis(CorridasDisponiveisTaxiObj.getInstance().getCorridasJson());

      if (tabChanged) {
        carregarCorridasDisponiveis();
      }
    } else if (TipoCorridaEnum.PENDENTES == tabClicked) {
      // Opening the pending tab also removes the pending-rides notification.
      MessageController.getInstance(CorridasActivity.this).hidePendentesNotification();
      txtTabDisponiveis.setBackgroundResource(R.drawable.guiaback_medio);
      txtTabPendentes.setBackgroundResource(R.color.solid_white);
      txtTabProgramadas.setBackgroundResource(R.drawable.guiaback_medio);
      
      if (tabChanged) {
        carregarCorridasPendentes(true);
      }
    } else {
      txtTabDisponiveis.setBackgroundResource(R.drawable.guiaback_escuro);
      txtTabPendentes.setBackgroundResource(R.drawable.guiaback_medio);
      txtTabProgramadas.setBackgroundResource(R.color.solid_white);

      if (tabChanged) {
        carregarCorridasProgramadas(true);
      }
    }
    
    // Reattached on every call; the touch listener plays the button sound on list touches.
    listaCorridas.setOnItemClickListener(itemListClick);
    listaCorridas.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
  }

  /**
   * The service is built on first use and reused. Its callback posts the work to handler before
   * touching views, and draws the list only if the pending tab is still selected, so a late reply
   * cannot replace another tab's list. An error message is shown only when the reply failed and
   * msgErro is not empty.
   */
  private void carregarCorridasPendentes(boolean showProgress) {
    if (corridasPendentesService == null){
      corridasPendentesService = new CorridasPendentesService(this, new ICallback() {
        @Override
        public void callback(final String msgErro, final Serializable resposta) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              boolean erro = true;
              
              if (resposta != null) {
                CorridasPendentesObj obj = (CorridasPendentesObj)resposta;
                
                if (obj.isSuccess()) {
                  erro = false;
                  if (tabClicked == TipoCorridaEnum.PENDENTES) {
                    mostrarCorridasPendentes(obj.getResponse());
                  }
                }
              }
              
              if (erro && !Util.ehVazio(msgErro)) {
                Util.showMessageAviso(CorridasActivity.this, msgErro);
              }
            }
          });
        }
      });
    }
    
    CorridasPendentesObj cp = new CorridasPendentesObj();
    // The request carries the server registration ID and the driver ID.
    cp.setUser_id(configObj.getRegistroServidor().getRegistrationID());
    cp.setTaxista_id(taxiObj.getTaxistaID());
    corridasPendentesService.enviar(cp);
    corridasPendentesService.setShowProgress(showProgress);
  }
  
  /**
   * Works like carregarCorridasPendentes, but for scheduled rides and the scheduled tab, and here
   * the progress flag is set before the request is sent.
   */
  private void carregarCorridasProgramadas(boolean showProgress) {
    if (corridasProgramadasService == null){
      corridasProgramadasService = new CorridasProgramadasService(this, new ICallback() {
        @Override
        public void callback(final String msgErro, final Serializable resposta) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              boolean erro = true;
              
              if (resposta != null) {
                CorridasProgramadasObj obj = (CorridasProgramadasObj)resposta;
                if (obj.isSuccess()) {
                  erro = false;
                  if (tabClicked == TipoCorridaEnum.PROGRAMADAS) {
                    mostrarCorridasProgramadas(obj.getResponse());
                  }
                }
              }
              
              if (erro && !Util.ehVazio(msgErro)) {
                Util.showMessageAviso(CorridasActivity.this, msgErro);
              }
            }
          });
        }
      });
    }
    
    CorridasProgramadasObj cp = new CorridasProgramadasObj();
    cp.setUser_id(configObj.getRegistroServidor().getRegistrationID());
    cp.setTaxista_id(taxiObj.getTaxistaID());
    corridasProgramadasService.setShowProgress(showProgress);
    corridasProgramadasService.enviar(cp);
  }
  
  @Override
  protected void doMainButtonPressed() {
    // With tabClicked null, the tab checks in the service callbacks and in notificationCallback
    // fail, so replies that arrive while the screen closes draw nothing.
    tabClicked = null;
    
    if (provenientePush) {
      Intent it = new Intent(this, MainTaxistaActivity.class);
      // CLEAR_TOP returns to an existing main screen instance and removes the activities above it.
      it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(it);
    }
    
    finish();
  }
  
  @Override
  protected void doConfigPressed() {
    Intent it = new Intent(this, ConfiguracaoTaxistaActivity.class);
    it.putExtra(Intent.EXTRA_INTENT, "#");
    startActivity(it);
  }
  
  @Override
  public void onPause() {
    super.onPause();
    // Stops the periodic refresh, the settings listener, the progress dialogs and payload delivery
    // while paused; onResume sets them up again.
    handler.removeCallbacks(atualizarAbaProgramadaRunnable);
    if (confTaxistaObj != null) {
      confTaxistaObj.clearListener();
    }
    
    if (corridasProgramadasService != null) {
      corridasProgramadasService.hideProgress();
    }
    if (corridasPendentesService != null) {
      corridasPendentesService.hideProgress();
    }

    mc.removeClientReceiver(this);
  }
  
  @Override
  protected void processarPontoApoio(String pontoApoio, String posicaoFila, String textoPunicao) {
    // Without GPS the banner is hidden whatever the data. Punishment text has priority over the
    // point and queue: with pontoApoio "Centro", posicaoFila "3" and no punishment the banner
    // shows "Centro" and "3º"; with punishment text it shows only that text. Animations run only
    // when the visibility actually changes.
    if (!LocationGooglePlayRetriever.getInstance(this).isGPSEnabled(this)) {
      if (layPontoApoio.getVisibility() != View.GONE) {
        layPontoApoio.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_slide_exit_up));
        layPontoApoio.setVisibility(View.GONE);
      }
    } else {
      if ((!Util.ehVazio(pontoApoio) && !Util.ehVazio(posicaoFila)) || !Util.ehVazio(textoPunicao)) {
        if (!Util.ehVazio(textoPunicao)) {
          txtPontoApoioNome.setText(textoPunicao);
          txtPontoApoioFila.setText("");
        } else {
          txtPontoApoioNome.setText(pontoApoio);
          txtPontoApoioFila.setText(posicaoFila + "º");
        }
        
        if (layPontoApoio.getVisibility() != View.VISIBLE) {
          layPontoApoio.setVisibility(View.VISIBLE);
          layPontoApoio.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_slide_down));
        }
      } else if (layPontoApoio.getVisibility() != View.GONE) {
        layPontoApoio.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_slide_exit_up));
        layPontoApoio.setVisibility(View.GONE);
      }
    }

    // Every call queues mostrarPontoApoioRunnable 20 seconds later, whichever branch ran.
    handler.postDelayed(mostrarPontoApoioRunnable, 20 * 1000);
  }
  
  @Override
  public void onResume() {
    super.onResume();
    
    // Settings are reloaded on each resume, so a change made in the settings screen shows here on
    // return.
    confTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(this);
    
    if (loggedOut) {
      finish();
    } else {
      configurarAbaProgramada();
      
      // The lists are shown only when no request is active; otherwise acompanharSolicitacao takes
      // over.
      if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
        layPontoApoio.setVisibility(View.GONE);
        processarPontoApoio(ultimaPosicaoSetupObj.getPontoApoio(), ultimaPosicaoSetupObj.getPosicaoFilaPA(), ultimaPosicaoSetupObj.getTextoPunicao());
        ManagerUtil.unlockPhone(getWindow());
        // Keeps the last tab, then clears tabClicked so that the performClick below gets past the
        // guard in the click handlers and reloads that tab.
        TipoCorridaEnum selectTab = tabClicked;
        tabClicked = null;
        
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(ABA_PADRAO)) {
          int tab = getIntent().getIntExtra(ABA_PADRAO, TipoCorridaEnum.DISPONIVEIS.getID());
          selectTab = TipoCorridaEnum.getEnumFromID(tab);
        }
        
        if (selectTab == TipoCorridaEnum.PENDENTES) {
          // performClick runs the tab's listener, which sets tabClicked and calls
          // atualizarTela(true).
          txtTabPendentes.performClick();
        } else if (selectTab == TipoCorridaEnum.PROGRAMADAS) {
          txtTabProgramadas.performClick();
        } else {
          txtTabDisponiveis.performClick();
        }
        
        // Registered only after the tab is chosen, so incoming payloads compare against the
        // selected tab.
        mc.addClientReceiver(this);
      } else {
        acompanharSolicitacao();
      }
    }
  }

  /**
   * The listener replaces confTaxistaObj with the settings in resposta and reapplies the scheduled
   * tab's visibility on handler; a failed cast or other exception is ignored and the old settings
   * stay.
   */
  private void configurarAbaProgramada() {
    confTaxistaObj.setListener(new ICallback() {
      @Override
      public void callback(String msgErro, final Serializable resposta) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            try {
              confTaxistaObj = (ConfiguracaoTaxistaSetupObj) resposta;
              atualizarAbaProgramada();
            } catch (Exception e) {}
          }
        });
      }
    });
    
    atualizarAbaProgramada();
    // The first refresh runs after 60 seconds, and each later one 90 seconds after the one before.
    handler.postDelayed(atualizarAbaProgramadaRunnable, 60 * 1000);
  }
  
  private void atualizarAbaProgramada() {
    if (confTaxistaObj.getExibir_programadas()) {
      txtTabProgramadas.setVisibility(View.VISIBLE);
    } else {
      txtTabProgramadas.setVisibility(View.GONE);
    }
  }
  
  /**
   * After a successful status change the current tab is reloaded, which matters because a busy
   * driver sees a message instead of the available list, and the looping sound is stopped.
   */
  @Override
  protected void onPostAlterarStatusTaxi(String msgErro, Serializable resposta) {
    if (resposta != null) {
      AlterarStatusTaxiObj obj = (AlterarStatusTaxiObj) resposta;
      
      if (obj.isSuccess()) {
        atualizarTela(true);
        ManagerUtil.eliminarLoopSom();
      }
    }
  }
  
  /**
   * The pending count comes from the array length, while the other two counts are the server's
   * strings. A null response or array sets all three counts to "0" and shows the empty message; an
   * empty array updates the counts and also shows the message.
   */
  private void mostrarCorridasPendentes(CorridasPendentesObj.CorridasPendentes response) {
    boolean zero = true;
    if (response != null && response.getPendentes() != null) {
      zero = (response.getPendentes().length == 0);
      
      mostrarQuantidadeDisponiveis(response.getDisponiveis());
      mostrarQuantidadeProgramadas(response.getProgramadas());
      mostrarQuantidadePendentes(String.valueOf(response.getPendentes().length));
    } else {
      mostrarQuantidadeDisponiveis("0");
      mostrarQuantidadePendentes("0");
      mostrarQuantidadeProgramadas("0");
    }
    
    if (zero) {
      listaCorridas.setVisibility(View.GONE);
      txtMensagem.setText(R.string.nenhumaCorridaNoMomento);
      txtMensagem.setVisibility(View.VISIBLE);
    } else {
      txtMensagem.setVisibility(View.GONE);
      listaCorridas.setVisibility(View.VISIBLE);
      
      adapterCorridas = CorridasAdapter.createAdapter(this, response.getPendentes());
      listaCorridas.setAdapter(adapterCorridas);
      adapterCorridas.notifyDataSetChanged();
    }
  }
  
  /**
   * Mirrors mostrarCorridasPendentes, with the scheduled array giving its own count.
   */
  private void mostrarCorridasProgramadas(CorridasProgramadasObj.CorridasProgramadas response) {
    boolean zero = true;
    if (response != null && response.getProgramadas() != null) {
      zero = (response.getProgramadas().length == 0);
      
      mostrarQuantidadeDisponiveis(response.getDisponiveis());
      mostrarQuantidadePendentes(response.getPendentes());
      mostrarQuantidadeProgramadas(String.valueOf(response.getProgramadas().length));
    } else {
      mostrarQuantidadeDisponiveis("0");
      mostrarQuantidadePendentes("0");
      mostrarQuantidadeProgramadas("0");
    }
    
    if (zero) {
      listaCorridas.setVisibility(View.GONE);
      txtMensagem.setText(R.string.nenhumaCorridaNoMomento);
      txtMensagem.setVisibility(View.VISIBLE);
    } else {
      txtMensagem.setVisibility(View.GONE);
      listaCorridas.setVisibility(View.VISIBLE);
      
      adapterCorridas = CorridasAdapter.createAdapter(this, response.getProgramadas());
      listaCorridas.setAdapter(adapterCorridas);
      adapterCorridas.notifyDataSetChanged();
    }
  }
  
  protected void mostrarCorridasDisponiveis(CorridasDisponiveisObj.CorridaJson[] response) {
    // A busy driver gets a prompt to switch to free instead of the list, and the available count
    // is left unchanged.
    if (StatusTaxiEnum.OCUPADO.getData().equals(taxiObj.getStatus().getData())) {
      listaCorridas.setVisibility(View.GONE);
      txtMensagem.setText(R.string.mudeStatusLivre);
      txtMensagem.setVisibility(View.VISIBLE);
    } else if (response == null || response.length == 0) {
      listaCorridas.setVisibility(View.GONE);
      txtMensagem.setText(R.string.nenhumaCorridaNoMomento);
      txtMensagem.setVisibility(View.VISIBLE);
      mostrarQuantidadeDisponiveis("0");
    } else {
      txtMensagem.setVisibility(View.GONE);
      listaCorridas.setVisibility(View.VISIBLE);
      mostrarQuantidadeDisponiveis(String.valueOf(response.length));
      
      adapterCorridas = CorridasAdapter.createAdapter(this, response);
      listaCorridas.setAdapter(adapterCorridas);
      adapterCorridas.notifyDataSetChanged();
    }
  }

  @Override
  public void notificationCallback(final Object payload) {
    // For available-ride payloads the list is redrawn if its tab is open, then at most one tab is
    // forced open by the flags of the shared instance, and the three tab counts are updated last.
    if (payload instanceof CorridasDisponiveisObj) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          CorridasDisponiveisObj obj = (CorridasDisponiveisObj)payload;
          
          if (obj.isSuccess()) {
            CorridasDisponiveisTaxiObj c = CorridasDisponiveisTaxiObj.getInstance();
            
            if (tabClicked == TipoCorridaEnum.DISPONIVEIS) {
              mostrarCorridasDisponiveis(obj.getResponse().getDisponiveis());
            }

            //Prioridade - 0: novos disponíveis; 1: novos pendentes; 2: novos programados
            if (c.getNovaCorridaDisponivel()) {
              // Clearing tabClicked forces the click to reload even when the available tab is
              // already selected.
              tabClicked = null;
              txtTabDisponiveis.performClick();
            } else if (c.getNovaCorridaPendente()) {
              // The count is compared with the literal "0", so a null or empty pending count also
              // counts as nonzero and switches tabs.
              if (tabClicked == TipoCorridaEnum.PENDENTES || !"0".equals(obj.getResponse().getPendentes())) {
                tabClicked = null;
                txtTabPendentes.performClick();
              }
            } else if (confTaxistaObj.getExibir_programadas() && c.getNovaCorridaProgramada()){
              PreferencesObj prefs = PreferencesObj.getInstance(CorridasActivity.this);
                
              // A new scheduled ride switches tabs only when the settings show that tab and the
              // stored preference to show scheduled trips is on.
              if (prefs.isShowScheduledTrip() && c.getNovaCorridaProgramada() && (tabClicked == TipoCorridaEnum.PROGRAMADAS || !"0".equals(obj.getResponse().getProgramadas()))) {
                tabClicked = null;
                txtTabProgramadas.performClick();
              }  
            }
            // The flags are cleared after each payload, so the same news does not switch tabs
            // again on the next one.
            c.setNovaCorridaDisponivel(false);
            c.setNovaCorridaPendente(false);
            c.setNovaCorridaProgramada(false);
            
            mostrarQuantidadePendentes(obj.getResponse().getPendentes());
            mostrarQuantidadeProgramadas(obj.getResponse().getProgramadas());
            mostrarQuantidadeDisponiveis(String.valueOf(obj.getResponse().getDisponiveis().length));
          }
        }
      });
    } else if (payload instanceof PushPayloadObj) {
      PushPayloadObj obj = (PushPayloadObj) payload;
      
      // Support-point pushes update the banner with no punishment text, and unlike the other
      // payloads this one is handled directly rather than posted to handler.
      if (PushObjFactory.isPontoApoioPush(obj)) {
        processarPontoApoio(obj.getPontoApoio(), obj.getPosicaoFila(), "");
      }
    } else if (payload instanceof CorridasPendentesObj){
      handler.post(new Runnable() {
        @Override
        public void run() {
          CorridasPendentesObj obj = (CorridasPendentesObj)payload;
          
          if (obj.isSuccess()) {
            CorridasDisponiveisTaxiObj c = CorridasDisponiveisTaxiObj.getInstance();
            
            if (tabClicked == TipoCorridaEnum.PENDENTES) {
              mostrarCorridasPendentes(obj.getResponse());
            }

            // A successful pending payload always opens the pending tab and reloads it through the
            // service, even when another tab was selected.
            tabClicked = null;
            txtTabPendentes.performClick();
            
            c.setNovaCorridaDisponivel(false);
            c.setNovaCorridaPendente(false);
            c.setNovaCorridaProgramada(false);
            mostrarQuantidadeDisponiveis(obj.getResponse().getDisponiveis());
            mostrarQuantidadeProgramadas(obj.getResponse().getProgramadas());
            mostrarQuantidadePendentes(String.valueOf(obj.getResponse().getPendentes().length));
          }
        }
      });
    }
  }
  
  /**
   * Counts that Util.ehVazio treats as empty show as zero, so the tab reads as its label followed
   * by " (0)".
   */
  private void mostrarQuantidadeDisponiveis(String disponiveis) {
    txtTabDisponiveis.setText(getResources().getString(R.string.abvdisponiveis) + " (" + (Util.ehVazio(disponiveis) ? "0" : disponiveis) + ")");
  }
  
  private void mostrarQuantidadePendentes(String pendentes) {
    txtTabPendentes.setText(getResources().getString(R.string.abvpendentes) + " (" + (Util.ehVazio(pendentes) ? "0" : pendentes) + ")");
  }
  
  private void mostrarQuantidadeProgramadas(String programadas) {
    txtTabProgramadas.setText(getResources().getString(R.string.abvprogramadas) + " (" + (Util.ehVazio(programadas) ? "0" : programadas) + ")");
  }
}
