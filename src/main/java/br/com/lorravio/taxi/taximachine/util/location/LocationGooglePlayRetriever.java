/*
 * Keeps one process-wide Google Play location client that routes high-accuracy updates, every few
 * seconds, to LocationService through a PendingIntent. LocationService pushes each fix into
 * addFix; getBestFix picks the most accurate fix from the last thirty seconds, saves it via
 * UltimaPosicaoSetupObj and empties the list. startRetrieval connects, or reconnects when a forced
 * reconnection is pending; onConnected saves the last known location and requests updates;
 * stopRetrieval removes them and disconnects. The getEndereco methods geocode addresses over HTTP
 * in an AsyncTask with up to three tries, then report to an ICallbackAddress.
 */
package br.com.lorravio.taxi.taximachine.util.location;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.gps.GPSDataObj;
import br.com.lorravio.taxi.taximachine.mapa.ICallbackAddress;
import br.com.lorravio.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.lorravio.taxi.taximachine.obj.telas.EnderecoObj;
import br.com.lorravio.taxi.taximachine.util.Util;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

// Singleton
public class LocationGooglePlayRetriever implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public static final String FIRST_FIX = "br.com.lorravio.taxi.taximachine.util.location.FIRSTFIX";
	/**
	 * Upper bounds used by isQualityOK. 33 m/s is about 119 km/h (33 × 3.6 = 118.8).
	 */
	private static final float C_33_METROS_POR_SEGUNDO = 33.0f;
	private static final float C_150_METROS = 150.0f;
	/**
	 * Last GPS-provider state seen by isGPSEnabled. It starts false, so the first check made while
	 * GPS is on counts as a change and broadcasts.
	 */
	private static boolean isGPSEnabled = false;
	private static LocationGooglePlayRetriever instance = null;
	/**
	 * Both intervals are in milliseconds and feed createLocationRequest.
	 */
	private static long FATEST_UPDATE_INTERVAL = 3000; // 3 segundos
	private static long UPDATE_INTERVAL = 5000; // 5 segundos
	/**
	 * Serves both as the freshness window in getBestFix and as the minimum gap between forced
	 * reconnections.
	 */
	private static long TRINTA_SEGUNDOS = 30000;
	private GoogleApiClient mGoogleApiClient;
	private PendingIntent mPendingIntent;
	private Intent mIntentService;
	/**
	 * Last known location saved in onConnected. getEndereco(ctx, callback) and
	 * checkGeoLocalization depend on it.
	 */
	private GPSDataObj gpsDataObj = null;
	/**
	 * Fixes gathered since the last getBestFix call; it is touched only from synchronized methods.
	 */
	private ArrayList<GPSDataObj> listFixes = null;
	private Context context = null;
	private long lastReconnection = 0;
	/**
	 * One-shot request flag: getForceReconnection reads it and clears it, and onConnected also
	 * clears it.
	 */
	private boolean forceReconnection = false;
		
	/**
	 * Only the application context is kept, so the long-lived singleton does not hold on to the
	 * caller's component.
	 */
	private LocationGooglePlayRetriever(Context ctx) {	    	    
		context = ctx.getApplicationContext();
		buildGoogleApiClient();
	} 
			
	/**
	 * The first call builds the instance and the client; later calls ignore ctx.
	 */
	public static LocationGooglePlayRetriever getInstance(Context ctx){
		if (instance == null ){
			instance = new LocationGooglePlayRetriever(ctx);
		}
		return instance;
	}	
				
	
	// --------------------------------------------------------------------------------------

	private static JSONObject searchLocationJson(final double lat, final double lng, int maxResult) throws Exception {

		// Reverse-geocode URL. Locale.ENGLISH makes %f use a dot separator, so -23.5 becomes
		// -23.500000. It needs instance to exist already, because it reads instance.context.
		JSONObject jsonObj = ParserJson
									.getJSONfromURL(String
											.format(java.util.Locale.ENGLISH,
													Util.getURLMapas(instance.context) + "maps/api/geocode/json?latlng=%1$f,%2$f&sensor=true&language="
													+ Util.getBrasilLocale(),
													lat, lng));
		return jsonObj;
	}

	// ---------------------------------------------------------------------------------------

	private static JSONObject searchLocationJson(final String address, int maxResult)
			throws Exception {

		// Forward-geocode URL. The address text is URL-encoded as UTF-8 before it is inserted at
		// %s.
		JSONObject jsonObj = ParserJson
									.getJSONfromURL(String
											.format(java.util.Locale.ENGLISH,
													Util.getURLMapas(instance.context) + "maps/api/geocode/json?address=%1$s&sensor=true&language="
													+ Util.getBrasilLocale(),
													URLEncoder.encode(address, "UTF-8")));
		return jsonObj;
	}

	// --------------------------------------------------------------------------------------

	public synchronized void addFix(GPSDataObj gpsData) {
		if (listFixes == null) {
			listFixes = new ArrayList<GPSDataObj>();
		}
		listFixes.add(gpsData);
	}

	// --------------------------------------------------------------------------------------

	private synchronized void clearFixes() {
		if (listFixes != null) {
			listFixes.clear();
		} else {
			listFixes = new ArrayList<GPSDataObj>();
		}
	}

	// --------------------------------------------------------------------------------------

	public synchronized GPSDataObj getBestFix() {
		// Keeps the fix with the smallest accuracy radius among those no older than thirty
		// seconds, and <= lets a later tie win. Example: 20 m at now-10s, 8 m at now-40s, 12 m at
		// now-5s gives 12 m, because the 8 m fix is too old.
		GPSDataObj bestFix = null;
		if (listFixes != null) {
			long trintaSegundosAtras = System.currentTimeMillis() - TRINTA_SEGUNDOS; 
			for (GPSDataObj data : listFixes) {
				if (data.getQuando() >= trintaSegundosAtras && 
						(bestFix == null || data.getAcuracia() <= bestFix.getAcuracia())) {
					bestFix = data;
				}
			}						
			
			// se encontrou, salva como última localização
			if (bestFix != null) {
				UltimaPosicaoSetupObj objSetup = UltimaPosicaoSetupObj.carregar(context);
				objSetup.salvarLocalizacao(context, bestFix);
			}
		}
		// The list is cleared even when nothing qualified, so each call judges only fixes added
		// since the previous call.
		clearFixes();
		return bestFix;
	}
	
	// --------------------------------------------------------------------------------------

	private void createGpsDisabledAlert(Context contexto) {
		AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
		builder.setMessage(R.string.gps_desligado).setTitle(R.string.aviso)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setNegativeButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	// --------------------------------------------------------------------------------------

	public boolean checkGPSActive(boolean showUser, Context context) {
		// Returns false only when both the GPS and network providers are off. With showUser set,
		// it also shows the non-cancelable warning dialog.
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean success = true;
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			if (showUser) {
				createGpsDisabledAlert(context);
			}
			success = false;
		}
		return success;

	}

	// --------------------------------------------------------------------------------------

	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(context)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(LocationServices.API)
        .build();
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Obtem o ultimo local recebido pelo GPS
	 */
	public GPSDataObj getCurrentGPSData(){
		// restaura o último GPS
		UltimaPosicaoSetupObj objSetup = UltimaPosicaoSetupObj.carregarForceSharedPrefs(context);
		// Starts from the position saved in shared preferences, so a value is returned even when
		// the client is unusable.
		GPSDataObj dataObj = new GPSDataObj();
		dataObj.setLatitude(objSetup.getLat());
		dataObj.setLongitude(objSetup.getLng());
		dataObj.setAcuracia(objSetup.getAcuracia());				
		dataObj.setQuando(objSetup.getMomento());
		dataObj.setVelocidade(objSetup.getVelocidade());
		
		
		Location lastLoc = null;
		if (mGoogleApiClient != null){
			try {
			// Any exception here, such as calling while the client is not connected, leaves the
			// saved position in place.
			lastLoc = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			} catch (Exception e){
				// se falhar, fica com a última posição salva
			}
		}
		// The fused location replaces the saved one only if it is strictly newer, and saveLocation
		// persists it as well.
		if (lastLoc != null && lastLoc.getTime() > dataObj.getQuando()){
			dataObj = saveLocation(lastLoc);
		}
		return dataObj;
	}
	
	// --------------------------------------------------------------------------------------

	public boolean isGoogleAPIConnected(){
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()){
			return true;
		}
		return false;
	}
	
	// --------------------------------------------------------------------------------------
	
	private synchronized boolean getForceReconnection() {
		// Read-and-clear, so one forceReconnection request causes at most one reconnect.
		boolean aux = forceReconnection;
		forceReconnection = false;
		return aux;
	}
	
	// --------------------------------------------------------------------------------------
	
	public synchronized void forceReconnection() {
		Util.dlog("--------- FORCE RECONNECTION");
		// Sets the flag only if more than thirty seconds have passed since the last forced
		// reconnect. With the last one at t=0, a call at t=20s yields false and a call at t=45s
		// yields true.
		forceReconnection = System.currentTimeMillis() - lastReconnection > TRINTA_SEGUNDOS;
	}
	
	// --------------------------------------------------------------------------------------
	
	public void startRetrieval() {
		// Consumes any pending force flag before connecting, so startRetrieval must be called to
		// act on forceReconnection.
		connect(getForceReconnection());
	}
	
	// --------------------------------------------------------------------------------------
	
	public void stopRetrieval() {
		// Runs only while connected. Updates are unregistered before disconnecting, because
		// removal needs a connected client.
		if (isGoogleAPIConnected()){
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mPendingIntent);
			mGoogleApiClient.disconnect();
		}
	}
	
	// --------------------------------------------------------------------------------------
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult){
		// Only network and internal errors trigger a plain connect attempt; any other failure code
		// is left as is.
		int error = connectionResult.getErrorCode();
		// Tenta reconectar em caso de erro de rede ou erro interno
		if (error == ConnectionResult.NETWORK_ERROR || error == ConnectionResult.INTERNAL_ERROR) {
			connect(false);
		}
	}
	
	// ------------------------------------------------------------------------------------

	private void connect(boolean forceAttempt) {
		
		if (mGoogleApiClient == null) {
			buildGoogleApiClient();
		}

		// A forced attempt records its time, which forceReconnection compares against, and
		// reconnects even if already connected. Otherwise connect is called only when the client
		// is not connected.
		if (forceAttempt) {
			lastReconnection = System.currentTimeMillis();
			mGoogleApiClient.reconnect();
		} else {
			if (!mGoogleApiClient.isConnected()) {
				// API isn't connected yet
				mGoogleApiClient.connect();
			} 
		}

	}
	
	// --------------------------------------------------------------------------------------

	@Override
	public void onConnected(Bundle connectionHint) {
		forceReconnection = false;
		Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		if (mLastLocation != null){		
			gpsDataObj = saveLocation(mLastLocation);
		}
		// Registers the update PendingIntent on each successful connection, so reconnecting
		// restores the updates.
		setupLocationUpdates(false);
	}

	// --------------------------------------------------------------------------------------
	
	/**
	 * Salva o objeto GPSDataObj com base nas informações passadas na Location
	 * @param mLastLocation - Location que informa GPS
	 * @return
	 */
	private GPSDataObj saveLocation(Location mLastLocation) {
		// This GPSDataObj constructor takes longitude first, then latitude.
		GPSDataObj gpsDataObj = new GPSDataObj(mLastLocation.getLongitude(), mLastLocation.getLatitude());
		gpsDataObj.setAcuracia(mLastLocation.getAccuracy());
		gpsDataObj.setQuando(mLastLocation.getTime());
		// When the Location carries no speed, the value is stored as 0.
		gpsDataObj.setVelocidade(mLastLocation.hasSpeed() ? mLastLocation.getSpeed() : 0);
		
		// salva os dados no objeto de SharedPref
		UltimaPosicaoSetupObj objSetup = UltimaPosicaoSetupObj.carregar(context);
		objSetup.salvarLocalizacao(context, gpsDataObj);
		return gpsDataObj;
	}
	
	// --------------------------------------------------------------------------------------
	
	public void setupLocationUpdates(boolean firstFix) {
		LocationRequest locReq = createLocationRequest(firstFix);
		
		// Removes any earlier registration before requesting again. Request code 11 with
		// FLAG_UPDATE_CURRENT points at the same PendingIntent each time, so LocationService stays
		// the single receiver.
		if (mPendingIntent != null){
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mPendingIntent);
		}
		mIntentService = new Intent(context,LocationService.class);
		mPendingIntent = PendingIntent.getService(context, 11, mIntentService, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Util.dlog("--------- CONNECTED");
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locReq, mPendingIntent);       
	}
	
	// --------------------------------------------------------------------------------------
	
	public boolean isQualityOK(GPSDataObj gpsDataObj) {
		// Both limits are strict. Accuracy 40 m at 10 m/s passes, while accuracy 150 m or a speed
		// of 35 m/s fails.
		return gpsDataObj.getAcuracia() < C_150_METROS && gpsDataObj.getVelocidade() < C_33_METROS_POR_SEGUNDO;
	}
	
	// --------------------------------------------------------------------------------------
	
	/**
	 * Cria a requisição de localizações de alta precisão
	 * @param firstFix não utilizado
	 * @return
	 */
	public LocationRequest createLocationRequest(boolean firstFix) {
		LocationRequest mLocationRequest = LocationRequest.create();
		// Asks for high accuracy about every 5 s and accepts updates as often as every 3 s; the
		// firstFix argument does not change the request.
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest
				.setInterval(UPDATE_INTERVAL)
				.setFastestInterval(FATEST_UPDATE_INTERVAL);
		
		return mLocationRequest;
	}

	// --------------------------------------------------------------------------------------

	@Override
	public void onConnectionSuspended(int cause) {
	}

	// ------------------------------------------------------------------------------------------------------

	public void getEndereco(Context ctx, double lat, double lng,
			ICallbackAddress callback) {
		if (callback != null) {
			// Longitude comes first in this constructor.
			GPSDataObj g = new GPSDataObj(lng, lat);
			EnderecoAsyncTask getAddress = new EnderecoAsyncTask();
			// The argument order, Context then GPSDataObj or String then callback, must match the
			// params indexes read in doInBackground.
			getAddress.execute(ctx, g, callback);
		}
	}

	// ------------------------------------------------------------------------------------------------------

	/**
	 * 
	 * Executa asincronamente a partir de uma string.
	 * 
	 * @param callback
	 *            contém os campos lat e long atualizados
	 * 
	 * 
	 */
	public void getEndereco(Context ctx, String endereco,
			ICallbackAddress callback) {
		if (callback != null) {
			EnderecoAsyncTask getAddress = new EnderecoAsyncTask();
			getAddress.execute(ctx, endereco, callback);
		}
	}

	// -------------------------------------------------------------------------------

	public void getEndereco(Context ctx, ICallbackAddress callback) {
		if (callback != null) {
			// With no location saved from onConnected, the callback gets null right away on the
			// calling thread and no request is made.
			if (gpsDataObj == null) {
				callback.callback(null);
			} else {
				EnderecoAsyncTask getAddress = new EnderecoAsyncTask();
				getAddress.execute(ctx, gpsDataObj, callback);
			}
		}
	}

	// -------------------------------------------------------------------------------------------

	public boolean checkGeoLocalization() {
		// Coordinates within 0.01 degrees of zero count as not located, so latitude 0.005 fails
		// even when longitude is valid.
		return gpsDataObj != null && Math.abs(gpsDataObj.getLatitude()) > 0.01
				&& Math.abs(gpsDataObj.getLongitude()) > 0.01;
	}

	// -------------------------------------------------------------------------------------------

	public boolean isGPSEnabled(Context ctx) {
		boolean gpsLigado;
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// Checks only the GPS provider, unlike checkGPSActive, which also accepts the network
		// provider.
		gpsLigado = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// verifica se o GPS está ativo, se mudou broadcasta
		if (isGPSEnabled != gpsLigado){
			isGPSEnabled = gpsLigado;
			sendBroadcastChangeProvider(ctx);
		}
		return gpsLigado;
	}

	// --------------------------------------------------------------------------------
	
	/**
	 * Envia um broadcast de mudaça de GPS
	 */
	private void sendBroadcastChangeProvider(Context ctx) {
		Util.dlog("A enviar broadcast de mudança de provider de localização");
		Intent intent = new Intent(LocationManager.PROVIDERS_CHANGED_ACTION);
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
	}
	
	// -------------------------------------------------------------------------------------------

	/**
	 * Realiza a busca do endereço assincronamente.
	 * 
	 * 
	 */
	private class EnderecoAsyncTask extends AsyncTask<Object, Void, EnderecoObj> {

		/**
		 * Both fields are set in doInBackground, and onPostExecute relies on cb being set there.
		 */
		private Context contexto;
		private ICallbackAddress cb = null;

		@Override
		protected EnderecoObj doInBackground(Object... params) {
			contexto = ((Context) params[0]).getApplicationContext();
			GPSDataObj gps = null;
			String endereco = null;
			// The runtime type of the second argument selects a coordinate lookup (GPSDataObj) or
			// an address lookup (String).
			boolean ehLatlng = (params[1] instanceof GPSDataObj);
			if (ehLatlng) {
				gps = (GPSDataObj) params[1];
			} else {
				endereco = ((String) params[1]);
			}
			cb = (ICallbackAddress) params[2];
			EnderecoObj endr = null;
			boolean ok = false;

			// Three attempts, with a 2 s sleep before the second and third. An exception from the
			// request or the parsing counts as a failed attempt.
			int contador = 3;

			// até 3 tentativas, com 2 segundos entre elas
			while (!ok && contador > 0) {
				try {
					if (contador < 3) {
						Thread.sleep(2000);
					}
					if (ehLatlng) {
						endr = translateJsonAddress(searchLocationJson(gps.getLatitude(), gps.getLongitude(), 1));
						// A coordinate lookup succeeds only when both the city and the street are
						// non-empty; an address lookup succeeds when coordinates come back.
						ok = !Util.ehVazio(endr.getCidade())
								&& !Util.ehVazio(endr.getEndereco());
					} else {
						endr = translateJsonAddress(searchLocationJson(endereco, 1));
						ok = endr.getLatLng() != null;
					}
				} catch (Exception e) {
				}
				contador--;
			}
			if (!ok) {
				// After three failures, the result is the shared EnderecoObj instance. It is wiped
				// unless it is marked as finishing; in that case the mark is cleared and, for
				// coordinate lookups, the address is set to the error text holding the
				// coordinates.
				endr = EnderecoObj.getInstance();
				if (!endr.isFinishing()) {
					// se não está finalizando limpa o Obj, controle para finalizar corrida
					endr.apagar();
				} else {
					endr.setFinishing(false);
					if (gps != null) {
						String aux = contexto.getResources().getString(
								R.string.tripaddressfinshingerror);
						endr.setEndereco(String.format(aux,
								gps.getLatitudeString(),
								gps.getLongitudeString()));
					}
				}
			}
			return endr;
		}

		private EnderecoObj translateJsonAddress(JSONObject fromLocation) {
			// Loads the geocode JSON into the shared EnderecoObj instance rather than a new
			// object.
			EnderecoObj e = EnderecoObj.getInstance();
			return e.carregarJsonFromGeocode(fromLocation);

		}

		@Override
		protected void onPostExecute(EnderecoObj result) {
			// Runs on the main thread with whatever doInBackground returned.
			cb.callback(result);
		}
	}

	// --------------------------------------------------------------------------------------

	private static class ParserJson {
		/**
		 * Returns null when the request, the body read or the JSON parse fails. The connection
		 * manager is shut down in every case.
		 */
		public static JSONObject getJSONfromURL(String urlAddress) {
			JSONObject jsonObject = null;
			String resultado = "";
			HttpClient client = new DefaultHttpClient();
			try {
				URL url = new URL(urlAddress);
				// a query ja vem codificada (URLEncoder): toURI() nao a codifica de novo
				URI uri = url.toURI();

				HttpGet httpGet = new HttpGet(uri);

				HttpResponse response = client.execute(httpGet);

				HttpEntity entity = response.getEntity();

				resultado = EntityUtils.toString(entity, "UTF-8");
				jsonObject = new JSONObject();
				jsonObject = new JSONObject(resultado);

			} catch (Exception e) {
				Util.dlog("Error in http connection " + e.toString());
			} finally {
				client.getConnectionManager().shutdown();
			}
			return jsonObject;
		}
	}

}
