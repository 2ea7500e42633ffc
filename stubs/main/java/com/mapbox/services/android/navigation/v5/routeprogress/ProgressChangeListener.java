// Stand-in for Mapbox Navigation's ProgressChangeListener (com.mapbox.mapboxsdk:mapbox-android-navigation).
package com.mapbox.services.android.navigation.v5.routeprogress;

import android.location.Location;

public interface ProgressChangeListener {

    void onProgressChange(Location location, RouteProgress routeProgress);
}
