// Stand-in for the Google Play services class FusedLocationProviderApi (backed by android.location.LocationManager).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    public static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

    private final Map<PendingIntent, LocationListener> listeners = new HashMap<PendingIntent, LocationListener>();

    FusedLocationProviderApi() {
    }

    /**
     * Returns the newest last-known fix by time from the GPS and network providers, or null if
     * neither has one, rather than a fused estimate.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = getLocationManager(client);
        Location last = null;
        for (String provider : getProviders(lm)) {
            Location location = lm.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    public synchronized void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final PendingIntent callbackIntent) {
        removeLocationUpdates(client, callbackIntent);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                ArrayList<Location> locations = new ArrayList<Location>();
                locations.add(location);
                Intent fix = new Intent();
                fix.putParcelableArrayListExtra(LocationResult.EXTRA_LOCATION_RESULT, locations);
                fix.putExtra(KEY_LOCATION_CHANGED, location);
                try {
                    callbackIntent.send(client.getContext(), 0, fix);
                } catch (PendingIntent.CanceledException e) {
                    removeLocationUpdates(client, callbackIntent);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        LocationManager lm = getLocationManager(client);
        for (String provider : getProviders(lm)) {
            // Only the fastest interval is used here, as the minimum time for each of GPS and
            // network with no distance limit; priority and the regular interval have no effect,
            // unlike the fused provider.
            lm.requestLocationUpdates(provider, request.getFastestInterval(), 0f, listener, Looper.getMainLooper());
        }
        listeners.put(callbackIntent, listener);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        LocationListener listener = listeners.remove(callbackIntent);
        if (listener != null) {
            getLocationManager(client).removeUpdates(listener);
        }
    }

    private static LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static List<String> getProviders(LocationManager lm) {
        List<String> providers = new ArrayList<String>();
        List<String> all = lm.getAllProviders();
        if (all.contains(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (all.contains(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }
}
