/*
 * Gson model for one salon location: name, salon id, coordinates, zip and city, each bound to its
 * snake_case JSON key. The fields are public and also have getters and setters, so direct access
 * and accessor calls see the same value.
 */
package com.fenvarix.charlespenzon.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Location {

    @SerializedName("location_name")
    @Expose
    public String locationName;

    @SerializedName("salon_id")
    @Expose
    public String salonId;

    /**
     * Coordinates are kept as strings exactly as received, and a missing key leaves null, so
     * callers must parse them (for example with Double.parseDouble) and handle null.
     */
    @SerializedName("salon_latitude")
    @Expose
    public String salonLatitude;

    @SerializedName("salon_longitude")
    @Expose
    public String salonLongitude;

    @SerializedName("salon_zip")
    @Expose
    public String salonZip;

    @SerializedName("city_name")
    @Expose
    public String cityName;

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }


    public String getSalonId() {
        return salonId;
    }

    public void setSalonId(String salonId) {
        this.salonId = salonId;
    }

    public String getSalonLatitude() {
        return salonLatitude;
    }

    public void setSalonLatitude(String salonLatitude) {
        this.salonLatitude = salonLatitude;
    }

    public String getSalonLongitude() {
        return salonLongitude;
    }

    public void setSalonLongitude(String salonLongitude) {
        this.salonLongitude = salonLongitude;
    }

    public String getSalonZip() {
        return salonZip;
    }

    public void setSalonZip(String salonZip) {
        this.salonZip = salonZip;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
