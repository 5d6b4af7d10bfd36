/*
 * Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps): a marker that
 * GoogleMap.addMarker made, with its position, title, snippet and whether its info window shows.
 * Two Marker objects are equal only when they are the same marker.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** As the real one, shows nothing when the marker has no title. */
    public void showInfoWindow() {
        if (title != null) infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
