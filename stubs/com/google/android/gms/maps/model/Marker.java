// Stand-in for the Google Play services class Marker.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final String title;
    private final String snippet;
    private boolean infoWindowShown;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.getPosition();
        icon = options.getIcon();
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public LatLng getPosition() { return position; }
    public BitmapDescriptor getIcon() { return icon; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }

    public boolean isVisible() {
        // Reports presence in the map's list, not a visibility flag as in the real class.
        return map.getMarkers().contains(this);
    }

    public void remove() {
        map.getMarkers().remove(this);
    }

    public void showInfoWindow() {
        if (!isVisible()) {
            return;
        }
        View view = null;
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (adapter != null) {
            view = adapter.getInfoWindow(this);
            if (view == null) {
                view = adapter.getInfoContents(this);
            }
        }
        for (Marker m : map.getMarkers()) {
            m.infoWindowShown = false;
        }
        infoWindowShown = view != null || title != null;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown && isVisible();
    }
}
