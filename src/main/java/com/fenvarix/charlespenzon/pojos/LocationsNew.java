/*
 * Gson model for a response envelope: a status flag, a message and a list of DataNew salon
 * entries, each bound by @SerializedName to its JSON key. None of the fields carry @Expose, so a
 * Gson built with excludeFieldsWithoutExposeAnnotation would skip them all.
 */
package com.fenvarix.charlespenzon.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocationsNew {
    /**
     * status is a primitive, so it reads false when the key is absent, unlike a Boolean, which
     * would stay null.
     */
    @SerializedName("status")
    boolean status;

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean getStatus() {
        return status;
    }

    @SerializedName("message")
    String message;

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Left null when the response has no "data" key, so callers must check for null before
     * iterating.
     */
    @SerializedName("data")
    List<DataNew> data;

    public void setData(List<DataNew> data) {
        this.data = data;
    }

    public List<DataNew> getData() {
        return data;
    }


    /**
     * One salon entry with name, id, location name, coordinates and zip, all kept as strings, with
     * a getter and setter for each field.
     */
    public class DataNew {
        @SerializedName("salon_name")
        String salonName;

        public String getSalonName() {
            return salonName;
        }

        public void setSalonName(String salonName) {
            this.salonName = salonName;
        }

        public String getSalonId() {
            return salonId;
        }

        public String getLocationname() {
            return locationname;
        }

        public void setLocationname(String locationname) {
            this.locationname = locationname;
        }

        /**
         * The JSON key location_name lands in locationname, which is reached through
         * getLocationname and setLocationname.
         */
        @SerializedName("location_name")
        String locationname;
        @SerializedName("salon_id")
        String salonId;
        @SerializedName("salon_latitude")
        String salonLatitude;
        @SerializedName("salon_longitude")
        String salonLongitude;
        @SerializedName("salon_zip")
        String salonZip;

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
    }
}
