/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory (play-services-maps): only
 * newLatLngZoom, the one the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        if (latLng == null) throw new NullPointerException("latLng");
        return new CameraUpdate(latLng, zoom);
    }
}
