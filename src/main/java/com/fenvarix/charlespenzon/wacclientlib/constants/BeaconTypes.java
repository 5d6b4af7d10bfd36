/*
 * String labels that name the kinds of beacon.
 */
package com.fenvarix.charlespenzon.wacclientlib.constants;

public interface BeaconTypes
{
    String NEARABLE = "Nearable";
    String I_BEACON = "iBeacon";
    String SPECIAL = "Special";
    String CHECK_IN = "CheckIn";
}
