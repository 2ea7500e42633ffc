// Stand-in for the Mapbox Maps SDK's LocationComponentOptions (com.mapbox.mapboxsdk:mapbox-android-sdk): the look of the device's puck.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import androidx.annotation.NonNull;

public class LocationComponentOptions {

    private final float elevation;
    private final float accuracyAlpha;
    private final int accuracyColor;

    LocationComponentOptions(float elevation, float accuracyAlpha, int accuracyColor) {
        this.elevation = elevation;
        this.accuracyAlpha = accuracyAlpha;
        this.accuracyColor = accuracyColor;
    }

    @NonNull
    public static Builder builder(@NonNull Context context) {
        // The context is ignored and the defaults below are fixed; the Mapbox SDK builds its
        // defaults from the context's location component style.
        return new Builder();
    }

    public float elevation() {
        return elevation;
    }

    public float accuracyAlpha() {
        return accuracyAlpha;
    }

    public int accuracyColor() {
        return accuracyColor;
    }

    public static final class Builder {

        private float elevation = 3;
        private float accuracyAlpha = 0.15f;
        private int accuracyColor = 0xFF4A90E2;

        public Builder elevation(float elevation) {
            this.elevation = elevation;
            return this;
        }

        public Builder accuracyAlpha(float accuracyAlpha) {
            this.accuracyAlpha = accuracyAlpha;
            return this;
        }

        public Builder accuracyColor(int accuracyColor) {
            this.accuracyColor = accuracyColor;
            return this;
        }

        public LocationComponentOptions build() {
            return new LocationComponentOptions(elevation, accuracyAlpha, accuracyColor);
        }
    }
}
