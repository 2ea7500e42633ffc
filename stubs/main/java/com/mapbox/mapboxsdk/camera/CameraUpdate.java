// Stand-in for the Mapbox Maps SDK's CameraUpdate (com.mapbox.mapboxsdk:mapbox-android-sdk): a camera move, worked out against a map.
package com.mapbox.mapboxsdk.camera;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {

    CameraPosition getCameraPosition(@NonNull MapboxMap mapboxMap);
}
