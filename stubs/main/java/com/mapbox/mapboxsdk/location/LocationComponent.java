// Stand-in for the Mapbox Maps SDK's LocationComponent (com.mapbox.mapboxsdk:mapbox-android-sdk): follows the platform LocationManager and, when tracking, moves the map camera there.
package com.mapbox.mapboxsdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

public final class LocationComponent {

    private static final long UPDATE_INTERVAL_MS = 1000;

    private final MapboxMap mapboxMap;
    private LocationManager locationManager;
    private boolean enabled;
    private boolean listening;
    private int cameraMode = CameraMode.NONE;
    private int renderMode = RenderMode.NORMAL;
    private Location lastKnownLocation;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            update(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
        }
    };

    public LocationComponent(@NonNull MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public void activateLocationComponent(@NonNull Context context, @NonNull Style style) {
        // Only the platform LocationManager is taken here and the style is ignored; the Mapbox SDK
        // also sets up its puck layers and a location engine on activation.
        this.locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationComponentEnabled(boolean isEnabled) {
        if (locationManager == null) {
            // The Mapbox SDK throws its LocationComponentNotInitializedException here; this stub
            // throws IllegalStateException with the same message.
            throw new IllegalStateException("The LocationComponent has to be activated with one of the LocationComponent#activateLocationComponent overloads before any other methods are invoked.");
        }
        this.enabled = isEnabled;
        if (isEnabled) {
            onStart();
        } else {
            onStop();
        }
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
        if (lastKnownLocation != null) {
            update(lastKnownLocation);
        }
    }

    public void setRenderMode(int renderMode) {
        // The mode is only stored, since this stub draws no puck.
        this.renderMode = renderMode;
    }

    @Nullable
    public Location getLastKnownLocation() {
        return lastKnownLocation;
    }

    public void onStart() {
        if (!enabled || listening || locationManager == null) {
            return;
        }
        try {
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                update(last);
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL_MS, 0, locationListener, Looper.getMainLooper());
            listening = true;
        } catch (SecurityException | IllegalArgumentException e) {
            // no location permission or no GPS provider: the puck stays where it was
        }
    }

    public void onStop() {
        if (listening) {
            locationManager.removeUpdates(locationListener);
            listening = false;
        }
    }

    private void update(Location location) {
        lastKnownLocation = location;
        // Every mode but NONE only gives the camera a new target here; the Mapbox SDK's compass
        // and GPS tracking modes also turn the map's bearing.
        if (cameraMode != CameraMode.NONE) {
            mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).build()));
        }
    }
}
