// Stand-in for the Mapbox Maps SDK's CameraMode (com.mapbox.mapboxsdk:mapbox-android-sdk): whether the camera follows the device.
package com.mapbox.mapboxsdk.location.modes;

public final class CameraMode {

    public static final int NONE = 8;
    public static final int TRACKING = 24;

    private CameraMode() {
    }
}
