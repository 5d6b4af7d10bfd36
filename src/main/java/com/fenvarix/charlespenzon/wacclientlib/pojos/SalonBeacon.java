/*
 * Models one beacon entry as mapped by Gson. Each @SerializedName gives the exact JSON key, such
 * as "special_title" or "proximity_UUID". @Expose matters only when Gson is built to exclude
 * fields without that annotation. Every field is a String, so a JSON number or boolean is read in
 * as its text, and callers compare these values as strings.
 */
package com.fenvarix.charlespenzon.wacclientlib.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SalonBeacon {

    @SerializedName("special_title")
    @Expose
    private String specialTitle;
    @SerializedName("beacon_name")
    @Expose
    private String beaconName;
    @SerializedName("major")
    @Expose
    private String major;
    @SerializedName("minor")
    @Expose
    private String minor;
    @SerializedName("proximity_UUID")
    @Expose
    private String proximityUUID;
    /**
     * Holds text rather than a boolean, so a check must compare it to a string such as "true".
     */
    @SerializedName("isCheckInBeacon")
    @Expose
    private String isCheckInBeacon;
    @SerializedName("deviceId")
    @Expose
    private String deviceId;

    /**
     * The beacon kind as text, so it can be compared with the labels in BeaconTypes.
     */
    @SerializedName("type")
    @Expose
    private String type;


    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSpecialTitle() {
        return specialTitle;
    }

    public void setSpecialTitle(String specialTitle) {
        this.specialTitle = specialTitle;
    }

    public String getBeaconName() {
        return beaconName;
    }

    public void setBeaconName(String beaconName) {
        this.beaconName = beaconName;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public void setProximityUUID(String proximityUUID) {
        this.proximityUUID = proximityUUID;
    }

    public String getIsCheckInBeacon() {
        return isCheckInBeacon;
    }

    public void setIsCheckInBeacon(String isCheckInBeacon) {
        this.isCheckInBeacon = isCheckInBeacon;
    }

    /**
     * Prints every field in declaration order, and unset fields show as null.
     */
    @Override
    public String toString() {
        return "SalonBeacon{" +
                "specialTitle='" + specialTitle + '\'' +
                ", beaconName='" + beaconName + '\'' +
                ", major='" + major + '\'' +
                ", minor='" + minor + '\'' +
                ", proximityUUID='" + proximityUUID + '\'' +
                ", isCheckInBeacon='" + isCheckInBeacon + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
