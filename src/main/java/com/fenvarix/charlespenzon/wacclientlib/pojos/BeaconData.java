/*
 * Pairs one salon id with the list of its beacons. The constructor and setter keep the list
 * reference they are given, so later changes made by the caller are visible through the getter.
 */
package com.fenvarix.charlespenzon.wacclientlib.pojos;

import java.util.ArrayList;

public class BeaconData {

    private String salonId;
    private ArrayList<SalonBeacon> salonBeaconArrayList;

    public BeaconData(String salonId, ArrayList<SalonBeacon> salonBeaconArrayList) {
        this.salonId = salonId;
        this.salonBeaconArrayList = salonBeaconArrayList;
    }

    public String getSalonId() {
        return salonId;
    }

    public void setSalonId(String salonId) {
        this.salonId = salonId;
    }

    public ArrayList<SalonBeacon> getSalonBeaconArrayList() {
        return salonBeaconArrayList;
    }

    public void setSalonBeaconArrayList(ArrayList<SalonBeacon> salonBeaconArrayList) {
        this.salonBeaconArrayList = salonBeaconArrayList;
    }
}
