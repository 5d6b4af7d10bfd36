/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps): where the camera goes,
 * made by CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
