/*
 * Handles each location update that LocationGooglePlayRetriever's PendingIntent delivers. It adds
 * the position as a fix for getBestFix and asks the polling service to send the position
 * immediately when the driver is outside the saved area. At the end of each intent, it stops
 * location updates if the driver is no longer logged in.
 */
package br.com.lorravio.taxi.taximachine.util.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import br.com.lorravio.taxi.taximachine.gps.GPSDataObj;
import br.com.lorravio.taxi.taximachine.obj.GCM.MessageController;
import br.com.lorravio.taxi.taximachine.obj.GCM.PollingService;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.lorravio.taxi.taximachine.util.Util;

import com.google.android.gms.location.LocationResult;

public class LocationService extends IntentService {
	
	public LocationService() {
		super("TXM Location");
	}


	/**
	 * The name argument is not passed on; both constructors use the same worker name.
	 */
	public LocationService(String name) {
		super("TXM Location");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		GPSDataObj gpsData;
		Location mCurrentLocation = null;
		
		// Extract the location from the intent
		if (LocationResult.hasResult(intent)){
			LocationResult lr = LocationResult.extractResult(intent);
			if (lr != null) {
				mCurrentLocation = lr.getLastLocation();
			} 
		}
		
		if (mCurrentLocation == null){
			mCurrentLocation = (Location) intent.getParcelableExtra("com.google.android.location.LOCATION");
		}
		
		// If this is the first use in the process, this call builds the singleton from this
		// service's application context.
		LocationGooglePlayRetriever loc = LocationGooglePlayRetriever.getInstance(this);
			
		if (mCurrentLocation != null) {
			// Called only for its side effect of broadcasting a GPS-provider change; the result is
			// not used.
			loc.isGPSEnabled(this);
			
			gpsData = new GPSDataObj(mCurrentLocation.getLongitude(), mCurrentLocation.getLatitude());
			gpsData.setAcuracia(mCurrentLocation.getAccuracy());
			gpsData.setQuando(mCurrentLocation.getTime());
			gpsData.setVelocidade(mCurrentLocation.hasSpeed() ? mCurrentLocation.getSpeed() : 0);
			
			loc.addFix(gpsData);   
					
			UltimaPosicaoSetupObj up = UltimaPosicaoSetupObj.carregar(getBaseContext());
			double[] []area = up.getAreaAtual();
			// Without a saved area, no area check or immediate send happens.
			if (area != null) {
				// The point is given as latitude then longitude, the reverse of the GPSDataObj
				// constructor order.
				boolean taxistaNaArea = Util.taxistaNaArea(area, new double[]{mCurrentLocation.getLatitude(),mCurrentLocation.getLongitude()});				
				if (!taxistaNaArea) {
					PollingService pollingServ = MessageController.getInstance(this).getPollingService();
					if (pollingServ != null) {
						try {
							// A failed immediate send is ignored, so the logout check below still
							// runs.
							pollingServ.callServicePosicaoNow();
						} catch (Exception e) {
							// nada
						}		
					}
				}
			}	
			
			
			
		} 
		
		Util.dlog(mCurrentLocation == null ? "GEO LOC NULL!" : 
			  mCurrentLocation.getTime()+" "+mCurrentLocation.getLatitude()+"/"+mCurrentLocation.getLongitude()+"/"+mCurrentLocation.getAccuracy());
		
		TaxiSetupObj taxiObj = TaxiSetupObj.carregar(this);
		// After logout, updates are removed and the client disconnected, so no further intents
		// reach this service.
		if (!taxiObj.getLogado()){
			loc.stopRetrieval();
		}
		
		this.stopSelf();
		
	}
}
