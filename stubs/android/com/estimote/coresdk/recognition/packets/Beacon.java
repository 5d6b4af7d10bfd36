package com.estimote.coresdk.recognition.packets;

import java.util.UUID;

/**
 * Stand-in for the Estimote SDK's ranged iBeacon packet, which no registry serves: a beacon is
 * its proximity UUID, major and minor. Beacons "in range" are made by a test or setting and put
 * into com.estimote.coresdk.service.BeaconManager.beaconsInRange.
 */
public class Beacon {

    private final UUID proximityUUID;
    private final int major;
    private final int minor;

    public Beacon(UUID proximityUUID, int major, int minor) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    @Override
    public String toString() {
        return "Beacon{proximityUUID=" + proximityUUID + ", major=" + major + ", minor=" + minor + "}";
    }
}
