/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps), with the members the app
 * calls. It draws nothing: it keeps its markers and camera, and fires the listeners the app sets when
 * the host taps a marker or its info window (tapMarker, tapInfoWindow), as a user's tap would.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerClickListener markerClickListener;
    private LatLng cameraTarget;
    private float cameraZoom;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    // --- for the host (not in the real API) ---

    /** The markers added so far, in order. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** Where the last moveCamera put the camera's centre, or null. */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    /**
     * A tap on the marker: the listener's, or when there is none or it returns false, the default
     * (centre on the marker and show its info window).
     */
    public void tapMarker(Marker marker) {
        checkOnMap(marker);
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
        cameraTarget = marker.getPosition();
        marker.showInfoWindow();
    }

    /** A tap on the marker's info window, which must be showing. */
    public void tapInfoWindow(Marker marker) {
        checkOnMap(marker);
        if (!marker.isInfoWindowShown()) throw new IllegalStateException("the marker's info window is not shown");
        if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
    }

    private void checkOnMap(Marker marker) {
        if (!markers.contains(marker)) throw new IllegalArgumentException("not a marker of this map");
    }
}
