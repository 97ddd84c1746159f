/*
 * Turns a geocoding JSON reply into flat address fields plus a Geometry holding a location point,
 * bounds and viewport. getAddress is the entry point: it calls clear, then walks up to maxResults
 * entries of "results". For each entry it walks the address components and keeps the first value
 * seen for each type. It fills the coordinate groups the same way, so earlier results win over
 * later ones. Every field is a String, coordinates included, and log dumps a subset of them
 * through Util.dlog.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeocodeObj {

    private String status;
    private String street_number;
    private String route;
    private String intersection;
    private String political;
    private String administrative_area_level_2;
    private String administrative_area_level_3;
    private String locality;
    private String sublocality;
    private String colloquial_area;
    private String premise;
    private String subpremise;
    private String postal_code;
    private String natural_feature;
    private String airport;
    private String point_of_interest;
    private String park;
    private String post_box;
    private String country;
    /**
     * Created eagerly so that chained calls such as getGeometry().getLocation() do not hit null
     * before getAddress or clear has run.
     */
    private Geometry geometry = new Geometry();
    private String formatted_address;
    private String neighborhood;
    private String floor;
    private String room;
    /**
     * Level 1 is the only component stored under two names: long_name goes here and short_name
     * goes to the field below, both set in the same branch.
     */
    private String administrative_area_level_1_LongName;
    private String administrative_area_level_1_ShortName;
    private String sublocality_level_5;
    private String establishment;
    private String street_address;


    public GeocodeObj() {}

    /**
     * Resets every String field to "", status included, and swaps in a fresh Geometry. The new
     * Geometry's coordinate strings start as null, not "", so the String fields and the coordinate
     * fields do not share the same empty value after this call.
     */
    public void clear()
    {
        this.setStatus("");

        this.setSublocality_level_5("");
        this.setEstablishment("");
        this.setAdministrative_area_level_1_LongName("");
        this.setAdministrative_area_level_1_ShortName("");
        this.setAdministrative_area_level_2("");
        this.setAdministrative_area_level_3("");
        this.setAirport("");
        this.setColloquial_area("");
        this.setCountry("");
        this.setIntersection("");
        this.setLocality("");
        this.setNatural_feature("");
        this.setNeighborhood("");
        this.setPark("");
        this.setPoint_of_interest("");
        this.setPolitical("");
        this.setPostal_code("");
        this.setPremise("");
        this.setRoute("");
        this.setStreet_address("");
        this.setSublocality("");
        this.setSubpremise("");
        this.setStreet_number("");
        this.setPost_box("");
        this.setFloor("");
        this.setRoom("");
        // The Geometry object is replaced rather than emptied in place, so any reference to the
        // old Geometry taken earlier keeps its old coordinates.
        this.setGeometry(new Geometry());
        this.setFormatted_address("");
    }

    /**
     * Writes only the formatted address, the location point and the main address parts. Fields
     * such as airport, park, floor, room and establishment are not written, and neither are the
     * bounds or the viewport.
     */
    public void log()
    {
        br.com.lorravio.taxi.taximachine.util.Util.dlog("FORMATTED ADDRESS --->"+this.getFormatted_address());
        br.com.lorravio.taxi.taximachine.util.Util.dlog("location lat--->"+this.getGeometry().getLocation().getLat());
        br.com.lorravio.taxi.taximachine.util.Util.dlog("location lng--->"+this.getGeometry().getLocation().getLng());
        br.com.lorravio.taxi.taximachine.util.Util.dlog("street number --->"+ this.getStreet_number());
        br.com.lorravio.taxi.taximachine.util.Util.dlog("route --->"+ this.getRoute());
        br.com.lorravio.taxi.taximachine.util.Util.dlog("street address --->"+ this.getStreet_address());
        br.com.lorravio.taxi.taximachine.util.Util.dlog("sublocality --->"+ this.getSublocality());
        br.com.lorravio.taxi.taximachine.util.Util.dlog("locality --->"+ this.getLocality());
        br.com.lorravio.taxi.taximachine.util.Util.dlog("administrative_area_level_1_LongName --->"+this.getAdministrative_area_level_1_LongName());
        br.com.lorravio.taxi.taximachine.util.Util.dlog("administrative_area_level_1_ShortName --->"+this.getAdministrative_area_level_1_ShortName());
        br.com.lorravio.taxi.taximachine.util.Util.dlog("administrative_area_level_2 --->"+this.getAdministrative_area_level_2());
        br.com.lorravio.taxi.taximachine.util.Util.dlog("administrative_area_level_3 --->"+this.getAdministrative_area_level_3());
        br.com.lorravio.taxi.taximachine.util.Util.dlog("country --->"+this.getCountry());
        br.com.lorravio.taxi.taximachine.util.Util.dlog("postal_code --->"+this.getPostal_code());
        br.com.lorravio.taxi.taximachine.util.Util.dlog("neighborhood --->"+this.getNeighborhood());
        br.com.lorravio.taxi.taximachine.util.Util.dlog("political --->"+this.getPolitical());
        br.com.lorravio.taxi.taximachine.util.Util.dlog("intersection --->"+this.getIntersection());
        br.com.lorravio.taxi.taximachine.util.Util.dlog("colloquial_area --->"+this.getColloquial_area());
        br.com.lorravio.taxi.taximachine.util.Util.dlog("premise --->"+this.getPremise());
        br.com.lorravio.taxi.taximachine.util.Util.dlog("subpremise --->"+this.getSubpremise());
    }

    /**
     * Expects an object with "status" and, when that is OK, a "results" array. Each element of
     * "results" carries "address_components" and "geometry", and may carry "formatted_address".
     * The result lands in this object's fields, not in a return value.
     */
    public void getAddress(JSONObject endereco, int maxResults)
    {
        // Must run first: each field below is written only while Util.ehVazio holds for its
        // current value. Without this call, values from an earlier response would block new ones.
        this.clear();
        this.getExtratorAddress(endereco,maxResults);
    }

    // Reads up to maxResults results; each field keeps the first non-empty value found.
    private void getExtratorAddress(JSONObject endereco, int maxResults) {
        // Any exception, such as a missing key, ends the parse at that point. It is only printed,
        // so the caller gets an object holding whatever was filled in before the failure.
        try {
            // Stored before the OK check so that callers can read the status even when nothing
            // else is parsed. If the key is missing, status stays "" from clear.
            String status = endereco.getString("status");
            this.setStatus(status);
            // The comparison ignores case. Any other status leaves every other field as clear set
            // it.
            if ( status.equalsIgnoreCase("OK")) {
                JSONArray results = endereco.getJSONArray("results");
                // For example, maxResults 3 with 5 results reads results 0 to 2, while maxResults
                // 3 with 1 result reads only result 0. A maxResults of zero or less reads no
                // results.
                int total= Math.min(maxResults, results.length());


                for (int i = 0; i < total; i++) {
                    JSONObject result = results.getJSONObject(i);
                    // The formatted address comes only from results[0]. If that entry has no
                    // value, later results never supply one.
                    if (i == 0) {
                        if (!result.isNull("formatted_address")) {
                            this.setFormatted_address(result.getString("formatted_address"));
                        }
                    }
                    // Required in every result read; a result without it aborts the whole parse
                    // through the catch below.
                    JSONArray address_components = result.getJSONArray("address_components");

                    for (int j = 0; j < address_components.length(); j++) {
                        JSONObject address_component = address_components.getJSONObject(j);

                        // Both names are read for every component, though short_name is used only
                        // for administrative_area_level_1. A missing short_name still aborts the
                        // parse.
                        String long_name =address_component.getString("long_name");
                        String short_name = address_component.getString("short_name");

                        JSONArray types = address_component.getJSONArray("types");
                        // optString yields "" for an empty types array; that "" matches no branch
                        // below, so the component is ignored.
                        String ts = types.optString(0);
                        // Skips leading "political" entries and stops at the first other type. For
                        // example, ["political","sublocality","sublocality_level_1"] gives
                        // "sublocality", and ["locality","political"] gives "locality". A list
                        // holding only "political" entries leaves ts as "political".
                        for (int k = 1; k < types.length() && ts.equalsIgnoreCase("political"); k++) {
                            ts = types.getString(k);
                        }

                        if (!TextUtils.isEmpty(long_name) || !long_name.equals(null) || long_name.length() > 0 || long_name != "") {

                            // Only the single chosen type is compared, so a component is filed
                            // under at most one field. Types not named here are dropped.
                            if (ts.equalsIgnoreCase("street_number")) {
                                // Each branch follows the same pattern: it writes long_name only
                                // while Util.ehVazio holds for the field. That way, the first
                                // matching component across all results read wins.
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getStreet_number()))
                                    setStreet_number(long_name);
                            } else if (ts.equalsIgnoreCase("establishment")) {
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getEstablishment()))
                                    setEstablishment(long_name);
                            } else if (ts.equalsIgnoreCase("route")) {
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getRoute()))
                                    setRoute(long_name);
                            } else if (ts.equalsIgnoreCase("sublocality_level_5")) {
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getSublocality_level_5()))
                                    setSublocality_level_5(long_name);
                            } else if (ts.equalsIgnoreCase("street_address")) {
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getStreet_address()))
                                    setStreet_address(long_name);
                            } else if (ts.equalsIgnoreCase("sublocality")) {
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getSublocality()))
                                    setSublocality(long_name);
                            } else if (ts.equalsIgnoreCase("locality")) {
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getLocality()))
                                    setLocality(long_name);
                            } else if (ts.equalsIgnoreCase("administrative_area_level_2")) {
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getAdministrative_area_level_2()))
                                    setAdministrative_area_level_2(long_name);
                            } else if (ts.equalsIgnoreCase("administrative_area_level_1")) {
                                // The long and short names are guarded separately, so each keeps
                                // the first value it received.
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getAdministrative_area_level_1_LongName()))
                                    setAdministrative_area_level_1_LongName(long_name);
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getAdministrative_area_level_1_ShortName()))
                                    setAdministrative_area_level_1_ShortName(short_name);
                            } else if (ts.equalsIgnoreCase("administrative_area_level_3")) {
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getAdministrative_area_level_3()))
                                    setAdministrative_area_level_3(long_name);
                            } else if (ts.equalsIgnoreCase("country")) {
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getCountry()))
                                    setCountry(long_name);
                            } else if (ts.equalsIgnoreCase("postal_code")) {
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getPostal_code()))
                                    setPostal_code(long_name);
                            } else if (ts.equalsIgnoreCase("neighborhood")) {
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getNeighborhood()))
                                    setNeighborhood(long_name);
                            } else if (ts.equalsIgnoreCase("political")) {
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getPolitical()))
                                    setPolitical(long_name);
                            } else if (ts.equalsIgnoreCase("intersection")) {
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getIntersection()))
                                    setIntersection(long_name);
                            } else if (ts.equalsIgnoreCase("colloquial_area")) {
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getColloquial_area()))
                                    setColloquial_area(long_name);
                            } else if (ts.equalsIgnoreCase("premise")) {
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getPremise()))
                                    setPremise(long_name);
                            } else if (ts.equalsIgnoreCase("subpremise")) {
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getSubpremise()))
                                    setSubpremise(long_name);
                            } else if (ts.equalsIgnoreCase("natural_feature")) {
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getNatural_feature()))
                                    setNatural_feature(long_name);
                            } else if (ts.equalsIgnoreCase("airport")) {
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getAirport()))
                                    setAirport(long_name);
                            } else if (ts.equalsIgnoreCase("park")) {
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getPark()))
                                    setPark(long_name);
                            } else if (ts.equalsIgnoreCase("point_of_interest")) {
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getPoint_of_interest()))
                                    setPoint_of_interest(long_name);
                            } else if (ts.equalsIgnoreCase("post_box")) {
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getPost_box()))
                                    setPost_box(long_name);
                            } else if (ts.equalsIgnoreCase("floor")) {
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getFloor()))
                                    setFloor(long_name);
                            } else if (ts.equalsIgnoreCase("room")) {
                                if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getRoom()))
                                    setRoom(long_name);
                            }
                        }	//fim if vazio
                    }//fim for Address_components

                    // Required in every result read. A missing geometry aborts the parse after
                    // this result's address components were already applied.
                    JSONObject geometry = result.getJSONObject("geometry");

                    // The latitude stands in for the whole point: once set, later results change
                    // neither lat nor lng. Both come from the same result.
                    if(br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getGeometry().getLocation().getLat()))
                    {
                        JSONObject location = geometry.getJSONObject("location");
                        // Android's JSONObject.getString returns numeric values as text, so
                        // coordinates are kept as strings such as "-23.5".
                        getGeometry().getLocation().setLat(location.getString("lat"));
                        getGeometry().getLocation().setLng(location.getString("lng"));
                    }

                    // Bounds are optional per result. The northeast latitude marks the whole box
                    // as filled, and all four corners are copied together from one result.
                    if (br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getGeometry().getBounds().getNortheast_lat()) && geometry.has("bounds")) {
                        JSONObject bounds = geometry.getJSONObject("bounds");
                        JSONObject boundnortheast = bounds.getJSONObject("northeast");
                        getGeometry().getBounds().setNortheast_lat(boundnortheast.getString("lat"));
                        getGeometry().getBounds().setNortheast_lng(boundnortheast.getString("lng"));
                        JSONObject boundsouthwest = bounds.getJSONObject("southwest");
                        getGeometry().getBounds().setSouthwest_lat(boundsouthwest.getString("lat"));
                        getGeometry().getBounds().setSouthwest_lng(boundsouthwest.getString("lng"));
                    }

                    // Same rule as bounds: the viewport is optional, the northeast latitude marks
                    // it as filled, and all four corners come from one result.
                    if (br.com.lorravio.taxi.taximachine.util.Util.ehVazio(getGeometry().getViewport().getNortheast_lat()) && geometry.has("viewport")) {
                        JSONObject viewport = geometry.getJSONObject("viewport");
                        JSONObject viewportnortheast = viewport.getJSONObject("northeast");
                        getGeometry().getViewport().setNortheast_lat(viewportnortheast.getString("lat"));
                        getGeometry().getViewport().setNortheast_lng(viewportnortheast.getString("lng"));
                        JSONObject viewportsouthwest = viewport.getJSONObject("southwest");
                        getGeometry().getViewport().setSouthwest_lat(viewportsouthwest.getString("lat"));
                        getGeometry().getViewport().setSouthwest_lng(viewportsouthwest.getString("lng"));
                    }
                }


            } //fim se status = OK

        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public String getStreet_address() {
        return street_address;
    }

    public void setStreet_address(String street_address) {
        this.street_address = street_address;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getIntersection() {
        return intersection;
    }

    public void setIntersection(String intersection) {
        this.intersection = intersection;
    }

    public String getPolitical() {
        return political;
    }

    public void setPolitical(String political) {
        this.political = political;
    }

    public String getAdministrative_area_level_2() {
        return administrative_area_level_2;
    }

    public void setAdministrative_area_level_2(String administrative_area_level_2) {
        this.administrative_area_level_2 = administrative_area_level_2;
    }

    public String getAdministrative_area_level_3() {
        return administrative_area_level_3;
    }

    public void setAdministrative_area_level_3(String administrative_area_level_3) {
        this.administrative_area_level_3 = administrative_area_level_3;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getSublocality() {
        return sublocality;
    }

    public void setSublocality(String sublocality) {
        this.sublocality = sublocality;
    }

    public String getColloquial_area() {
        return colloquial_area;
    }

    public void setColloquial_area(String colloquial_area) {
        this.colloquial_area = colloquial_area;
    }

    public String getPremise() {
        return premise;
    }

    public void setPremise(String premise) {
        this.premise = premise;
    }

    public String getSubpremise() {
        return subpremise;
    }

    public void setSubpremise(String subpremise) {
        this.subpremise = subpremise;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public void setPostal_code(String postal_code) {
        this.postal_code = postal_code;
    }

    public String getNatural_feature() {
        return natural_feature;
    }

    public void setNatural_feature(String natural_feature) {
        this.natural_feature = natural_feature;
    }

    public String getAirport() {
        return airport;
    }

    public void setAirport(String airport) {
        this.airport = airport;
    }

    public String getPoint_of_interest() {
        return point_of_interest;
    }

    public void setPoint_of_interest(String point_of_interest) {
        this.point_of_interest = point_of_interest;
    }

    public String getPark() {
        return park;
    }

    public void setPark(String park) {
        this.park = park;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getStreet_number() {
        return street_number;
    }

    public void setStreet_number(String street_number) {
        this.street_number = street_number;
    }

    /**
     * Returns the live object that parsing writes into, not a copy.
     */
    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public String getPost_box() {
        return post_box;
    }

    public void setPost_box(String post_box) {
        this.post_box = post_box;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAdministrative_area_level_1_ShortName() {
        return administrative_area_level_1_ShortName;
    }

    public void setAdministrative_area_level_1_ShortName(String administrative_area_level_1_ShortName) {
        this.administrative_area_level_1_ShortName = administrative_area_level_1_ShortName;
    }

    public String getAdministrative_area_level_1_LongName() {
        return administrative_area_level_1_LongName;
    }

    public void setAdministrative_area_level_1_LongName(String administrative_area_level_1_LongName) {
        this.administrative_area_level_1_LongName = administrative_area_level_1_LongName;
    }

    public String getSublocality_level_5() {
        return sublocality_level_5;
    }

    public void setSublocality_level_5(String sublocality_level_5) {
        this.sublocality_level_5 = sublocality_level_5;
    }


        /**
         * Groups the point, bounds and viewport. Its constructor creates all three, so chained
         * getters return non-null parts unless a setter is given null.
         */
        public class Geometry {

            private Bounds bounds;
            private Location location;
            private Viewport viewport;

            /**
             * Bounds, Location and Viewport are inner classes of GeocodeObj. The instances created
             * here are tied to the same enclosing GeocodeObj as this Geometry.
             */
            public Geometry() {
                this.bounds = new Bounds();
                this.location = new Location();
                this.viewport = new Viewport();
            }


            public Bounds getBounds() {
                return bounds;
            }

            public void setBounds(Bounds bounds) {
                this.bounds = bounds;
            }

            public Location getLocation() {
                return location;
            }

            public void setLocation(Location location) {
                this.location = location;
            }

            public Viewport getViewport() {
                return viewport;
            }

            public void setViewport(Viewport viewport) {
                this.viewport = viewport;
            }
        }

            /**
             * Four corner coordinates filled from a result's geometry.viewport. They stay null
             * until a result that carries a viewport is parsed.
             */
            public class Viewport {
                private String northeast_lat;
                private String northeast_lng;
                private String southwest_lat;
                private String southwest_lng;

                public String getNortheast_lat() {
                    return northeast_lat;
                }

                public void setNortheast_lat(String northeast_lat) {
                    this.northeast_lat = northeast_lat;
                }

                public String getNortheast_lng() {
                    return northeast_lng;
                }

                public void setNortheast_lng(String northeast_lng) {
                    this.northeast_lng = northeast_lng;
                }

                public String getSouthwest_lat() {
                    return southwest_lat;
                }

                public void setSouthwest_lat(String southwest_lat) {
                    this.southwest_lat = southwest_lat;
                }

                public String getSouthwest_lng() {
                    return southwest_lng;
                }

                public void setSouthwest_lng(String southwest_lng) {
                    this.southwest_lng = southwest_lng;
                }
            }

            /**
             * Same shape as Viewport but filled from geometry.bounds, which some results omit. The
             * fields stay null in that case.
             */
            public class Bounds {
                private String northeast_lat;
                private String northeast_lng;
                private String southwest_lat;
                private String southwest_lng;

                public String getNortheast_lat() {
                    return northeast_lat;
                }

                public void setNortheast_lat(String northeast_lat) {
                    this.northeast_lat = northeast_lat;
                }

                public String getNortheast_lng() {
                    return northeast_lng;
                }

                public void setNortheast_lng(String northeast_lng) {
                    this.northeast_lng = northeast_lng;
                }

                public String getSouthwest_lat() {
                    return southwest_lat;
                }

                public void setSouthwest_lat(String southwest_lat) {
                    this.southwest_lat = southwest_lat;
                }

                public String getSouthwest_lng() {
                    return southwest_lng;
                }

                public void setSouthwest_lng(String southwest_lng) {
                    this.southwest_lng = southwest_lng;
                }
            }




            /**
             * The single point from geometry.location. Lat and lng are always written together by
             * the parser.
             */
            public class Location {
                private String lat;
                private String lng;

                public String getLat() {
                    return lat;
                }

                public void setLat(String lat) {
                    this.lat = lat;
                }

                public String getLng() {
                    return lng;
                }

                public void setLng(String lng) {
                    this.lng = lng;
                }
            }

       public String getEstablishment() {
        return establishment;
    }

    public void setEstablishment(String establishment) {
        this.establishment = establishment;
    }



}
