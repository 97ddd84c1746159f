/*
 * Shows the driver's map while a ride is in progress, with the driver position, the passenger
 * pickup marker and the route between them. On resume it reloads the stored request and returns to
 * the main screen if the status is empty, finished or cancelled. Location updates are throttled to
 * one redraw every MAP_REDRAW_TIME ms. Each redraw schedules preencherMapa, which starts a
 * BuscarRotaThread whose callback draws the shortest route and fits the camera. Push notifications
 * about the ride come through IStatusChangeReceiver, and the back key is swallowed.
 */
package br.com.lorravio.taxi.taximachine.taxista;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.MapControllerActivity;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.gps.GPSDataObj;
import br.com.lorravio.taxi.taximachine.obj.GCM.IStatusChangeReceiver;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusMainButtonEnum;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.lorravio.taxi.taximachine.obj.json.DetalhesCorridaTaxistaObj;
import br.com.lorravio.taxi.taximachine.obj.json.SolicitarTaxiObj;
import br.com.lorravio.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.lorravio.taxi.taximachine.servico.CancelarCorridaTaxiService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.servico.rota.BuscarRotaThread;
import br.com.lorravio.taxi.taximachine.servico.rota.RotasObj;
import br.com.lorravio.taxi.taximachine.util.Util;
import br.com.calnovan.mapa.MapWrapperLayout;
import br.com.calnovan.mapa.TaxiEmAndamentoBalloon;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.Serializable;
import java.util.List;

public class AcompanhamentoTaxistaActivity extends MapControllerActivity implements IStatusChangeReceiver {

	// Private Finals
	private static final int MAP_REDRAW_TIME = 20000;

	// Private Elements
	private Marker taxistaMarker;
	/**
	 * Set in redesenhaOverlay and preencherMapa; contextualizarAmbiente only opens its info window
	 * when this is non-null.
	 */
	private Marker passageiroMarker;
	private MarkerOptions taxistaOptionsMarker;
	private MarkerOptions passageiroOptionsMarker;
	/**
	 * Starting at 0 lets the first valid fix pass the throttle immediately.
	 */
	private long lastMapDraw = 0;
	private MapWrapperLayout mapWrapperLayout;
	/**
	 * When true, route results arriving from the background thread are discarded.
	 */
	protected boolean cancelado;
	private BuscarRotaThread rotaThread;
	private CancelarCorridaTaxiService cancelarService;
	private SolicitacaoSetupObj solObj;
	private GPSDataObj gpsUsuario;
	/**
	 * False only between onResume and onPause; route-failure dialogs are shown only while false.
	 */
	private Boolean isPaused = true;
	/**
	 * Stays null until zoomSpan fits the camera successfully; contextualizarAmbiente uses it as
	 * the camera target.
	 */
	private LatLng gpsCenter;
	/**
	 * Reset on each resume, so the passenger balloon is opened automatically at most once per
	 * resume.
	 */
	private boolean tapped;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.acompanhamento_taxi);
	}

	protected void chamarTelaPrincipal() {
		Intent it = new Intent(this, MainTaxistaActivity.class);
		// CLEAR_TOP removes any activities above an existing main screen, and finish drops this
		// one too.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
		finish();
	}

	@Override
	public void refreshLocalizacao() {
		// Throttle example: with a draw at t=0, a fix at 15 s is ignored and a fix at 20 s
		// redraws.
		if (isGeoLocValid(gpsDataObj) && isMapEnabled() && (System.currentTimeMillis() - lastMapDraw >= MAP_REDRAW_TIME)){

			lastMapDraw = System.currentTimeMillis();

			// Atualizando detalhes local----------
			gpsUsuario = gpsDataObj;
			
			// Motorista
			taxistaOptionsMarker = new MarkerOptions()
					.position(gpsUsuario.getLatLng())
					.icon(BitmapDescriptorFactory.fromResource(br.com.lorravio.taxi.taximachine.R.drawable.pinpontodeedicao));			

			// Preenchendo cliente
			if (passageiroOptionsMarker == null){
				// GPSDataObj takes longitude first, matching its use in calcularRota.
				GPSDataObj gpsData = new GPSDataObj(solObj.getEndereco().getLng(), solObj.getEndereco().getLat());

				final String nomeCliente = solObj.getCliente().getNome_razao();
				// Example: address name "Casa" and an empty client name give just "Casa"; a
				// non-empty client name adds " - " and that name.
				final String nomePassageiro = solObj.getEndereco().getNome() + (!Util.ehVazio(nomeCliente) ? (" - " + nomeCliente) : "");
				final String enderecoPassageiro = solObj.getEndereco().getEndereco()
						+ (!Util.ehVazio(solObj.getEndereco().getComplemento()) ? (" - " + solObj.getEndereco().getComplemento()) : "")
						+ (!Util.ehVazio(solObj.getEndereco().getBairro()) ? (", " + solObj.getEndereco().getBairro()) : "")
						+ (!Util.ehVazio(solObj.getEndereco().getCidade()) ? (", " + solObj.getEndereco().getCidade()) : "")
						+ (!Util.ehVazio(solObj.getEndereco().getUf()) ? (" - " + solObj.getEndereco().getUf()) : "");

				// Built only once, because of the null check above, so later edits to the stored
				// address do not move this marker.
				passageiroOptionsMarker = new MarkerOptions()
						.position(gpsData.getLatLng())
						.icon(BitmapDescriptorFactory.fromResource(br.com.lorravio.taxi.taximachine.R.drawable.pinpass))
						.title(nomePassageiro)
						.snippet(enderecoPassageiro);
			}

			redesenhaOverlay();
		}			
	}

	/**
	 * Map failures here are swallowed. The esperarMapa(0) call still runs afterwards, so every
	 * redraw also leads to preencherMapa and starts a new route request.
	 */
	synchronized public void redesenhaOverlay (){
		try {
			GoogleMap map = getGoogleMapController();
			map.clear();

			if (taxistaOptionsMarker != null)
				taxistaMarker = map.addMarker(taxistaOptionsMarker);
			if (passageiroOptionsMarker != null)
				passageiroMarker = map.addMarker(passageiroOptionsMarker);
			if ((taxistaOptionsMarker != null) || (passageiroOptionsMarker != null)){
			}
		}
		catch (Exception e) {
		}
		esperarMapa(0);
	}

	@Override
	protected void inicializarView(){
		super.inicializarView();

		// Needed by inicializarMapa, which initialises this wrapper for the custom info window.
		mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout);

		((TextView)findViewById(R.id.txtHeader)).setText(R.string.rota);
		findViewById(R.id.btnBackHeader).setVisibility(View.GONE);
		Button btnCancelar = (Button) findViewById(R.id.btnHeaderDireito);
		btnCancelar.setText(R.string.cancelar);
		btnCancelar.setVisibility(View.GONE);

		// The INFO main button leads to doMainButtonPressed, which opens the ride details.
		setMainButton(StatusMainButtonEnum.INFO);

		imgConfig.setVisibility(View.GONE);
		tbStatusTaxi.setVisibility(View.GONE);
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onPause(){
		super.onPause();

		// Keeps dialogs for route results that arrive after pausing from being shown.
		isPaused  = true;

		if (cancelarService!= null)
			cancelarService.hideProgress();

		// Pairs with addClientReceiver in onResume, so notifications stop while the screen is not
		// visible.
		if (mc != null)
			mc.removeClientReceiver(this);
	}

	@Override
	protected void inicializarMapa() {
		super.inicializarMapa();

		// MapWrapperLayout initialization
		mapWrapperLayout.init(getGoogleMapController(), MapWrapperLayout.getPixelsFromDp(this, 10));

		GoogleMap googleMap = getGoogleMapController();
		// Setting custom InfoWindow adapter
		googleMap.setInfoWindowAdapter(new TaxiEmAndamentoBalloon(AcompanhamentoTaxistaActivity.this, null, mapWrapperLayout));

		// Tapping the passenger balloon does the same as the main button and opens the ride
		// details.
		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				doMainButtonPressed();
			}
		});

	}

	@Override
	public void onResume(){
		isPaused  = false;

		// Reloaded from storage on every resume, so contextualizarAmbiente and the markers see the
		// current request.
		solObj = SolicitacaoSetupObj.carregar(AcompanhamentoTaxistaActivity.this);

		super.onResume();

		tapped = false;

		// One-shot flag: it is cleared in the intent so later resumes take the normal path. This
		// path opens the details immediately and does not register the receiver.
		if (getIntent().getBooleanExtra(Intent.EXTRA_INITIAL_INTENTS, false)){
			getIntent().putExtra(Intent.EXTRA_INITIAL_INTENTS, false);
			doMainButtonPressed();
		}
		else
		{
			mc.addClientReceiver(AcompanhamentoTaxistaActivity.this);

			contextualizarAmbiente();

			// With the map disabled, nothing useful can be shown, so the screen closes when the
			// warning is dismissed.
			if (!isMapEnabled()){
				Util.showMessageAviso(this, R.string.mapadesabilitado, new ICallback() {

					@Override
					public void callback(String msgErro, Serializable resposta) {
						finish();
					}
				});
			}
		}
	}

	private void contextualizarAmbiente(){
		boolean statusVazio = true;
		SolicitarTaxiObj.StatusSolicitacaoObj status = solObj.getSolicitacao().getStatusSolicitacao(); 
		if ((status != null) && !Util.ehVazio(status.getStatus())){
			statusVazio = false;
		}

		// statusVazio is tested first, so the equals calls never run on a null status.
		if (statusVazio || 
				StatusSolicitacaoEnum.FINALIZADO.getData().equals(status.getStatus()) ||
				StatusSolicitacaoEnum.CANCELADO.getData().equals(status.getStatus())
				){
			chamarTelaPrincipal();
		}
		else
			if (gpsCenter != null){
				// gpsCenter is set only after the route has been drawn and zoomed, so the balloon
				// opens once the route is visible.
				if ((passageiroMarker != null) && !tapped){
					tapped = true;
					passageiroMarker.showInfoWindow();
					getGoogleMapController().animateCamera(CameraUpdateFactory.newLatLng(gpsCenter));
				}
			}
	}

	@Override
	protected void doMainButtonPressed() {
		// Abre detalhes
		Intent it = new Intent(this, DetalhesCorridaActivity.class);						
		startActivity(it);
	}

	@Override
	public void notificationCallback(final Object payload) {
		if (payload instanceof DetalhesCorridaTaxistaObj){
			// The payload is handled inside handler.post, so the dialogs and map calls run on that
			// handler's thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					DetalhesCorridaTaxistaObj obj = (DetalhesCorridaTaxistaObj)payload;

					// A successful response with an empty id is treated the same as a failed
					// response.
					boolean erro = !obj.isSuccess();
					if (obj.isSuccess()){
						if (Util.ehVazio(obj.getResponse().getId()))
							erro = true;
						else
							tratarNotificacao(obj.getResponse());
					}

					//  Caso esteja invalida, apaga solicitacao 
					if (erro){
						// An invalid request is deleted from storage, address first, before
						// warning and closing the screen.
						solObj.getEndereco().apagar(AcompanhamentoTaxistaActivity.this);
						solObj.apagar(AcompanhamentoTaxistaActivity.this);

						Util.showMessageAviso(AcompanhamentoTaxistaActivity.this, R.string.solicitacaoInvalida, new ICallback() {

							@Override
							public void callback(String msgErro, Serializable resposta) {
								finish();
							}
						});
					}
				}
			});
		}

	}

	protected void tratarNotificacao(DetalhesCorridaTaxistaObj.DetalhesCorridaJson obj) {
		// Notifications for other requests are ignored. contextualizarAmbiente then re-checks the
		// stored solObj status, not the status carried by obj.
		if (obj.getId().equals(solObj.getSolicitacaoID())){
			if (obj.getStatusSolicitacao() != null){					
				contextualizarAmbiente();
			}
		}
	}


	// Bloqueia botao voltar
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Cancela botão voltar
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Tracking the press makes onKeyUp see isTracking, so both the down and up events of
			// Back are consumed.
			event.startTracking();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Cancela botão voltar
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()	&& !event.isCanceled()) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void preencherMapa() throws Exception{
		// Throws while the map or gpsUsuario is not ready; esperarMapa catches this and retries
		// every 300 ms.
		getGoogleMapController().clear();

		// Marker do passageiro e do motorista
		LatLng llPartida = gpsUsuario.getLatLng();
		MarkerOptions markerOptions = new MarkerOptions()
		.icon(BitmapDescriptorFactory.fromResource(br.com.lorravio.taxi.taximachine.R.drawable.pinpontodeedicao))
		.position(llPartida);
		getGoogleMapController().addMarker(markerOptions);

		passageiroMarker = getGoogleMapController().addMarker(passageiroOptionsMarker);

		// Configurando a rota no mapa
		Util.dlog("CALCULANDO ROTA-----------");		
		calcularRota();
	}

	private void calcularRota(){
		// Vetores rota
		GPSDataObj gpsSaida = gpsUsuario;
		GPSDataObj gpsDestino = new GPSDataObj(solObj.getEndereco().getLng(), solObj.getEndereco().getLat());

		// Iniciando thread
		rotaThread = new BuscarRotaThread(gpsSaida, gpsDestino, new ICallback() {

			@Override
			public void callback(String msgErro, final Serializable resposta) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (!cancelado){
							// 1 means no response and is reported as a connection problem, 2 means
							// no routes, and 0 means the route was drawn.
							int erro = 1;
							if (resposta != null){
								RotasObj obj = (RotasObj)resposta;
								if (obj.getRotas().size() > 0){
									erro = 0;
									desenharRota(obj);
								}
								else
									erro = 2;
							}
							if ((erro == 2) && !isPaused){
								Util.showMessageAviso(AcompanhamentoTaxistaActivity.this, R.string.rotaNaoCalculada, new ICallback() {

									@Override
									public void callback(String msgErro, Serializable resposta) {
										finish();
									}
								});
							}

							if ((erro == 1) && !isPaused){
								Util.showMessageAviso(AcompanhamentoTaxistaActivity.this, R.string.internetNOK, new ICallback() {

									@Override
									public void callback(String msgErro, Serializable resposta) {
										finish();
									}
								});
							}
						}						
					}
				});
			}
		});
		rotaThread.start();
	}

	private void desenharRota(RotasObj rotasObj){
		List<LatLng> rota = rotasObj.getRotaMinima();

		if (rota != null){
			// The array holds the driver position, every route point and the destination. Example:
			// a 3-point route gives 5 entries [driver, r0, r1, r2, dest]; the loop fills indices 1
			// and 2, and the lines below fill 3 and 4.
			LatLng[] points = new LatLng[rota.size() + 2];
			points[0] = gpsUsuario.getLatLng();
			for (int z = 0; z<rota.size()-1; z++){
				LatLng src= rota.get(z);
				LatLng dest= rota.get(z+1);
				// Each consecutive pair becomes its own blue, 5-wide geodesic polyline.
				getGoogleMapController()
				.addPolyline(new PolylineOptions().add(src,dest).width(5).color(Color.BLUE).geodesic(true));
				points[z+1] = src;
			}
			points[points.length-2] = rota.get(rota.size()-1);		
			// LatLng takes latitude first, unlike GPSDataObj.
			points[points.length-1] = new LatLng(solObj.getEndereco().getLat(), solObj.getEndereco().getLng());

			zoomSpan(0, points);
		}
	}

	/**
	 * On failure it retries with a growing delay: 0, then 300, 330, 363 and 399 ms. The next delay
	 * is 438, which is over 400, so nothing is posted and gpsCenter keeps its old value.
	 */
	protected void zoomSpan(final long delay, final LatLng[] points) {
		if (delay <= 400)
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						gpsCenter = GPSDataObj.zoomSpan(points, getGoogleMapController(), false);
					}
					catch (Exception e) {
						int i = (delay == 0 ? 300 : (int)(((double)delay) * 1.1));
						zoomSpan(i, points);
					}
				}
			}, delay);		
	}

	/**
	 * Unlike zoomSpan, this retries every 300 ms with no limit until preencherMapa succeeds.
	 */
	private void esperarMapa(long delay){
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					preencherMapa();
				}
				catch (Exception e) {					
					esperarMapa(300);
				}
			}
		}, delay);
	}
}
