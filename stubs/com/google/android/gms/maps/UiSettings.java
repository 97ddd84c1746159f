// Stand-in for the Google Play services class UiSettings.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    /**
     * Every setter here does nothing, unlike the real map controls.
     */
    public void setCompassEnabled(boolean enabled) { }
    public void setZoomControlsEnabled(boolean enabled) { }
    public void setZoomGesturesEnabled(boolean enabled) { }
    public void setTiltGesturesEnabled(boolean enabled) { }
    public void setScrollGesturesEnabled(boolean enabled) { }
    public void setRotateGesturesEnabled(boolean enabled) { }
    public void setMyLocationButtonEnabled(boolean enabled) { }
}
