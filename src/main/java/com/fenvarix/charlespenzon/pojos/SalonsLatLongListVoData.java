/*
 * Gson model for one salon entry: name, id, coordinates and zip, each bound to its snake_case JSON
 * key. The fields are public and also have accessors, so both forms read the same value.
 */
package com.fenvarix.charlespenzon.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class SalonsLatLongListVoData {

    @SerializedName("salon_name")
    @Expose
    public String salonName;

    @SerializedName("salon_id")
    @Expose
    public String salonId;

    /**
     * Latitude and longitude stay strings, so callers must parse them, and a missing key leaves
     * null.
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

    public String getSalonName() {
        return salonName;
    }

    public void setSalonName(String salonName) {
        this.salonName = salonName;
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

    /**
     * Lists all five fields by name through ToStringBuilder, which prints a null field as <null>.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this).append("salonName", salonName).append("salonId", salonId).append("salonLatitude", salonLatitude).append("salonLongitude", salonLongitude).append("salonZip", salonZip).toString();
    }

}
