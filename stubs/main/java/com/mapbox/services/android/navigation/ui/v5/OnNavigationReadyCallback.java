// Stand-in for Mapbox Navigation UI's OnNavigationReadyCallback (com.mapbox.mapboxsdk:mapbox-android-navigation-ui).
package com.mapbox.services.android.navigation.ui.v5;

public interface OnNavigationReadyCallback {

    void onNavigationReady(boolean isRunning);
}
