/*
 * Test helpers for the service screen. prepare must run before the screen starts, so that the
 * stored user and work-order ids are in place. result and status read an order's stored outcome
 * back from the database. tapMarker and startLocationService act as the user and the phone would.
 */
package com.valdaro.vitadrive;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.valdaro.vitadrive.host.Device;
import com.valdaro.vitadrive.host.VitaRestServer;
import com.valdaro.vitadrive.model.DBContext;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrderResult;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStatus;
import com.valdaro.vitadrive.model.utility.ValueEventAdapter;
import com.valdaro.vitadrive.service.LocationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the service screen tests share: a signed-in driver (id 7) about to open a work order, and its result. */
public final class ServiceRun {
    private ServiceRun() {
    }

    public static VitaRestServer prepare(long orderId) throws Exception {
        Device.prepare();
        FirebaseDatabase.reset();
        VitaRestServer server = VitaRestServer.start();
        server.clear();
        // commit, unlike apply, writes synchronously, so the ids are stored by the time prepare
        // returns.
        RuntimeEnvironment.getApplication().getSharedPreferences("vitadrive", Context.MODE_PRIVATE).edit()
                .putLong("extra_user_id", 7).putLong("_extra_daily_work_order_id", orderId).commit();
        return server;
    }

    public static DailyWorkOrderResult result(long orderId) {
        // The holder is needed because the anonymous listener cannot assign a local; the result is
        // non-null only if the listener fires before this method returns.
        AtomicReference<DailyWorkOrderResult> result = new AtomicReference<>();
        DBContext.getInstance().getDailyWorkOrderResultDAO().addListenerForSingleValueEvent(orderId, new ValueEventAdapter() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result.set(snapshot.getValue(DailyWorkOrderResult.class));
            }
        });
        return result.get();
    }

    public static ResultStatus status(long orderId) {
        DailyWorkOrderResult result = result(orderId);
        // A missing stored result gives a null status rather than an exception.
        return result == null ? null : result.getStatus();
    }

    /** Taps the service screen's map marker of that title (its info window opens). */
    public static void tapMarker(Activity service, String title) {
        // getMapAsync hands the map to a callback, and the map is read only after Device.idle().
        AtomicReference<MapboxMap> map = new AtomicReference<>();
        ((MapView) service.findViewById(R.id.map_view)).getMapAsync(map::set);
        Device.idle();
        // Every marker with a matching title is tapped, not only the first.
        for (Marker marker : map.get().getMarkers())
            if (title.equals(marker.getTitle())) map.get().onMarkerTapped(marker);
    }

    /** Runs the LocationService that the screen started, as the phone would. */
    public static LocationManager startLocationService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        // Fails the test if the screen's next started service is anything else.
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // create then startCommand(flags 0, startId 1) calls onCreate and onStartCommand in the
        // order the system would.
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }
}
