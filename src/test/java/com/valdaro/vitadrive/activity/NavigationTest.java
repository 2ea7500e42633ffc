/*
 * Robolectric tests of navigation to stops during a service run. Setup resets the database and
 * stores one order and one result under id 601. Tests then either start SingleNavigationActivity
 * with the extras ServiceActivity would send, or open ServiceActivity through ServiceRun with
 * their own two-stop data. The drive helper moves time forward and feeds GPS fixes, and each test
 * then checks the speed warning sound, the arrival dialog, the started activities and their
 * results, and the stop statuses written to the result.
 */
package com.valdaro.vitadrive.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.mapbox.geojson.Point;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.ServiceRun;
import com.valdaro.vitadrive.host.Device;
import com.valdaro.vitadrive.host.Speaker;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrder;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrderResult;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStatus;
import com.valdaro.vitadrive.model.entity.dailyworkorder.StopStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: navigating to a stop warns over the speed limit and takes attendance on arrival; from the service screen. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private static final long ORDER_ID = 601;
    /**
     * The start point and both stops; each stop's coordinates match the latitude and longitude
     * written in the JSON strings below.
     */
    private static final double FROM_LAT = 41.0151, FROM_LNG = 28.9795, STOP_LAT = 41.0250, STOP_LNG = 28.9900;
    private static final double STOP2_LAT = 41.0350, STOP2_LNG = 29.0000;
    /**
     * The JSON strings use single quotes and unquoted keys, which Gson's fromJson accepts because
     * it reads leniently.
     */
    private static final String TWO_STOPS = "[{title:'07:40',description:'Elif Demir',location:{latitude:41.025,longitude:28.99}},"
            + "{title:'07:50',description:'Can Öz',location:{latitude:41.035,longitude:29.0}}]";
    private static final String ORDER = "{id:601,userId:7,name:'Sabah Servisi',serviceType:'SCHOOL',getInAction:'MULTIPLE',speedLimit:50,"
            + "stops:[{title:'07:40',description:'Elif Demir',location:{latitude:41.025,longitude:28.99}}]}";
    private static final String RESULT = "{id:601,status:'STARTED_WITH_MULTIPLE_GET_IN',stopStatuses:[{stopStatus:'NOT_CHECKED',"
            + "pinLocation:{description:'Elif Demir',location:{latitude:41.025,longitude:28.99}}}]}";

    private LocationManager locations;

    @Before
    public void setUp() {
        Device.prepare();
        FirebaseDatabase.reset();
        put("dailyWorkOrders", ORDER);
        put("dailyWorkOrderResults", RESULT);
        locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
    }

    @Test
    public void warnsOverTheSpeedLimitAndTakesAttendanceOnArrival() {
        // The intent carries ORDER, whose speedLimit of 50 must appear in the speed limit view.
        Activity navigation = Device.start(navigationIntent(SingleNavigationActivity.class));
        assertEquals("50", ((TextView) navigation.findViewById(R.id.tv_speed_limit)).getText().toString());

        // A speed of 13 m/s is 13 × 3.6 = 46.8 km/h, so no warning plays; the next fix at 15 m/s
        // is 15 × 3.6 = 54 km/h, over 50, so the hiz_asimi sound must have played.
        drive(41.018, 28.983, 13);                                  // 47 km/h: under the limit of 50
        assertFalse(Speaker.played(R.raw.hiz_asimi));
        drive(41.020, 28.985, 15);                                  // 54 km/h
        assertTrue(Speaker.played(R.raw.hiz_asimi));

        // A slow fix at the stop's coordinates must open the arrival dialog, whose text names the
        // stop's description.
        drive(STOP_LAT, STOP_LNG, 2);                               // at the stop
        Dialog arrival = ShadowDialog.getLatestDialog();
        assertTrue(arrival.isShowing());
        assertEquals("Elif Demir adlı Öğrenci İndir", ((TextView) arrival.findViewById(R.id.lbl_arrival_description)).getText().toString());

        // Confirming arrival must set the first stop to OK, set the result to
        // WAITING_FOR_FINISH_LOCATION_VALIDATION, finish navigation and start ServiceActivity.
        arrival.findViewById(R.id.lbl_ok).performClick();
        Device.idle();
        DailyWorkOrderResult result = result();
        assertEquals(StopStatus.OK, result.getStopStatuses().get(0).getStopStatus());
        assertEquals(ResultStatus.WAITING_FOR_FINISH_LOCATION_VALIDATION, result.getStatus());
        assertTrue(navigation.isFinishing());
        assertEquals(ServiceActivity.class.getName(), shadowOf(navigation).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void multipleNavigationFromTheServiceScreenGoesThroughTheStopsAndHandsBack() throws Exception {
        ServiceActivity service = openOneByOne("READY_FOR_STARTED_WITH_ONE_BY_ONE");
        service.findViewById(R.id.rl_multiple_navigation).performClick();
        // The first click happens before any fix has been simulated, and must start nothing.
        assertNull(shadowOf(service).getNextStartedActivityForResult());     // no GPS fix yet
        drive(FROM_LAT, FROM_LNG, 0);
        service.findViewById(R.id.rl_multiple_navigation).performClick();
        double[][] stops = {{STOP_LAT, STOP_LNG}, {STOP2_LAT, STOP2_LNG}};
        for (int leg = 0; leg < stops.length; leg++) {
            ShadowActivity.IntentForResult started = shadowOf(service).getNextStartedActivityForResult();
            // Each leg must be started for result with request code 53, carrying the leg's index
            // as position and the stop as destination.
            assertEquals(53, started.requestCode);
            assertEquals(leg, started.intent.getIntExtra(ServiceActivity.DAILYWORKORDERPOSITION, -1));
            // Point.fromLngLat takes longitude first, so the stop's pair is passed in swapped
            // order.
            assertEquals(Point.fromLngLat(stops[leg][1], stops[leg][0]), started.intent.getSerializableExtra(ServiceActivity.DESTINATION_LOCATION));
            Activity navigation = Device.start(started.intent);
            drive(stops[leg][0], stops[leg][1], 2);
            assertTrue(navigation.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(navigation).getResultCode());
            // Feeding RESULT_OK back to the service screen must start the next leg. After the
            // second leg nothing more is started, and the first stop stays NOT_CHECKED, so this
            // route does not record attendance.
            shadowOf(service).receiveResult(started.intent, Activity.RESULT_OK, null);
        }
        assertNull(shadowOf(service).getNextStartedActivityForResult());
        assertEquals(StopStatus.NOT_CHECKED, result().getStopStatuses().get(0).getStopStatus());
    }

    @Test
    public void oneByOneMarkerNavigatesToThatStudentAndRecordsHim() throws Exception {
        ServiceActivity service = openOneByOne("STARTED_WITH_ONE_BY_ONE_GET_IN");
        drive(FROM_LAT, FROM_LNG, 0);
        ServiceRun.tapMarker(service, "Can Öz");
        service.findViewById(R.id.rl_navigation_bg).performClick();
        Activity navigation = Device.follow();
        assertTrue(navigation instanceof SingleNavigationActivity);
        drive(STOP2_LAT, STOP2_LNG, 2);
        Dialog arrival = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) arrival.findViewById(R.id.lbl_arrival_description)).getText().toString().startsWith("Can Öz"));
        arrival.findViewById(R.id.lbl_ok).performClick();
        Device.idle();
        assertEquals(StopStatus.NOT_CHECKED, result().getStopStatuses().get(0).getStopStatus());
        assertEquals(StopStatus.OK, result().getStopStatuses().get(1).getStopStatus());
    }

    @Test
    public void aTransferPassengerInTheCarOpensMapsAtTheDropOff() throws Exception {
        // The passenger's stop has separate drop-off coordinates, and its status is GET_IN,
        // meaning the passenger is already in the car.
        ServiceRun.prepare(ORDER_ID);
        String stop = "{title:'09:00',description:'Ayşe Yılmaz',location:{latitude:41.025,longitude:28.99,dropOffLatitude:41.035,dropOffLongitude:29.0}}";
        put("dailyWorkOrders", "{id:601,userId:7,name:'Transfer',serviceType:'TRANSFER',getInAction:'TRANSFER',capacity:4,stops:[" + stop + "]}");
        put("dailyWorkOrderResults", "{id:601,status:'STARTED_WITH_TRANSFER_GET_IN',stopStatuses:[{stopStatus:'GET_IN',pinLocation:" + stop + "}]}");
        ServiceActivity service = (ServiceActivity) Device.start(new Intent(RuntimeEnvironment.getApplication(), ServiceActivity.class));
        ServiceRun.tapMarker(service, "Ayşe Yılmaz");
        service.findViewById(R.id.rl_navigation_bg).performClick();
        // Instead of an in-app navigation screen, the service screen starts a maps intent whose
        // query holds the drop-off point 41.035,29.0, not the pickup point 41.025,28.99.
        assertEquals("http://maps.google.com/maps?q=loc:41.035,29.0 (Bırakılış Adresi)", shadowOf(service).getNextStartedActivity().getDataString());
    }

    /** The service screen of a one-by-one school service of two students at two stops, its LocationService running. */
    private ServiceActivity openOneByOne(String status) throws Exception {
        // ServiceRun.prepare runs before the data is written, the activity starts after it, and
        // the location service starts last; the tests call them in this order.
        ServiceRun.prepare(ORDER_ID);
        // The stored status decides which one-by-one phase the screen opens in; both stops begin
        // NOT_CHECKED.
        put("dailyWorkOrders", "{id:601,userId:7,name:'Sabah Servisi',serviceType:'SCHOOL',getInAction:'ONE_BY_ONE',capacity:16,stops:" + TWO_STOPS + "}");
        put("dailyWorkOrderResults", "{id:601,status:'" + status + "',stopStatuses:["
                + "{stopStatus:'NOT_CHECKED',pinLocation:{description:'Elif Demir',location:{latitude:41.025,longitude:28.99}}},"
                + "{stopStatus:'NOT_CHECKED',pinLocation:{description:'Can Öz',location:{latitude:41.035,longitude:29.0}}}]}");
        ServiceActivity service = (ServiceActivity) Device.start(new Intent(RuntimeEnvironment.getApplication(), ServiceActivity.class));
        ServiceRun.startLocationService();
        return service;
    }

    /** The intent ServiceActivity starts navigation to the stop with. */
    private static Intent navigationIntent(Class<? extends Activity> type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // ORDER is parsed into a DailyWorkOrder so the activity receives the same object type
        // ServiceActivity would send.
        intent.putExtra(ServiceActivity.DAILYWORKORDER, new Gson().fromJson(ORDER, DailyWorkOrder.class));
        intent.putExtra(ServiceActivity.LAST_LOCATION, location(FROM_LAT, FROM_LNG, 0));
        intent.putExtra(ServiceActivity.DAILYWORKORDERID, ORDER_ID);
        intent.putExtra(ServiceActivity.DESTINATION_LOCATION, Point.fromLngLat(STOP_LNG, STOP_LAT));
        intent.putExtra(ServiceActivity.DAILYWORKORDERPOSITION, 0);
        return intent;
    }

    /**
     * The main looper is moved forward two seconds before each fix, so consecutive fixes are
     * spaced in time; the looper is idled afterwards so the activity handles the fix before the
     * test checks it.
     */
    private void drive(double latitude, double longitude, float metersPerSecond) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        shadowOf(locations).simulateLocation(location(latitude, longitude, metersPerSecond));
        Device.idle();
    }

    /**
     * A GPS fix with the given speed, 5 m accuracy, and both a wall-clock time and an
     * elapsed-realtime time taken now.
     */
    private static Location location(double latitude, double longitude, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static void put(String path, String json) {
        // Each JSON string is turned into a Map and written under <path>/601, replacing what setUp
        // or an earlier put stored there.
        FirebaseDatabase.getInstance().getReference(path).child(String.valueOf(ORDER_ID)).setValue(new Gson().fromJson(json, Map.class));
    }

    private static DailyWorkOrderResult result() {
        return ServiceRun.result(ORDER_ID);
    }
}
