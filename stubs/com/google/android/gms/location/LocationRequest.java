// Stand-in for the Google Play services class LocationRequest.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long fastestInterval = 600000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Priority and interval are ignored here; only fastestInterval is stored.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }
    public long getFastestInterval() { return fastestInterval; }
}
