// Stand-in for the Mapbox Maps SDK's Style (com.mapbox.mapboxsdk:mapbox-android-sdk): the map style's URI; nothing is fetched or drawn.
package com.mapbox.mapboxsdk.maps;

import androidx.annotation.NonNull;

public class Style {

    private final String uri;

    Style(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public interface OnStyleLoaded {

        void onStyleLoaded(@NonNull Style style);
    }
}
