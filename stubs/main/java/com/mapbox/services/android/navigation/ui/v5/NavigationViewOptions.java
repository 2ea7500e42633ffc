// Stand-in for Mapbox Navigation UI's NavigationViewOptions (com.mapbox.mapboxsdk:mapbox-android-navigation-ui): the route and listeners a NavigationView runs with.
package com.mapbox.services.android.navigation.ui.v5;

import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.services.android.navigation.ui.v5.listeners.NavigationListener;
import com.mapbox.services.android.navigation.ui.v5.listeners.RouteListener;
import com.mapbox.services.android.navigation.v5.routeprogress.ProgressChangeListener;

public final class NavigationViewOptions {

    private final DirectionsRoute directionsRoute;
    private final boolean shouldSimulateRoute;
    private final NavigationListener navigationListener;
    private final ProgressChangeListener progressChangeListener;
    private final RouteListener routeListener;

    private NavigationViewOptions(Builder builder) {
        this.directionsRoute = builder.directionsRoute;
        this.shouldSimulateRoute = builder.shouldSimulateRoute;
        this.navigationListener = builder.navigationListener;
        this.progressChangeListener = builder.progressChangeListener;
        this.routeListener = builder.routeListener;
    }

    public static Builder builder() {
        return new Builder();
    }

    public DirectionsRoute directionsRoute() {
        return directionsRoute;
    }

    /**
     * The flag is only stored; NavigationView never reads it, so no simulated drive runs, whereas
     * the Mapbox SDK replays the route when it is set.
     */
    public boolean shouldSimulateRoute() {
        return shouldSimulateRoute;
    }

    public NavigationListener navigationListener() {
        return navigationListener;
    }

    public ProgressChangeListener progressChangeListener() {
        return progressChangeListener;
    }

    public RouteListener routeListener() {
        return routeListener;
    }

    public static final class Builder {

        private DirectionsRoute directionsRoute;
        private boolean shouldSimulateRoute;
        private NavigationListener navigationListener;
        private ProgressChangeListener progressChangeListener;
        private RouteListener routeListener;

        public Builder directionsRoute(DirectionsRoute directionsRoute) {
            this.directionsRoute = directionsRoute;
            return this;
        }

        public Builder shouldSimulateRoute(boolean shouldSimulateRoute) {
            this.shouldSimulateRoute = shouldSimulateRoute;
            return this;
        }

        public Builder navigationListener(NavigationListener navigationListener) {
            this.navigationListener = navigationListener;
            return this;
        }

        public Builder progressChangeListener(ProgressChangeListener progressChangeListener) {
            this.progressChangeListener = progressChangeListener;
            return this;
        }

        public Builder routeListener(RouteListener routeListener) {
            this.routeListener = routeListener;
            return this;
        }

        public NavigationViewOptions build() {
            if (directionsRoute == null) {
                throw new IllegalStateException("Missing required properties: directionsRoute");
            }
            return new NavigationViewOptions(this);
        }
    }
}
