/*
 * Abstract activity that adds a Google map and location polling on top of the footer controller.
 * On resume it unlocks the phone and sets up the map when the driver settings enable it and the
 * app key is not the lite one; otherwise it hides the map and shows a disabled notice. Once the
 * map is ready, inicializarMapa sets its gestures and, with GPS on, starts geoLocRunnable. That
 * runnable re-reads the stored last position every 10 s, or every 2 s while the position is
 * invalid. The class also picks the navigation screen for a solicitation and fetches route
 * distances on a worker thread, showing them through the handler.
 */
package br.com.lorravio.taxi.taximachine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lorravio.taxi.taximachine.gps.GPSDataObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.servico.rota.BuscarRotaRunnable;
import br.com.lorravio.taxi.taximachine.servico.rota.RotasObj;
import br.com.lorravio.taxi.taximachine.taxista.AcompanhamentoTaxistaActivity;
import br.com.lorravio.taxi.taximachine.taxista.DetalhesCorridaActivity;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;
import br.com.lorravio.taxi.taximachine.util.Util;
import br.com.lorravio.taxi.taximachine.util.location.LocationGooglePlayRetriever;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;

import java.io.Serializable;

public abstract class MapControllerActivity extends FooterControllerActivity {

	public static final long REPEAT_WAIT_LOCATION = 25000;
	private SupportMapFragment mapViewFragment;
	protected ProgressBar progressBar;
	protected TextView txtDistancia;

	private GoogleMap mapController;

	/**
	 * Last position read by the polling loop; a new reading is compared against it to detect
	 * movement.
	 */
	protected GPSDataObj gpsDataObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	/**
	 * A changed, valid position triggers refreshLocalizacao and a retry in 10 s; an invalid one
	 * shows a toast and retries in 2 s; an unchanged one just retries in 10 s.
	 */
	protected void getGeoLocalizacao() {
		boolean done = false;

		UltimaPosicaoSetupObj o = UltimaPosicaoSetupObj
				.carregarForceSharedPrefs(MapControllerActivity.this);
		GPSDataObj auxGPS = new GPSDataObj(o.getLng(), o.getLat());


		if (auxGPS == null || !auxGPS.equals(gpsDataObj)) {
			gpsDataObj = auxGPS;
			if (isGeoLocValid(gpsDataObj)) {
				refreshLocalizacao();
			} else {
				try {
					Toast t = Toast.makeText(this, R.string.localizando,
							Toast.LENGTH_SHORT);
					t.show();
				} catch (Exception e) {

				}

				done = true;

				// Removing before posting keeps at most one pending run of the runnable.
				handler.removeCallbacks(geoLocRunnable);
				handler.postDelayed(geoLocRunnable, 2000);
			}
		}

		if (!done) {
			handler.removeCallbacks(geoLocRunnable);
			handler.postDelayed(geoLocRunnable, 10000);
		}
	}

	protected boolean isGeoLocValid(GPSDataObj gps) {
		// A position is invalid when it is null or when Util.invalidPosition rejects its
		// coordinates.
		return (gps == null || Util.invalidPosition(gps.getLongitude(),
				gps.getLatitude())) ? false : true;
	}

	private Runnable geoLocRunnable = new Runnable() {
		@Override
		public void run() {
			getGeoLocalizacao();
		}
	};

	protected void inicializarMapa() {

		UiSettings ui = mapController.getUiSettings();
		ui.setCompassEnabled(false);
		ui.setZoomControlsEnabled(false);
		ui.setZoomGesturesEnabled(true);
		ui.setTiltGesturesEnabled(false);
		ui.setScrollGesturesEnabled(true);
		ui.setRotateGesturesEnabled(true);
		ui.setMyLocationButtonEnabled(false);


		// With GPS off, only the alert is shown and polling does not start.
		if (!LocationGooglePlayRetriever.getInstance(this).checkGPSActive(
				false, this))
			createGpsDisabledAlert();
		else {
			handler.removeCallbacks(geoLocRunnable);
			handler.postDelayed(geoLocRunnable, 2000);
		}

	}

	protected void refreshLocalizacao() {

	}

	protected void createGpsDisabledAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.gps_desligado)
				.setTitle(R.string.aviso)
				.setCancelable(true)
				.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setNegativeButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// Closing the alert also finishes this activity.
						MapControllerActivity.this.finish();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}


	@Override
	public void onResume() {
		super.onResume();

		if (!loggedOut) {

			ManagerUtil.unlockPhone(getWindow());

			setUpMapIfNeeded();
		}
	}

	public void onPause() {
		super.onPause();


		// Stops polling while paused; onResume restarts it through setUpMapIfNeeded and
		// inicializarMapa.
		handler.removeCallbacks(geoLocRunnable);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mc = null;
	}

	protected void setUpMapIfNeeded() {

		boolean mapEnabled = isMapEnabled();

		// With the map disabled, the fragment is hidden and the notice shown only on the first
		// pass, while mapViewFragment is still null.
		if (!mapEnabled) {
			if (mapViewFragment == null) {
				mapViewFragment = ((SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.map));
				if (mapViewFragment != null) {
					mapViewFragment.getView().setVisibility(View.INVISIBLE);
					findViewById(R.id.txtMapaDesabilitado).setVisibility(
							View.VISIBLE);
				}
				this.mapController = null;
			}
			return;
		}

		// On the first pass the map is requested asynchronously and initialised in the callback;
		// later resumes reuse the controller directly.
		if (mapController == null) {

			mapViewFragment = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map));
			if (mapViewFragment != null) {

				mapViewFragment.getMapAsync(new OnMapReadyCallback() {

					@Override
					public void onMapReady(GoogleMap googleMap) {
						mapController = googleMap;
						inicializarMapa();
					}
				});

			}
		} else
			inicializarMapa();

	}

	protected boolean isMapEnabled() {

		ConfiguracaoTaxistaSetupObj c = ConfiguracaoTaxistaSetupObj
				.carregar(this);

		// Both conditions are needed: the setting is on, and the app key differs, ignoring case,
		// from the lite key.
		return c.isExibir_mapa()
				&& !Util.getAppKey(getBaseContext()).equalsIgnoreCase(
						getString(R.string.app_key_lite));
	}

	protected GoogleMap getGoogleMapController() {
		return mapController;
	}




	protected void acompanharSolicitacao() {

		Intent it = null;

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// Stored values: "1" for Waze, "2" for Maps, "0" when neither app is installed.
		String currentMap = sp.getString("pref_default_map_route", null);

		// A saved choice whose app is no longer installed is discarded so it can be chosen again
		// below.
		if ("2".equals(currentMap)) {
			if (!Util.isMapsInstalled(this)) {
				currentMap = null;
			}
		} else if ("1".equals(currentMap)) {
			if (!Util.isWazeInstalled(this)) {
				currentMap = null;
			}
		}
		// Fallback order is Waze, then Maps, then "0", and the result is saved.
		if (currentMap == null) {
			SharedPreferences.Editor editor = sp.edit();
			if (Util.isWazeInstalled(this)) {
				editor.putString("pref_default_map_route", "1");
				currentMap = "1";
			} else if (Util.isMapsInstalled(this)) {
				editor.putString("pref_default_map_route", "2");
				currentMap = "2";
			} else {
				editor.putString("pref_default_map_route", "0");
				currentMap = "0";
			}
			editor.commit();
		}

		// Both "1" and "2" open DetalhesCorridaActivity; "0" or any other stored value opens
		// AcompanhamentoTaxistaActivity with EXTRA_INITIAL_INTENTS set to true.
		if (currentMap.equals("2")) {
			it = new Intent(this, DetalhesCorridaActivity.class);
		} else if (currentMap.equals("1")) {
			it = new Intent(this, DetalhesCorridaActivity.class);
		}

		if (it == null) {
			it = new Intent(this, AcompanhamentoTaxistaActivity.class);
			it.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					Boolean.TRUE);
		}

		startActivity(it);
	}

	protected void calcularDistancia(Double lat, Double lng) {

		// Skipped when either coordinate is zero. The origin is the stored last position, and the
		// constructor takes longitude first.
		if (lat != 0 && lng != 0) {
			UltimaPosicaoSetupObj u = UltimaPosicaoSetupObj
					.carregarForceSharedPrefs(this);
			GPSDataObj gpsOrigem = new GPSDataObj(u.getLng(), u.getLat());
			GPSDataObj gpsDestino = new GPSDataObj(lng, lat);

			progressBar.setVisibility(View.VISIBLE);
			BuscarRotaRunnable rotaThread = new BuscarRotaRunnable(gpsOrigem,
					gpsDestino, new ICallback() {

						@Override
						public void callback(final String msgErro,
								final Serializable resposta) {
							try {

								// The callback may arrive off the UI thread, so view work is
								// posted to the handler; exceptions are swallowed.
								handler.post(new Runnable() {
									@Override
									public void run() {

										progressBar.setVisibility(View.INVISIBLE);

										// Results are applied only with a response, an empty error
										// message and route code 0.
										if (resposta != null
												&& Util.ehVazio(msgErro)) {
											RotasObj rotas = (RotasObj) resposta;
											if (rotas.getCodErro() == 0) {

												gravarDistanciaTempo(rotas);

												apresentarDistancia(rotas
														.getDistanciaMinima(),
														rotas.getDistanciaMaxima());
											}
										}
									}

									private void gravarDistanciaTempo(
											RotasObj rotas) {
										// Averages are taken from meters, e.g. min 3000 and max
										// 5000 store km as "4.0"; the average of the two durations
										// goes into sec.
										Double mediaDist = (rotas
												.getDistanciaMinima() + rotas
												.getDistanciaMaxima()) / 2.0;
										mediaDist = mediaDist / 1000.0;
										Double mediaTempo = (rotas
												.getDuracaoMaxima() + rotas
												.getDuracaoMinima()) / 2.0;

										SolicitacaoSetupObj solObj = SolicitacaoSetupObj
												.carregar(MapControllerActivity.this);
										solObj.setKm(String.valueOf(mediaDist));
										solObj.setSec(String
												.valueOf(mediaTempo));
										solObj.salvarDistancias(MapControllerActivity.this);
									}
								});
							} catch (Exception exp) {
							}
						}
					});

			new Thread(rotaThread).start();
		}
	}

	protected void apresentarDistancia(double distMin, double distMax) {
		// Binds the progress bar and text view lazily when they were not yet set.
		if (progressBar == null && findViewById(R.id.progressBar) != null) {
			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			progressBar.setVisibility(View.INVISIBLE);
		}
		if (txtDistancia == null
				&& findViewById(R.id.txtPrevisaoDistancia) != null) {
			txtDistancia = (TextView) findViewById(R.id.txtPrevisaoDistancia);
		}

		// A zero minimum distance hides the distance row.
		if (distMin == 0.0) {
			findViewById(R.id.layDistanciaPassageiro).setVisibility(View.GONE);
		} else {
			// Distances arrive in meters and are formatted as kilometres; the unit string depends
			// on whether the value is under 1000 m.
			String distancia_str = Util
					.formatarKilometragem(distMin * 0.001);

			if (distMin < 1000.0)
				distancia_str += getResources().getString(R.string.passageiro_m);
			else
				distancia_str += getResources().getString(
						R.string.passageiro_km);

			// A range is shown only when the maximum exceeds the minimum, e.g. 2500 and 4000 join
			// formatarKilometragem(2.5) and formatarKilometragem(4.0) with " - ".
			if (distMin < distMax) {
				String distanciaMax = Util
						.formatarKilometragem(distMax * 0.001);

				if (distMax < 1000.0)
					distancia_str += " - " + distanciaMax
							+ getResources().getString(R.string.passageiro_m);
				else
					distancia_str += " - " + distanciaMax
							+ getResources().getString(R.string.passageiro_km);
			}
			txtDistancia.setText(distancia_str);

			findViewById(R.id.layDistanciaPassageiro).setVisibility(
					View.VISIBLE);
		}
	}

}
