// Stand-in for Mapbox Navigation's NavigationRoute (com.mapbox.mapboxsdk:mapbox-android-navigation): a straight-line route through the given points, computed here (no Directions API).
package com.mapbox.services.android.navigation.v5.navigation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.mapbox.api.directions.v5.models.DirectionsResponse;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.api.directions.v5.models.LegStep;
import com.mapbox.api.directions.v5.models.RouteLeg;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class NavigationRoute {

    static final int PRECISION_6 = 6;
    private static final double EARTH_RADIUS_METERS = 6371008.8;
    // assumed driving speed for the durations: 50 km/h
    private static final double SPEED_METERS_PER_SECOND = 50 / 3.6;

    private final List<Point> coordinates;

    private NavigationRoute(List<Point> coordinates) {
        this.coordinates = coordinates;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    // answers on the main thread, as Retrofit does on Android
    public void getRoute(final Callback<DirectionsResponse> callback) {
        final Call<DirectionsResponse> call = new LocalCall(buildResponse());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                call.enqueue(callback);
            }
        });
    }

    private DirectionsResponse buildResponse() {
        List<RouteLeg> legs = new ArrayList<>();
        double distance = 0;
        for (int i = 1; i < coordinates.size(); i++) {
            double legDistance = distance(coordinates.get(i - 1), coordinates.get(i));
            distance += legDistance;
            // Each leg gets no steps, so unlike real Directions responses this route carries no
            // turn instructions or maneuvers.
            legs.add(RouteLeg.builder()
                    .distance(legDistance)
                    .duration(legDistance / SPEED_METERS_PER_SECOND)
                    .summary("")
                    .steps(Collections.<LegStep>emptyList())
                    .build());
        }
        DirectionsRoute route = DirectionsRoute.builder()
                .distance(distance)
                .duration(distance / SPEED_METERS_PER_SECOND)
                .weight(distance / SPEED_METERS_PER_SECOND)
                .weightName("duration")
                .geometry(LineString.fromLngLats(coordinates).toPolyline(PRECISION_6))
                .legs(legs)
                .build();
        List<DirectionsRoute> routes = new ArrayList<>();
        routes.add(route);
        return DirectionsResponse.builder()
                .code("Ok")
                .routes(routes)
                .build();
    }

    // great-circle distance in metres
    static double distance(Point from, Point to) {
        double lat1 = Math.toRadians(from.latitude());
        double lat2 = Math.toRadians(to.latitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.longitude() - from.longitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METERS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static final class Builder {

        private Point origin;
        private Point destination;
        private final List<Point> waypoints = new ArrayList<>();

        /**
         * The access token is ignored here, while the real builder needs it to sign its Directions
         * API request.
         */
        public Builder accessToken(String accessToken) {
            return this;
        }

        public Builder origin(@NonNull Point origin) {
            this.origin = origin;
            return this;
        }

        public Builder addWaypoint(@NonNull Point waypoint) {
            this.waypoints.add(waypoint);
            return this;
        }

        public Builder destination(@NonNull Point destination) {
            this.destination = destination;
            return this;
        }

        // one straight-line route only: there are no alternatives to give
        public Builder alternatives(Boolean alternatives) {
            return this;
        }

        public NavigationRoute build() {
            if (origin == null || destination == null) {
                throw new IllegalStateException("An origin and destination are required before making the directions API request.");
            }
            List<Point> coordinates = new ArrayList<>();
            coordinates.add(origin);
            coordinates.addAll(waypoints);
            coordinates.add(destination);
            return new NavigationRoute(coordinates);
        }
    }

    // A Call whose answer is already at hand.
    private static final class LocalCall implements Call<DirectionsResponse> {

        private final DirectionsResponse response;
        private boolean executed;
        private boolean canceled;

        LocalCall(DirectionsResponse response) {
            this.response = response;
        }

        @Override
        public Response<DirectionsResponse> execute() {
            // Running a call a second time succeeds again here, whereas Retrofit's calls throw
            // IllegalStateException when executed or enqueued twice.
            executed = true;
            return Response.success(response);
        }

        @Override
        public void enqueue(Callback<DirectionsResponse> callback) {
            // The callback runs at once on the calling thread; Retrofit on Android would answer
            // later on the main thread.
            executed = true;
            if (canceled) {
                callback.onFailure(this, new java.io.IOException("Canceled"));
            } else {
                callback.onResponse(this, Response.success(response));
            }
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<DirectionsResponse> clone() {
            return new LocalCall(response);
        }

        @Override
        public Request request() {
            throw new UnsupportedOperationException("No HTTP request: the route is computed locally");
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }
}
