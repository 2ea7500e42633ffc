// Stand-in for Mapbox Navigation UI's NavigationListener (com.mapbox.mapboxsdk:mapbox-android-navigation-ui).
package com.mapbox.services.android.navigation.ui.v5.listeners;

public interface NavigationListener {

    void onCancelNavigation();

    void onNavigationFinished();

    void onNavigationRunning();
}
