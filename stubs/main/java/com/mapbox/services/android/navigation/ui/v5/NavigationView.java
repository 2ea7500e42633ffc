// Stand-in for Mapbox Navigation UI's NavigationView (com.mapbox.mapboxsdk:mapbox-android-navigation-ui): a FrameLayout with the feedback button; runs a MapboxNavigation and hands its progress and the arrival to the listeners; draws no map.
package com.mapbox.services.android.navigation.ui.v5;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.services.android.navigation.v5.navigation.MapboxNavigation;
import com.mapbox.services.android.navigation.v5.routeprogress.ProgressChangeListener;
import com.mapbox.services.android.navigation.v5.routeprogress.RouteProgress;
import com.valdaro.vitadrive.R;

public class NavigationView extends FrameLayout {

    // the SDK's maneuver zone: within it of the destination the driver has arrived
    private static final double ARRIVAL_RADIUS_METERS = 40;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MapboxNavigation navigation;
    private NavigationViewOptions options;
    private boolean running;
    private boolean arrived;

    public NavigationView(@NonNull Context context) {
        this(context, null);
    }

    public NavigationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ImageButton feedbackFab = new ImageButton(context);
        feedbackFab.setId(R.id.feedbackFab);
        addView(feedbackFab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    // a recreated view starts anew (no navigation service outlives the screen here), so there is no state to restore
    public void onCreate(@Nullable Bundle savedInstanceState) {
    }

    // the callback comes on the main thread once the (absent) map is ready; the camera position is not kept (no map)
    public void initialize(final OnNavigationReadyCallback onNavigationReadyCallback, CameraPosition initialMapCameraPosition) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onNavigationReadyCallback.onNavigationReady(running);
            }
        });
    }

    public void startNavigation(NavigationViewOptions options) {
        if (navigation != null) {
            navigation.onDestroy();
        }
        this.options = options;
        this.arrived = false;
        this.running = true;
        navigation = new MapboxNavigation(getContext(), Mapbox.getAccessToken() != null ? Mapbox.getAccessToken() : "");
        navigation.addProgressChangeListener(new ProgressChangeListener() {
            @Override
            public void onProgressChange(android.location.Location location, RouteProgress routeProgress) {
                onProgress(location, routeProgress);
            }
        });
        if (options.navigationListener() != null) {
            options.navigationListener().onNavigationRunning();
        }
        navigation.startNavigation(options.directionsRoute());
    }

    private void onProgress(android.location.Location location, RouteProgress routeProgress) {
        if (options.progressChangeListener() != null) {
            options.progressChangeListener().onProgressChange(location, routeProgress);
        }
        if (!arrived && routeProgress.distanceRemaining() <= ARRIVAL_RADIUS_METERS) {
            arrived = true;
            if (options.routeListener() != null) {
                options.routeListener().onArrival();
            }
        }
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        if (navigation != null) {
            navigation.onDestroy();
            navigation = null;
        }
        running = false;
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}
