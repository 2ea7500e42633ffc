// Stand-in for Mapbox Navigation's MapboxNavigation (com.mapbox.mapboxsdk:mapbox-android-navigation): follows the platform LocationManager's GPS fixes along a route and reports progress.
package com.mapbox.services.android.navigation.v5.navigation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.services.android.navigation.v5.routeprogress.ProgressChangeListener;
import com.mapbox.services.android.navigation.v5.routeprogress.RouteProgress;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapboxNavigation {

    private static final long UPDATE_INTERVAL_MS = 1000;
    private static final double METERS_PER_DEGREE = Math.PI * 6371008.8 / 180;

    private final Context context;
    private final List<ProgressChangeListener> progressChangeListeners = new CopyOnWriteArrayList<>();
    private DirectionsRoute route;
    private List<Point> routePoints;
    private LocationManager locationManager;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            onLocation(location);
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

    public MapboxNavigation(@NonNull Context context, @NonNull String accessToken) {
        // The access token is neither stored nor checked here; the Mapbox SDK uses it for its
        // requests.
        this.context = context.getApplicationContext();
    }

    public void addProgressChangeListener(@NonNull ProgressChangeListener progressChangeListener) {
        progressChangeListeners.add(progressChangeListener);
    }

    // Starts following the device: its last known GPS fix at once (posted), then each new one.
    public void startNavigation(@NonNull DirectionsRoute directionsRoute) {
        stopNavigation();
        this.route = directionsRoute;
        this.routePoints = LineString.fromPolyline(directionsRoute.geometry(), NavigationRoute.PRECISION_6).coordinates();
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            final Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (route != null) {
                            onLocation(last);
                        }
                    }
                });
            }
            // Only the platform GPS provider is asked, once a second; the Mapbox SDK takes fixes
            // from a location engine and runs navigation in a service.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL_MS, 0, locationListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // no location permission or no GPS provider: no progress to report
        }
    }

    public void stopNavigation() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        route = null;
    }

    public void onDestroy() {
        stopNavigation();
        progressChangeListeners.clear();
    }

    private void onLocation(Location location) {
        // Progress is only the distance along the route: no step tracking, off-route check or
        // rerouting, which the Mapbox SDK does.
        RouteProgress progress = new RouteProgress(route, distanceTraveled(location));
        for (ProgressChangeListener listener : progressChangeListeners) {
            listener.onProgressChange(location, progress);
        }
    }

    // distance along the route to the point of it nearest to the location (snapped to the line)
    private double distanceTraveled(Location location) {
        double best = Double.MAX_VALUE;
        double traveled = 0;
        double along = 0;
        for (int i = 1; i < routePoints.size(); i++) {
            Point a = routePoints.get(i - 1);
            Point b = routePoints.get(i);
            double cos = Math.cos(Math.toRadians(a.latitude()));
            double bx = (b.longitude() - a.longitude()) * cos * METERS_PER_DEGREE;
            double by = (b.latitude() - a.latitude()) * METERS_PER_DEGREE;
            double px = (location.getLongitude() - a.longitude()) * cos * METERS_PER_DEGREE;
            double py = (location.getLatitude() - a.latitude()) * METERS_PER_DEGREE;
            double lengthSquared = bx * bx + by * by;
            double t = lengthSquared > 0 ? Math.max(0, Math.min(1, (px * bx + py * by) / lengthSquared)) : 0;
            double dx = px - t * bx;
            double dy = py - t * by;
            double off = dx * dx + dy * dy;
            double segment = NavigationRoute.distance(a, b);
            if (off < best) {
                best = off;
                traveled = along + t * segment;
            }
            along += segment;
        }
        return traveled;
    }
}
