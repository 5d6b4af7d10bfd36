/*
 * Stand-in for com.google.android.gms.maps.model.MarkerOptions (play-services-maps): the position,
 * title and snippet of a marker to add.
 */
package com.google.android.gms.maps.model;

/**
 * Unlike the real one, it is not Parcelable and has no icon or anchor.
 */
public final class MarkerOptions {

    private LatLng position;
    private String title;
    private String snippet;

    public MarkerOptions position(LatLng latLng) {
        if (latLng == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        position = latLng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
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
}
