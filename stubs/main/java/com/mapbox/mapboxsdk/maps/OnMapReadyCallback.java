// Stand-in for the Mapbox Maps SDK's OnMapReadyCallback (com.mapbox.mapboxsdk:mapbox-android-sdk).
package com.mapbox.mapboxsdk.maps;

import androidx.annotation.NonNull;

public interface OnMapReadyCallback {

    void onMapReady(@NonNull MapboxMap mapboxMap);
}
