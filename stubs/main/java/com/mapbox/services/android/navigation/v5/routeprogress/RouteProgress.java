// Stand-in for Mapbox Navigation's RouteProgress (com.mapbox.mapboxsdk:mapbox-android-navigation): how far along the route the device is.
package com.mapbox.services.android.navigation.v5.routeprogress;

import com.mapbox.api.directions.v5.models.DirectionsRoute;

public class RouteProgress {

    private final DirectionsRoute directionsRoute;
    private final double distanceTraveled;

    /**
     * Built directly from a travelled distance; the real class is filled in by the navigation
     * service from location updates.
     */
    public RouteProgress(DirectionsRoute directionsRoute, double distanceTraveled) {
        this.directionsRoute = directionsRoute;
        this.distanceTraveled = distanceTraveled;
    }

    public DirectionsRoute directionsRoute() {
        return directionsRoute;
    }

    // metres
    public double distanceTraveled() {
        return distanceTraveled;
    }

    // metres
    public double distanceRemaining() {
        return Math.max(0, directionsRoute.distance() - distanceTraveled);
    }

    public float fractionTraveled() {
        return directionsRoute.distance() > 0 ? (float) Math.min(1, distanceTraveled / directionsRoute.distance()) : 1f;
    }
}
