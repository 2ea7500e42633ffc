// Stand-in for the Mapbox Maps SDK's RenderMode (com.mapbox.mapboxsdk:mapbox-android-sdk): how the device's puck would be drawn.
package com.mapbox.mapboxsdk.location.modes;

public final class RenderMode {

    public static final int COMPASS = 4;
    public static final int NORMAL = 18;

    private RenderMode() {
    }
}
