// Stand-in for the Mapbox Maps SDK's Mapbox (com.mapbox.mapboxsdk:mapbox-android-sdk): keeps the access token; no native library.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {

    private static Mapbox instance;

    private String accessToken;

    private Mapbox(String accessToken) {
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null) {
            instance = new Mapbox(accessToken);
        } else {
            instance.accessToken = accessToken;
        }
        return instance;
    }

    // null until getInstance was called (the SDK would throw; a screen opened on its own still runs here)
    public static synchronized String getAccessToken() {
        return instance != null ? instance.accessToken : null;
    }
}
