/*
 * Drives the driver's main map screen: it polls nearby taxis and draws them, shows a timed
 * accept/reject panel for incoming rides, and reconciles the locally saved request with the server
 * when the screen resumes. Push payloads arrive through notificationCallback. Available rides go
 * through verificarCorridasDisponiveis, which pauses polling and calls mostrarAceitarCorrida, and
 * contarTempoAceite then ticks once per second. Accepting, rejecting, timing out or resuming leads
 * back to contextualizarAmbiente, which sets the taxi's status and restarts polling. The flags
 * contandoSegundosRestantes and podeBuscarPosicaoTaxi are shared by these paths and decide which
 * one may run at a given time.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.ServicesMapControllerActivity;
import br.com.lorravio.taxi.taximachine.gps.GPSDataObj;
import br.com.lorravio.taxi.taximachine.obj.GCM.IPontoApoioReceiver;
import br.com.lorravio.taxi.taximachine.obj.GCM.IStatusChangeReceiver;
import br.com.lorravio.taxi.taximachine.obj.GCM.PushObjFactory;
import br.com.lorravio.taxi.taximachine.obj.GCM.PushPayloadObj;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusMainButtonEnum;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.lorravio.taxi.taximachine.obj.enumerator.TipoCorridaEnum;
import br.com.lorravio.taxi.taximachine.obj.json.AceitarCorridaObj;
import br.com.lorravio.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.lorravio.taxi.taximachine.obj.json.CorridasPendentesObj;
import br.com.lorravio.taxi.taximachine.obj.json.DetalhesCorridaTaxistaObj;
import br.com.lorravio.taxi.taximachine.obj.json.SolicitarTaxiObj;
import br.com.lorravio.taxi.taximachine.obj.json.TaxiProximoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.RejeitarListSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.lorravio.taxi.taximachine.servico.CorridasDisponiveisService;
import br.com.lorravio.taxi.taximachine.servico.ObterCorridaAtivaTaxistaService;
import br.com.lorravio.taxi.taximachine.servico.TaxiProximoService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.taxista.pa.ListaPAActivity;
import br.com.lorravio.taxi.taximachine.util.ConfiguracaoTaxistaUtil;
import br.com.lorravio.taxi.taximachine.util.EasyTracker;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;
import br.com.lorravio.taxi.taximachine.util.Util;
import br.com.lorravio.taxi.taximachine.util.location.LocationGooglePlayRetriever;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Extends the shared map controller, which supplies handler, solObj, taxiObj, configObj, isPaused,
 * aceitarService and the main button, and also receives support-point and status-change
 * notifications.
 */
public class MainTaxistaActivity extends ServicesMapControllerActivity implements IPontoApoioReceiver, IStatusChangeReceiver {

    private static final String TRACKING_PREF_KEY = "trackingPreference";
    /**
     * Static default for the accept countdown, in seconds. mostrarAceitarCorrida overwrites it
     * with the configured wait time, so the new value carries over to later rides and to new
     * instances of the screen.
     */
    private static Integer SEGUNDOS_RESTANTES = 10;
    private TextView txtCountdown;
    private ConfiguracaoTaxistaSetupObj configTaxistaObj;
    /**
     * True while the accept panel is counting down. It keeps a second ride from replacing the one
     * on screen, and a tick that finds it false stops the countdown.
     */
    private boolean contandoSegundosRestantes = false;
    private int segundosRestantes;
    private RejeitarListSetupObj rejeitarObj;
    private CorridasDisponiveisObj.CorridaJson corrida;
    protected TextView txtCorridaEndereco;
    private TextView txtObservacao;
    private TextView txtNota;
    private TextView txtos;
    protected TextView txtBandeira;
    private View layAceitarCorrida;
    private View layTaxistasAtivos;
    private View layNota;
    private View layObservacao;
    private SeekBar seekAceitar;
    private SeekBar seekRejeitar;
    /**
     * Set by the first slider to pass the halfway mark, so a single drag fires accept or reject
     * only once. resetSlide clears it again.
     */
    private boolean slideAcionado = false;
    protected CorridasDisponiveisObj.CorridaJson[] listaCorridas;
    private GPSDataObj gpsUsuario;
    private TextView numeroTaxistasAtivos;
    /**
     * Allows the nearby-taxi poll to run. It is cleared while a ride is offered and set again when
     * the offer ends or the screen is recontextualized.
     */
    private boolean podeBuscarPosicaoTaxi = true;
    private ArrayList<MarkerOptions> taxiMarkersOptions;
    private MarkerOptions taxistaMarkerOption;
    private ObterCorridaAtivaTaxistaService obterCorridaAtivaTaxistaService;
    /**
     * Static, and set back to true in every onCreate. The first onResume with a normal flow then
     * asks the server for an active ride once before trusting the local state.
     */
    public static boolean recontextualizacao = true;
    private TaxiProximoService taxiProximoService;
    private TextView txtDataHoraSolicitacao;
    private TaxiProximoObj taxiProximoObj;
    private View layPontoApoio;
    private TextView txtPontoApoioNome;
    private TextView txtPontoApoioFila;
    private boolean isMotoTaxi = false;
    private boolean isTaxiExec = false;
    private EasyTracker analytics = null;
    private static final String SHARED_PREFS_REDIRECT_AUTORIZACAO = "RedirectAutorizacao_MainTaxistaActivity";

    /**
     * The analytics instance is created here because onStart and onStop call it on every start and
     * stop cycle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recontextualizacao = true;
        analytics = EasyTracker.getInstance(this);
    }


    /**
     * Creates the nearby-taxi service together with the layout, so it exists before anything can
     * call chamarServicoPosicionamentoTaxisProximos.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.mainmaptaxi);
        inicializarServicoPosicaoTaxisProximos();
    }

    /**
     * The callback only acts while the saved request has no status, meaning the driver has no
     * request in progress. A non-empty status drops the response and also stops the 30-second
     * polling loop until something calls the poll again.
     */
    private void inicializarServicoPosicaoTaxisProximos() {
        taxiProximoService = new TaxiProximoService(this, new ICallback() {

            @Override
            public void callback(String msgErro, final Serializable resposta) {
                if (Util.ehVazio(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Marker building runs on the UI thread because redesenhaMarkers
                            // changes the map. A null response or a null taxi array leaves the
                            // previous markers as they are.
                            if (resposta != null) {
                                TaxiProximoObj.TaxisProximosJson[] taxis = ((TaxiProximoObj) resposta).getResponse();
                                if (taxis != null) {
                                    try {
                                        BitmapDescriptor pinocupado, pinlivre;
                                        // Picks the icon pair from the flags read in onResume.
                                        // Motorcycle taxi takes precedence over executive, and
                                        // anything else gets the default pins.
                                        if (isMotoTaxi) {

                                            pinocupado = BitmapDescriptorFactory.fromResource(R.drawable.pinmoto_ocupado);
                                            pinlivre = BitmapDescriptorFactory.fromResource(R.drawable.pinmoto_livre);
                                        } else if (isTaxiExec) {
                                            pinocupado = BitmapDescriptorFactory.fromResource(R.drawable.pincarro_ocupado);
                                            pinlivre = BitmapDescriptorFactory.fromResource(R.drawable.pincarro_livre);
                                        } else {
                                            pinocupado = BitmapDescriptorFactory.fromResource(R.drawable.pinocupado);
                                            pinlivre = BitmapDescriptorFactory.fromResource(R.drawable.pinlivre);
                                        }

                                        // A new list replaces the old one, so taxis missing from
                                        // this response vanish at the next redraw.
                                        taxiMarkersOptions = new ArrayList<MarkerOptions>();
                                        for (TaxiProximoObj.TaxisProximosJson taxi : taxis) {
                                            // Skips the driver's own entry, which
                                            // refreshLocalizacao draws separately with its own
                                            // icon.
                                            if (!taxiObj.getTaxistaID().equals(taxi.getId())) {
                                                GPSDataObj gps = new GPSDataObj(taxi.getLng(), taxi.getLat());
                                                MarkerOptions markerOption;
                                                // Only the occupied status gets the occupied pin.
                                                // Every other or missing status is drawn as free.
                                                if (StatusTaxiEnum.OCUPADO.getData().equals(taxi.getStatus_taxi())) {
                                                    markerOption = new MarkerOptions().position(gps.getLatLng()).icon(pinocupado);
                                                } else {
                                                    markerOption = new MarkerOptions().position(gps.getLatLng()).icon(pinlivre);
                                                }
                                                taxiMarkersOptions.add(markerOption);
                                            }
                                        }
                                        // Any exception while building or drawing is ignored, so
                                        // the map keeps whatever it showed before.
                                        redesenhaMarkers();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    });
                    // Schedules the next poll 30 seconds later unless the screen is paused. The
                    // flag is read again when the delay fires, so an offer made in the meantime
                    // suppresses that poll.
                    if (!isPaused) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (podeBuscarPosicaoTaxi) chamarServicoPosicionamentoTaxisProximos();
                            }
                        }, 30000);
                    }
                }
            }
        });
    }

    /**
     * Does nothing while the map is disabled. With polling allowed and a known position it sends
     * the device id and coordinates. When no position is known yet it retries every 15 seconds,
     * that is 5000 × 3 ms, until refreshLocalizacao supplies one.
     */
    private void chamarServicoPosicionamentoTaxisProximos() {
        if (isMapEnabled()) {
            if (podeBuscarPosicaoTaxi && gpsUsuario != null) {
                taxiProximoObj = new TaxiProximoObj();
                taxiProximoObj.setUser_id(ManagerUtil.getDeviceId(this));
                taxiProximoObj.setLatitude(gpsUsuario.getLatitude());
                taxiProximoObj.setLongitude(gpsUsuario.getLongitude());
                taxiProximoService.enviar(taxiProximoObj);
            } else if (gpsUsuario == null && !isPaused) {
                // The named runnable is used so verificarCorridasDisponiveis can cancel this
                // pending retry when a ride is offered.
                handler.postDelayed(chamarServicoPosicionamentoTaxisProximosRunnable, 5000 * 3);
            }
        }
    }

    /**
     * Kept as a single field so handler.removeCallbacks can match and remove the exact instance
     * that was posted.
     */
    private Runnable chamarServicoPosicionamentoTaxisProximosRunnable = new Runnable() {
        @Override
        public void run() {
            chamarServicoPosicionamentoTaxisProximos();
        }
    };

    /**
     * Called by the locate button and by the parent. It copies the inherited gpsDataObj into
     * gpsUsuario only when it is valid and the map is enabled, and gpsUsuario is the position the
     * nearby poll sends.
     */
    @Override
    public void refreshLocalizacao() {
        if (isGeoLocValid(gpsDataObj)) {
            if (isMapEnabled()) {
                gpsUsuario = gpsDataObj;
                getGoogleMapController().animateCamera(CameraUpdateFactory
                        .newLatLngZoom(gpsUsuario.getLatLng(), 13.5f));

                // A flat marker anchored at its centre (0.5, 0.5) keeps the driver's pin centred
                // on the exact coordinate.
                taxistaMarkerOption = new MarkerOptions().position(gpsUsuario.getLatLng()).flat
                        (true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.pinpontodeedicao));
                redesenhaMarkers();
            }
        }
    }


    /**
     * Fills and opens the accept panel for one ride and starts its countdown. A null ride, or a
     * call made while another countdown is running, is ignored.
     */
    protected void mostrarAceitarCorrida(CorridasDisponiveisObj.CorridaJson corridaObj) {
        // se a página estiver contando tempo, nada faz
        if (!contandoSegundosRestantes && corridaObj != null) {
            // salva corrida para ser usada no aceitar
            corrida = corridaObj;
            // Only the first event and its first driver entry are read. A ride with no events or
            // no driver entries shows nothing and leaves the counter stopped.
            CorridasDisponiveisObj.EventoSolicitacao[] e = corrida.getEventoSolicitacaos();
            if (e.length > 0 && e[0].getTaxistaEventoSolicitacaos().length > 0) {
                configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(getApplicationContext());
                // atualiza hora da solicitacao
                String dataHoraSolicitacao = Util.getHoraFormatada(e[0].getData_hora());

                // The formatted time is stored in SolicitacaoSetupObj, and an empty value hides
                // the time label instead of showing an empty line.
                SolicitacaoSetupObj.setHoraSolicitacao(dataHoraSolicitacao);
                if (Util.ehVazio(dataHoraSolicitacao)) {
                    txtDataHoraSolicitacao.setVisibility(View.GONE);
                } else {
                    txtDataHoraSolicitacao.setText(String.format(
                            getResources().getString(R.string.dataSolicitacao), dataHoraSolicitacao));
                    txtDataHoraSolicitacao.setVisibility(View.VISIBLE);
                }

                // atualiza o tempo de espera caso taxista esteja online
                if (!Util.ehVazio(String.valueOf(configTaxistaObj.getTempo_espera()))) {
                    // The configured wait time becomes the new static default. For example, a
                    // configured value of 15 makes this and later countdowns start at 15.
                    SEGUNDOS_RESTANTES = configTaxistaObj.getTempo_espera();
                }
                segundosRestantes = SEGUNDOS_RESTANTES;
                // The server reports the distance in kilometres and it is converted to metres, so
                // "1.2" becomes 1200.0. The same value is passed as both arguments.
                Double distanciaMetros = Double.valueOf(e[0].getTaxistaEventoSolicitacaos()[0].getDistancia_km()) * 1000;
                apresentarDistancia(distanciaMetros, distanciaMetros);
                // Coordinates that are missing or cannot be parsed fall back to 0 rather than
                // aborting the panel.
                Double lat = 0d, lng = 0d;
                try {
                    lat = Double.valueOf(corrida.getLat_partida());
                } catch (Exception ex) {
                }
                try {
                    lng = Double.valueOf(corrida.getLng_partida());
                } catch (Exception ex) {
                }
                calcularDistancia(lat, lng);

                // atualiza contador de tempo de aceite
                txtCountdown.setVisibility(View.VISIBLE);
                // Shows the starting value at once, because the first tick only arrives one second
                // later.
                txtCountdown.setText("(" + String.valueOf(segundosRestantes) + ")");
                // atualiza endereço da corrida.
                if (Util.ehVazio(corrida.getEndereco_partida())) {
                    txtCorridaEndereco.setVisibility(View.GONE);
                } else {
                    txtCorridaEndereco.setVisibility(View.VISIBLE);
                    // Builds "street[, complement], district". For example, "Rua A, 10" with
                    // complement "Apto 2" and district "Centro" gives "Rua A, 10, Apto 2, Centro".
                    // The district is always appended, even when empty.
                    String endereco = corridaObj.getEndereco_partida().toString().trim();
                    if (!Util.ehVazio(corrida.getComplemento_partida())) {
                        endereco += ", " + corridaObj.getComplemento_partida();
                    }
                    endereco += ", " + corridaObj.getBairro_partida();
                    txtCorridaEndereco.setText(endereco);
                }

                // atualiza valor da bandeira da corrida
                if (Util.ehVazio(corrida.getNome_bandeira_chamada())) {
                    txtBandeira.setVisibility(View.GONE);
                } else {
                    txtBandeira.setVisibility(View.VISIBLE);
                    txtBandeira.setText(corrida.getNome_bandeira_chamada());
                }

                //Atualiza Observacao da Corrida Coorporativa
                if (Util.ehVazio(corridaObj.getObservacao())) {
                    layObservacao.setVisibility(View.GONE);
                } else {
                    layObservacao.setVisibility(View.VISIBLE);
                    txtObservacao.setText(corridaObj.getObservacao().toString().trim());
                }

                //Atualiza Nota da Bandeira da corrida
                if (Util.ehVazio(corridaObj.getAviso_taxista())) {
                    layNota.setVisibility(View.GONE);
                } else {
                    layNota.setVisibility(View.VISIBLE);
                    txtNota.setText(corridaObj.getAviso_taxista().toString().trim());
                }



                // Marca a solobj de corrida coorporativa
                solObj.setCorridaCoorporativa(corridaObj.isPedido_via_ticket() || corridaObj.isPedido_via_voucher());
                // The corporate flag is true for rides ordered through a ticket or a voucher, and
                // it is saved now so it persists before the driver decides.
                solObj.salvar(this);

                if (Util.ehVazio(corrida.getId())) {
                    txtos.setVisibility(View.GONE);
                } else {
                    txtos.setVisibility(View.VISIBLE);
                    txtos.setText(corridaObj.getId().toString().trim());
                }

                // The accept panel and the active-drivers bar share screen space, so showing one
                // hides the other.
                layAceitarCorrida.setVisibility(View.VISIBLE);
                layTaxistasAtivos.setVisibility(View.GONE);
                // começa a contar o tempo de atendimento
                contandoSegundosRestantes = true;
                // The flag must be set before the call, because contarTempoAceite schedules
                // nothing while it is false.
                contarTempoAceite();
            }
        }
    }

    /**
     * Each run posts one tick one second later, and each tick reschedules itself. The value shown
     * is read before it is decremented. Starting at 10, the ticks show 10, 9 … 0 and the count
     * then reaches -1, so the panel closes about 11 seconds after it opened.
     */
    private void contarTempoAceite() {
        // se a página está contando o tempo de aceite, baixa contador em um segundo
        if (contandoSegundosRestantes) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A paused screen or a counter that was cleared elsewhere, by accept, onPause
                    // or contextualization, stops the loop in the else branch without hiding the
                    // panel.
                    if (contandoSegundosRestantes && !isPaused) {
                        // se a página estiver contando tempo, atualiza o tempo na página
                        txtCountdown.setText("(" + String.valueOf(segundosRestantes--) + ")");
                        txtCountdown.setVisibility(View.VISIBLE);

                        // se continua contando o tempo novamente, senão esconde a página de aceite
                        contandoSegundosRestantes = segundosRestantes >= 0 ? true : false;
                        // Keeps ticking while the counter is at 0 or above. At -1 the offer times
                        // out: the panel closes, the drivers bar comes back and the ride is
                        // forgotten.
                        if (contandoSegundosRestantes) {
                            contarTempoAceite();
                        } else {
                            layAceitarCorrida.setVisibility(View.GONE);
                            atualizarTaxistasAtivos();
                            corrida = null;
                            // Polling was suspended for the offer, so it is re-enabled and started
                            // at once instead of waiting for the next 30-second cycle.
                            if (!podeBuscarPosicaoTaxi) {
                                podeBuscarPosicaoTaxi = true;
                                chamarServicoPosicionamentoTaxisProximos();
                            }
                        }
                    } else {
                        // Clearing the flag again here is harmless, and re-enabling polling keeps
                        // the map updating after an interrupted offer.
                        contandoSegundosRestantes = false;
                        if (!podeBuscarPosicaoTaxi) {
                            podeBuscarPosicaoTaxi = true;
                            chamarServicoPosicionamentoTaxisProximos();
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * Triggered by the accept slider. A null ride, after a timeout or a rejection, sends nothing.
     */
    @Override
    protected void aceitarCorrida() {
        if (corrida != null) {
            contandoSegundosRestantes = false;
            layAceitarCorrida.setVisibility(View.GONE);
            atualizarTaxistasAtivos();

            // chama serviço para aceitar corrida
            AceitarCorridaObj obj = new AceitarCorridaObj();
            // The request carries the ride id, the push registration id as user_id, the driver id
            // and the app version.
            String solicitacaoAceita = corrida.getId();
            obj.setId(solicitacaoAceita);
            obj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
            obj.setTaxista_id(taxiObj.getTaxistaID());
            obj.setVersao(ManagerUtil.getAppVersion(this));
            // The corporate flag is saved again from this ride before sending, so the stored state
            // matches the ride actually accepted.
            solObj.setCorridaCoorporativa( corrida.isPedido_via_ticket() || corrida.isPedido_via_voucher() ? true : false );
            solObj.salvar( this );

            // The reply goes to the inherited accept flow, and the onPostAceitarCorrida hook below
            // adds nothing to it.
            aceitarService.enviar(obj);
        }
    }

    /**
     * Runs after the taxi status changes on the server.
     */
    @Override
    protected void onPostAlterarStatusTaxi(String msgErro, Serializable resposta) {
        // se o status do taxi é  ocupado zera a contagem para tirar o aceite
        if (taxiObj.getStatus() == StatusTaxiEnum.OCUPADO && contandoSegundosRestantes) {
            // A taxi that became occupied while a ride is on offer has its counter set to 0. The
            // next tick shows "(0)", drops to -1 and closes the panel about one second later.
            segundosRestantes = 0;
        }
    }

    @Override
    protected void onPostAceitarCorrida(String msgErro, Serializable resposta) {
    }

    /**
     * Returns the id of the ride currently on offer, or null when there is none.
     */
    @Override
    protected String getCorridaID() {
        return corrida != null ? corrida.getId() : null;
    }

    /**
     * Synchronized because both the poll callback and refreshLocalizacao redraw. Each call clears
     * the whole map and adds everything back from the stored options.
     */
    public synchronized void redesenhaMarkers() {
        GoogleMap c = getGoogleMapController();
        // limpa o mapa
        c.clear();
        // Other taxis are drawn only while no request is active. An exception while adding them
        // ends the redraw, so the driver's own marker is also skipped.
        if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
            // insere os markers no mapa
            try {
                if (taxiMarkersOptions != null) {
                    for (MarkerOptions m : taxiMarkersOptions) {
                        c.addMarker(m);
                    }
                }
            } catch (Exception e) {
                return;
            }

        }
        // The driver's own marker is drawn when no request is active, and also while the request
        // is still pending.
        if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this) || StatusSolicitacaoEnum.PENDENTE.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
            try {
                // e o próprio taxi
                if (taxistaMarkerOption != null) {
                    c.addMarker(taxistaMarkerOption);
                }
            } catch (Exception e) {
            }
        }


    }


    /**
     * Binds the views and wires the sliders and buttons. The views in this class are bound before
     * super.inicializarView so inherited setup can already find them, and the rest are bound
     * afterwards.
     */
    @Override
    protected void inicializarView() {
        // inicializa objetos da view
        txtCountdown = (TextView) findViewById(R.id.txtCountdown);
        seekAceitar = (SeekBar) findViewById(R.id.seekAceitar);
        seekRejeitar = (SeekBar) findViewById(R.id.seekRejeitar);
        // Before Ice Cream Sandwich the slider thumbs get an 8-pixel offset.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            seekAceitar.setThumbOffset(8);
            seekRejeitar.setThumbOffset(8);
        }
        // Both sliders start at 0 with the trigger flag cleared.
        resetSlide(seekAceitar);
        resetSlide(seekRejeitar);
        // Passing 50% fires accept once, and the slider snaps back one second later. Releasing at
        // 85% or below also snaps it back, while a release above 85% leaves it where it is until
        // that delayed reset.
        seekAceitar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekAceitar.getProgress() <= 85) {
                    resetSlide(seekAceitar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching one slider resets the other, so the two cannot be half-dragged at the
                // same time.
                resetSlide(seekRejeitar);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress > 50 && !slideAcionado) {
                    slideAcionado = true;
                    aceitarCorrida();
                    // The delayed reset also clears slideAcionado, which lets a later offer be
                    // handled by the slider.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetSlide(seekAceitar);
                        }
                    }, 1000);
                }
            }
        });
        // Mirrors the accept slider, except that passing 50% calls rejeitarCorrida.
        seekRejeitar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekRejeitar.getProgress() <= 85) {
                    resetSlide(seekRejeitar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                resetSlide(seekAceitar);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress > 50 && !slideAcionado) {
                    slideAcionado = true;
                    rejeitarCorrida();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetSlide(seekRejeitar);
                        }
                    }, 1000);
                }
            }
        });
        numeroTaxistasAtivos = (TextView) findViewById(R.id.numeroTaxistasAtivos);
        layTaxistasAtivos = findViewById(R.id.incTaxistaAtivos);
        // This activity is registered as the global-layout listener so onGlobalLayout can copy the
        // map's bottom padding onto this bar.
        layTaxistasAtivos.getViewTreeObserver().addOnGlobalLayoutListener(this);
        layTaxistasAtivos.setVisibility(View.GONE);
        layPontoApoio = findViewById(R.id.incPontoApoio);
        // Tapping the support-point bar opens the support-point list, passing the area name stored
        // in the last position record.
        layPontoApoio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(MainTaxistaActivity.this, ListaPAActivity.class);
                it.putExtra("nomeAreaPA", ultimaPosicaoSetupObj.getPontoApoio());
                startActivity(it);
            }
        });
        txtPontoApoioNome = (TextView) findViewById(R.id.txtPontoApoioNome);
        txtPontoApoioFila = (TextView) findViewById(R.id.txtPontoApoioFila);

        // Rejected ride ids are kept in a shared singleton list.
        rejeitarObj = RejeitarListSetupObj.getInstance();
        // campo data hora servicos
        txtDataHoraSolicitacao = (TextView) findViewById(R.id.txtSolicitacao);
        // inicializa o resto da tela
        super.inicializarView();
        // The header back button is relabelled and then hidden with INVISIBLE, so the header keeps
        // its layout space.
        Button btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
        btnBackHeader.setText(R.string.sair);
        btnBackHeader.setVisibility(View.INVISIBLE);

        layAceitarCorrida = findViewById(R.id.layAceitarCorrida);
        txtCorridaEndereco = (TextView) findViewById(R.id.corridaEndereco);
        txtObservacao = (TextView) findViewById(R.id.observacao);
        txtos = (TextView) findViewById(R.id.os);
        txtNota = (TextView) findViewById(R.id.txtNota);
        layNota = findViewById(R.id.layNota);
        layObservacao = findViewById(R.id.layObservacao);
        txtBandeira = (TextView) findViewById(R.id.txtBandeira);

        // adiciona listener para o botão de localizar
        ImageButton btnLocal = (ImageButton) findViewById(R.id.imgBtnLocal);
        // The locate button shows a "locating" toast and recentres on the last valid GPS fix.
        btnLocal.setVisibility(View.VISIBLE);
        btnLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MainTaxistaActivity.this, R.string.localizando, Toast.LENGTH_SHORT)
                        .show();
                refreshLocalizacao();
            }
        });

    }

    /**
     * Moves the slider back to 0 and clears the shared trigger flag used by both sliders.
     */
    private void resetSlide(SeekBar seekBar) {
        seekBar.setProgress(0);
        slideAcionado = false;
    }

    /**
     * Records the ride id as rejected and recontextualizes. That closes the panel, stops the
     * counter and resumes nearby polling.
     */
    private void rejeitarCorrida() {
        if (corrida != null) {
            rejeitarObj.addSolicitacaoID(this, corrida.getId());
            contextualizarAmbiente();
        }
    }

    /**
     * Analytics tracking starts here and stops in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        analytics.activityStart(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the countdown so no tick updates the screen while it is in the background.
        contandoSegundosRestantes = false;
    }

    /**
     * Slides the active-drivers bar in only when it is not already visible, the accept panel is
     * gone, and the driver's configuration allows showing online drivers. The count text is
     * refreshed in every case.
     */
    @Override
    protected void atualizarTaxistasAtivos() {
        if (layTaxistasAtivos != null) {
            if (layTaxistasAtivos.getVisibility() != View.VISIBLE && layAceitarCorrida.getVisibility() == View.GONE && ConfiguracaoTaxistaSetupObj.carregar(this).getExibe_taxistas_online()) {
                layTaxistasAtivos.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_slide_up));
                layTaxistasAtivos.setVisibility(View.VISIBLE);
            }
            // The count comes from the saved taxi setup.
            numeroTaxistasAtivos.setText(TaxiSetupObj.carregar(this).getTaxistasAtivos());
        }
    }

    /**
     * Both bars are hidden before the parent resumes so they are shown again only from current
     * data. The moto and executive flags are read first, so icons chosen after this use the
     * current vehicle type.
     */
    @Override
    public void onResume() {
        // esconde views
        if (layPontoApoio != null)
            layPontoApoio.setVisibility(View.GONE);
        if (layTaxistasAtivos != null)
            layTaxistasAtivos.setVisibility(View.GONE);
        // pega o status de mototaxi
        isMotoTaxi = Util.isMotoTaxi(this);
        isTaxiExec = Util.isTaxiExecutivo(this);

        // restaura
        super.onResume();
        // A logged-out session closes the screen without any further work.
        if (loggedOut) {
            this.finish();
        } else {
            // redireciona para a tela de autorização
            if(getRedirectAutorizacao()) {
                // The redirect flag is cleared before the authorization screen opens, so it runs
                // only once per setting.
                setRedirectAutorizacao(this, false);
                Intent it = new Intent(this, AutorizacaoActivity.class);
                startActivity(it);
            } else {

                // apresenta o ponto de apoio se houver
                processarPontoApoio(ultimaPosicaoSetupObj.getPontoApoio(),
                        ultimaPosicaoSetupObj.getPosicaoFilaPA(), ultimaPosicaoSetupObj
                                .getTextoPunicao());

                // The nearby-taxi and request logic below runs only when no redirect took place.
                atualizarTaxistasAtivos();
                // recarrega as confituracoes de bandeiras
                ConfiguracaoTaxistaUtil.getConfiguracoesBandeira(this);
                //Se um broadcast jah amanhou ou esta contando o tempo para aceite nâo mostra nada
                mc.addClientReceiver(this);
                // verifica se há uma questão de chamadas em espera. Verifica se há broadcasts em espera para tráz
                CorridasDisponiveisObj aux = CorridasDisponiveisService.getCorridaDisponivelPopupTaxista();
                // The normal flow runs unless a countdown is already in progress or a pending ride
                // popup takes over below.
                boolean fluxoNormal = !contandoSegundosRestantes;

                // A successful cached ride popup whose most recent ride exists is sent to the
                // offer flow. It replaces contextualization for this resume.
                if (aux != null && !contandoSegundosRestantes && aux.isSuccess()) {
                    CorridasDisponiveisObj.CorridaJson c = aux.buscarCorridaMaisRecente(this);
                    if (c != null) {
                        verificarCorridasDisponiveis(aux);
                        fluxoNormal = false;
                    }
                }
                // se for uma chamada normal
                // se o usuario estiver com o aceite padrao não é necessario passar pela recontextualizacao
                if (fluxoNormal) {
                    // A request cancelled by the client skips the server lookup, so
                    // contextualizarAmbiente can show the cancellation reason from local data.
                    if (solObj.getCanceladaPeloCliente()) {
                        recontextualizacao = false;
                    }

                    // Only the first normal resume after onCreate queries the server. Later
                    // resumes rebuild from the saved request alone.
                    if (recontextualizacao) {
                        recontextualizacao = false;
                        contextualizacaoInicial();
                    } else {
                        contextualizarAmbiente();
                    }
                }
            }
        }
    }

    /**
     * Asks the server for the driver's active ride and updates or clears the saved request to
     * match. The main button stays disabled until the reply is handled.
     */
    private void contextualizacaoInicial() {
        // inicializa serviço de contextualização inicial
        obterCorridaAtivaTaxistaService = new ObterCorridaAtivaTaxistaService(this, new ICallback() {

            @Override
            public void callback(String msgErro, final Serializable resposta) {
                // The reply is handled on the UI thread. The request counts as an error when the
                // reply is null or unsuccessful, and a successful reply with no ride clears the
                // local request.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean erro = true;
                        boolean apagar = true;
                        if (resposta != null) {
                            DetalhesCorridaTaxistaObj obj = (DetalhesCorridaTaxistaObj) resposta;
                            if (obj.isSuccess()) {
                                erro = false;
                                if (obj.getResponse() != null) {
                                    apagar = false;
                                    // atualiza solobj
                                    solObj.updateFromDetalhesCorrida(MainTaxistaActivity.this,
                                            resposta);
                                }
                            }
                        }
                        // On error a toast announces a retry in 10 s, and the same query is
                        // repeated after 10 seconds unless the screen is paused. It keeps retrying
                        // until a successful reply arrives.
                        if (erro) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MainTaxistaActivity.this, getResources()
                                            .getString(R.string.novaTentativa) + " " + String
                                            .valueOf(10) + " s",
                                            Toast.LENGTH_LONG).show();
                                }
                            });

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isPaused) {
                                        contextualizacaoInicial();
                                    }
                                }
                            }, 10000);
                        } else {
                            // apaga dados da solicitação e o tipo de usuario se for necessário
                            if (apagar) {
                                // The address is deleted first, inside its own try so a failure
                                // there cannot keep the request from being cleared.
                                try {
                                    solObj.getEndereco().apagar(MainTaxistaActivity.this);
                                } catch (Exception e) {
                                }
                                solObj.apagar(MainTaxistaActivity.this);
                            }
                            // contextualiza novamente
                            contextualizarAmbiente();
                        }
                    }
                });
            }
        });
        // The button is set to CORRIDA but made unclickable while the lookup runs.
        // contextualizarAmbiente makes it clickable again.
        imgMainButton.setClickable(false);
        setMainButton(StatusMainButtonEnum.CORRIDA);
        // The lookup is identified by the driver id and the push registration id.
        DetalhesCorridaTaxistaObj obj = new DetalhesCorridaTaxistaObj();
        obj.setTaxista_id(taxiObj.getTaxistaID());
        obj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
        obterCorridaAtivaTaxistaService.enviar(obj);
    }

    // ##################### Contextualizações
    private void contextualizarAmbiente() {
        // Applies the saved request state to the screen. An in-progress status makes the taxi
        // occupied and follows the ride. Otherwise the taxi returns to free, the offer and counter
        // are reset and nearby polling restarts.
        imgMainButton.setClickable(true);
        setMainButton(StatusMainButtonEnum.CORRIDA);
        // The status is logged, and its value then decides between the two branches.
        SolicitarTaxiObj.StatusSolicitacaoObj status = solObj.getSolicitacao().getStatusSolicitacao();
        Util.dlog("--- Status = " + (status != null ? status.getStatus() : "nulo") + "----------------");
        // se o servidor retornar uma corrida ativa ou uma a ser confirmada
        if (!Util.ehVazio(status.getStatus()) &&
                !StatusSolicitacaoEnum.FINALIZADO.getData().equals(status.getStatus()) &&
                !StatusSolicitacaoEnum.NAO_ATENDIDO.getData().equals(status.getStatus()) &&
                !StatusSolicitacaoEnum.AGUARDANDO_ACEITE.getData().equals(status.getStatus()) &&
                !StatusSolicitacaoEnum.CANCELADO.getData().equals(status.getStatus())) {
            // Any non-empty status other than finalized, not attended, awaiting acceptance or
            // cancelled counts as a ride in progress.
            tbStatusTaxi.setChecked(true);
            taxiObj.setStatus(StatusTaxiEnum.OCUPADO);
            taxiObj.salvar(this);
            acompanharSolicitacao();
        } else {
            // After a finished or cancelled ride the cached list is dropped and the taxi is saved
            // as free, with a status-bar icon showing that.
            if (StatusSolicitacaoEnum.FINALIZADO.getData().equals(status.getStatus())
                    || StatusSolicitacaoEnum.CANCELADO.getData().equals(status.getStatus())) {
                // limpa lista de corridas disponiveis ao finalizar ou cancelar uma corrida
                listaCorridas = null;
                // volta status para livre e clica para pegar uma nova corrida
                tbStatusTaxi.setChecked(false);
                taxiObj.setStatus(StatusTaxiEnum.LIVRE);
                taxiObj.salvar(this);
                Util.showIconStatusBar(this, StatusTaxiEnum.getText(StatusTaxiEnum.LIVRE.getData(), this));
                // After a finished ride the main button is clicked on the next loop pass, opening
                // the flow for the next ride.
                if (StatusSolicitacaoEnum.FINALIZADO.getData().equals(status.getStatus())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imgMainButton.performClick();
                        }
                    });
                }
            }
            if (StatusSolicitacaoEnum.CANCELADO.getData().equals(status.getStatus())) {
                // A cancellation by the client with a reason shows the reason first, and the main
                // button is clicked only after the driver dismisses the message.
                if (!Util.ehVazio(solObj.getMotivoCancelamento().getMotivoCorreto()) && solObj.getCanceladaPeloCliente()) {
                    Util.showMessageAviso(this, String.format(
                            getResources().getString(R.string.msgCancelamentoPassageiro),
                            solObj.getMotivoCancelamento().getMotivoCorreto()), new ICallback() {
                        @Override
                        public void callback(String msgErro, Serializable resposta) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    imgMainButton.performClick();
                                }
                            });
                        }
                    });
                }
            }

            // The request is deleted in every non-active case, including the not-attended and
            // awaiting-acceptance statuses and an empty one.
            solObj.apagar(this);
            layAceitarCorrida.setVisibility(View.GONE);
            atualizarTaxistasAtivos();
            contandoSegundosRestantes = false;

            // se está livre, carrega taxistas próximos e pode aceitar novas corridas
            podeBuscarPosicaoTaxi = true;
            // Polling is enabled first, so this call runs at once if a position is known, or
            // schedules the 15-second retry if not.
            chamarServicoPosicionamentoTaxisProximos();

            // se chamado para ver a tela do mapa
            boolean goMapScreen = getIntent().getBooleanExtra(Util.INTENT_GOTO_MAP_SCREEN, false);
            // The extra is removed once read, so a later recontextualization with the same intent
            // does not click the button again.
            if (goMapScreen) {
                getIntent().removeExtra(Util.INTENT_GOTO_MAP_SCREEN);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imgMainButton.performClick();
                    }
                });
            }
        }
    }

    // ##################### Callbacks dos botões
    @Override
    protected void doMainButtonPressed() {
        // Hands the current available-ride list, which may be null, to the shared screen object
        // before opening the rides list.
        CorridasDisponiveisTaxiObj c = CorridasDisponiveisTaxiObj.getInstance();
        c.setCorridasJson(this.listaCorridas);
        Intent it = new Intent(this, CorridasActivity.class);
        startActivity(it);
    }

    // ##################### Broadcasts receivers
    @Override
    public void notificationCallback(final Object payload) {
        // Available rides are passed on directly, because verificarCorridasDisponiveis posts its
        // own UI work. Pending rides open the pending tab only when the payload reports success.
        if (payload instanceof CorridasDisponiveisObj) {
            verificarCorridasDisponiveis((CorridasDisponiveisObj) payload);
        } else if (payload instanceof CorridasPendentesObj) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CorridasPendentesObj obj = (CorridasPendentesObj) payload;
                    if (obj.isSuccess()) {
                        mostrarCorridasPendentes(obj);
                    }
                }
            });
        } else if (payload instanceof PushPayloadObj) {
            // A support-point push carries no penalty text, so the bar shows the area and queue
            // position.
            PushPayloadObj obj = (PushPayloadObj) payload;
            if (PushObjFactory.isPontoApoioPush(obj)) {
                processarPontoApoio(obj.getPontoApoio(), obj.getPosicaoFila(), "");
            }
        }
    }

    // PONTO DE APOIO
    @Override
    protected void processarPontoApoio(String pontoApoio, String posicaoFila, String textoPunicao) {
        // Se o GPS não está habilitado, esconde os pontos de apoio e finaliza
        if (!LocationGooglePlayRetriever.getInstance(this).isGPSEnabled(this)) {
            // With GPS off the support-point bar slides out and hides, whatever data arrived.
            if (layPontoApoio.getVisibility() != View.GONE) {
                layPontoApoio.startAnimation(AnimationUtils.loadAnimation(this, R.anim
                        .anim_slide_exit_up));
                layPontoApoio.setVisibility(View.GONE);
            }
        } else if ((!Util.ehVazio(pontoApoio) && !Util.ehVazio(posicaoFila)) || (!Util.ehVazio(textoPunicao))) {
            // usa o mecanismo de ponto de apoio
            if (!Util.ehVazio(textoPunicao)) {
                // apresenta texto de punicao ao inves da area e posicao da fila do controlador
                txtPontoApoioNome.setText(textoPunicao);
                // Penalty text takes priority: it replaces the area name and the queue label is
                // emptied. Without a penalty, an area "Centro" and position "3" show as "Centro"
                // and "3º".
                txtPontoApoioFila.setText("");
            } else {
                // nao há punicao
                txtPontoApoioNome.setText(pontoApoio);
                txtPontoApoioFila.setText(posicaoFila + "º");
            }
            if (layPontoApoio.getVisibility() != View.VISIBLE) {
                layPontoApoio.setVisibility(View.VISIBLE);
                layPontoApoio.startAnimation(AnimationUtils.loadAnimation(this, R.anim
                        .anim_slide_right));
            }
        } else {
            // esconde o mecanismo de ponto de apoio
            if (layPontoApoio.getVisibility() != View.GONE) {
                layPontoApoio.startAnimation(AnimationUtils.loadAnimation(this, R.anim
                        .anim_slide_exit_right));
                layPontoApoio.setVisibility(View.GONE);
            }
        }
        // agenda nova apresentação do ponto de apoio em 20 segundos
        handler.postDelayed(mostrarPontoApoioRunnable, 20000);
    }


    /**
     * Accepts a batch only when no countdown is running and the taxi is free. Otherwise the batch
     * is ignored and stays in the service cache.
     */
    private void verificarCorridasDisponiveis(final CorridasDisponiveisObj obj) {
        // só processa uma solicitação por vez e somente se o taxi estiver livre
        if (!contandoSegundosRestantes && taxiObj.isLivre()) {
            if (obj.isSuccess()) {
                // A successful batch with at least one ride is copied into a clone of the array,
                // so later changes to the payload's array do not affect listaCorridas.
                if (obj.getResponse() != null && obj.getResponse().getDisponiveis() != null && obj.getResponse().getDisponiveis().length != 0) {
                    // The service cache is then cleared, so onResume cannot offer the same batch
                    // again.
                    listaCorridas = obj.getResponse().getDisponiveis().clone();

                    // impede que as mesmas corridas sejam processadas novamente
                    CorridasDisponiveisService.setCorridasDisponiveis(null);
                    // não busca taxistas próximos enquanto mostra o aceite
                    podeBuscarPosicaoTaxi = false;
                    // The pending 15-second retry is removed along with disabling polling, so
                    // nothing polls while the offer is shown.
                    handler.removeCallbacks(chamarServicoPosicionamentoTaxisProximosRunnable);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mostrarAceitarCorrida(obj.buscarCorridaMaisRecente(MainTaxistaActivity.this));
                        }
                    });
                } else {
                    // An empty successful batch clears both the local list and the cache.
                    listaCorridas = null;
                    CorridasDisponiveisService.setCorridasDisponiveis(null);
                }
            } else {
                // A failed batch clears only the local list and leaves the cache unchanged.
                listaCorridas = null;
            }
        }
    }

    /**
     * Opens the rides screen on the pending tab. The payload itself is not passed along.
     */
    private void mostrarCorridasPendentes(final CorridasPendentesObj obj) {
        Intent it = new Intent(this, CorridasActivity.class);
        it.putExtra(CorridasActivity.ABA_PADRAO, TipoCorridaEnum.PENDENTES.getID());
        startActivity(it);
    }

    /**
     * Runs the parent's layout handling until the parent's hitted flag is set, then gives the
     * drivers bar the same bottom padding as the map layout.
     */
    @Override
    public void onGlobalLayout() {
        if (!hitted) {
            super.onGlobalLayout();
            layTaxistasAtivos.setPadding(0, 0, 0, mapRelativeLayout.getPaddingBottom());
        }
    }

    ///////// Backkey minimiza aplicativo ////////////
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press of the back key starts tracking and is consumed, and repeated presses go
        // to the parent.
        boolean handled;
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
        // Releasing a tracked, uncancelled back press opens the home screen instead of finishing,
        // so this activity stays in the background.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            // O top intent, minimiza o aplicativo nativamente.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    /**
     * Analytics tracking stops here, matching the start in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Stop the analytics tracking
        analytics.activityStop(this);
    }

    /**
     * Static so other screens can request the authorization redirect. The flag is written to the
     * app's shared preferences and commit writes it synchronously.
     */
    public static void setRedirectAutorizacao(Context ctx, boolean redireciona) {
        SharedPreferences sp = ctx.getSharedPreferences(Util.SHARED_PREFS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SHARED_PREFS_REDIRECT_AUTORIZACAO, redireciona);
        editor.commit();
    }

    /**
     * Returns false when the flag has never been set.
     */
    public boolean getRedirectAutorizacao() {
        return getSharedPreferences(Util.SHARED_PREFS,
                Context.MODE_PRIVATE).getBoolean(SHARED_PREFS_REDIRECT_AUTORIZACAO, false);
    }
}
