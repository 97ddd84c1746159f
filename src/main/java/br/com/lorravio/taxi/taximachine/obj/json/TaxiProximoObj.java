/*
 * Pairs a nearby-taxi query with a response array of taxis. The query is a user id, a latitude and
 * a longitude, all transient. Each taxi entry has an id, coordinates and a status string.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

public class TaxiProximoObj extends DefaultObj {

    private static final long serialVersionUID = -8020532497633815416L;

    private transient String user_id;
    /**
     * Boxed Double, so an unset coordinate is null rather than 0.0, and unboxing it into a double
     * throws NullPointerException.
     */
    private transient Double latitude;
    private transient Double longitude;
    private TaxisProximosJson[] response;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public TaxisProximosJson[] getResponse() {
        return response;
    }

    /**
     * Has a setter, so callers can replace the whole result array.
     */
    public void setResponse(TaxisProximosJson[] response) {
        this.response = response;
    }

    public class TaxisProximosJson implements Serializable {

        private static final long serialVersionUID = 3306447962701588430L;

        private String id;
        /**
         * Primitive doubles, so a value never filled reads as 0.0 rather than null, and a real
         * zero cannot be told apart from an absent one.
         */
        private double lat;
        private double lng;
        private String status_taxi;

        public String getId() {
            return id;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public String getStatus_taxi() {
            return status_taxi;
        }
    }

}
