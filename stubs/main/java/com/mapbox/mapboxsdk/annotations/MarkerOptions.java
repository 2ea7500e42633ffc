// Stand-in for the Mapbox Maps SDK's MarkerOptions (com.mapbox.mapboxsdk:mapbox-android-sdk): what a new Marker shows.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class MarkerOptions {

    private LatLng position;
    private Icon icon;
    private String title;
    private String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(Icon icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions setTitle(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions setSnippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public Marker getMarker() {
        // The Mapbox SDK throws its own InvalidMarkerPositionException here; this stub throws
        // IllegalStateException.
        if (position == null) {
            throw new IllegalStateException("Invalid MarkerOptions: position is null");
        }
        return new Marker(position, icon, title, snippet);
    }
}
