/*
 * Holds one location reading, with coordinates, acuracia, velocidade, quando and a counter of
 * readings, and gives it as a Maps LatLng, as six-decimal strings or as integer E6 values. Two
 * objects are equal only by their truncated E6 coordinates. A static helper fits a GoogleMap
 * camera around a set of points and returns the centre of their bounding box.
 */
package br.com.lorravio.taxi.taximachine.gps;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.Serializable;

public class GPSDataObj implements Serializable {
    private static final long serialVersionUID = -7312224246456876106L;
    private double longitude;
    private double latitude;
    private float acuracia;
    private int leiturasEfetuadas;
    private long quando;
    private float velocidade;

    // Dois pontos sao iguais quando coincidem na precisao E6
    @Override
    public boolean equals(Object o) {
        if (o instanceof GPSDataObj) {
            GPSDataObj novo = (GPSDataObj) o;
            // The E6 values are truncated, so points that differ only after the sixth decimal are
            // equal: latitudes 1.0000001 and 1.0000009 both give 1000000.
            return (novo.getLatitudeE6() == this.getLatitudeE6()) && (novo.getLongitudeE6() == this.getLongitudeE6());
        }
        else {
            return false;
        }
    }

    public GPSDataObj() {
    }

    /**
     * Arguments come longitude first, which is the reverse of the LatLng order used in getLatLng.
     */
    public GPSDataObj(double longitude, double latitude) {
        super();
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public LatLng getLatLng() {
        // LatLng takes latitude first, so the stored pair is swapped into that order here.
        return new LatLng(this.latitude, this.longitude);
    }

    public String getLongitudeString() {
        // Rounds to six decimals before printing: -46.63330849 gives -46633308.49, which rounds to
        // -46633308 and prints as -46.633308.
        return String.valueOf((double) (Math.round(this.longitude * 1E6)) / 1E6);
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLongitudeE6() {
        // The int cast truncates toward zero instead of rounding: -23.5505199 gives -23550519
        // here, while getLatitudeString would print -23.55052 for the same value.
        return (int) (this.longitude * 1E6);
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLatitudeString() {
        return String.valueOf((double) (Math.round(this.latitude * 1E6)) / 1E6);
    }

    public int getLatitudeE6() {
        return (int) (this.latitude * 1E6);
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public float getAcuracia() {
        return acuracia;
    }

    public void setAcuracia(float acuracia) {
        this.acuracia = acuracia;
    }

    public int getLeiturasEfetuadas() {
        return leiturasEfetuadas;
    }

    public void setLeiturasEfetuadas(int leiturasEfetuadas) {
        this.leiturasEfetuadas = leiturasEfetuadas;
    }

    /**
     * Adds one to the reading counter without any reset; setLeiturasEfetuadas is the only way to
     * change it otherwise.
     */
    public void addLeiturasEfetuadas() {
        this.leiturasEfetuadas++;
    }

    public long getQuando() {
        return quando;
    }

    public void setQuando(long quando) {
        this.quando = quando;
    }

    /**
     * Zoom para todos os pinos.
     * 
     * @param points
     * @param mapController
     * @throws Exception
     */
    public static LatLng zoomSpan(LatLng[] points, GoogleMap mapController) throws Exception {

        // Same as the three-argument form with animation switched on.
        return zoomSpan(points, mapController, true);
    }

    /**
     * Zoom para todos os pinos.
     * 
     * @param points
     * @param mapController
     * @param animate
     *            se true utiliza animacao para mover a camera
     * @throws Exception
     */
    public static LatLng zoomSpan(LatLng[] points, GoogleMap mapController, boolean animate) throws Exception {

        LatLng retorno = null;

        // Caso o array não tenha coordenadas
        if (points == null || points.length == 0) {
            // Null or empty input returns null and leaves the camera where it is, so an empty
            // bounds is never built, which LatLngBounds.Builder rejects.
            return retorno;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (LatLng p : points) {
            builder.include(p);
        }
        if (animate) {
            // The second argument to newLatLngBounds is padding in pixels, so every point stays at
            // least 40 pixels inside the map edges.
            mapController.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 40));
        }
        else {
            mapController.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 40));
        }

        // Builds the bounds again from the same points; with a single point the returned centre is
        // that point.
        retorno = builder.build().getCenter();
        return retorno;
    }

    public float getVelocidade() {
        return velocidade;
    }

    public void setVelocidade(float velocidade) {
        this.velocidade = velocidade;
    }

    @Override
    public String toString() {
        return "Lat: " + latitude + " - Lng: " + longitude + " - Acuracia: " + acuracia + " - Vel.: " + velocidade;
    }
}
