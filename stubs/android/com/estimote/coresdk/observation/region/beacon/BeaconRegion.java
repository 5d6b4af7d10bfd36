package com.estimote.coresdk.observation.region.beacon;

import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.UUID;

/**
 * Stand-in for the Estimote SDK's beacon region, which no registry serves: an identifier and a
 * proximity UUID, major and minor, where null matches any value.
 */
public class BeaconRegion {

    private final String identifier;
    private final UUID proximityUUID;
    private final Integer major;
    private final Integer minor;

    public BeaconRegion(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public String getIdentifier() {
        return identifier;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    /** True when the beacon has this region's UUID, major and minor (null ones match any). */
    public boolean contains(Beacon beacon) {
        return (proximityUUID == null || proximityUUID.equals(beacon.getProximityUUID()))
                && (major == null || major == beacon.getMajor())
                && (minor == null || minor == beacon.getMinor());
    }

    @Override
    public String toString() {
        return "BeaconRegion{identifier='" + identifier + "', proximityUUID=" + proximityUUID
                + ", major=" + major + ", minor=" + minor + "}";
    }
}
