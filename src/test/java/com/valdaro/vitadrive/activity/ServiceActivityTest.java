/*
 * Runs ServiceActivity under Robolectric against a daily work order written into the Firebase
 * realtime database. It checks which get-in fragment the activity hosts, how it moves from waiting
 * for the start area to ready, how keyboard card reads are counted against capacity, and when a
 * Bluetooth LE scan is registered. Each test writes the order with saveOrder, opens the activity,
 * and reads status and cards back through ServiceRun by ORDER_ID. setUp keeps the VitaRestServer
 * that ServiceRun.prepare returns so posted can look at what was sent to the result endpoint.
 * waitFor mixes real sleeps with main-looper idling because the location steps need both.
 */
package com.valdaro.vitadrive.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.ServiceRun;
import com.valdaro.vitadrive.fragment.dailyworkorder.RingServiceFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.SchoolServiceMultipleGetInFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.SchoolServiceOneByOneGetInFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.TransferServiceFragment;
import com.valdaro.vitadrive.host.Device;
import com.valdaro.vitadrive.host.VitaRestServer;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrderResult;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceActivityTest {
    /**
     * Key under dailyWorkOrders; saveOrder, order, result and status all use it, so they always
     * refer to the same order.
     */
    private static final long ORDER_ID = 501;
    /**
     * The single start area, which saveOrder also uses as the stop location; simulated fixes are
     * offset from it in latitude only.
     */
    private static final double START_LAT = 41.0151, START_LNG = 28.9795;

    /**
     * Assigned anew in setUp before each test; posted reads the bodies it recorded.
     */
    private VitaRestServer server;

    @Before
    public void setUp() throws Exception {
        server = ServiceRun.prepare(ORDER_ID);
    }

    @Test
    public void opensTheFragmentOfEachGetInAction() {
        // Row i pairs a getInAction with a serviceType and must line up with fragments[i]. For
        // example, row 2, {"IGNORE", "RING"}, expects RingServiceFragment, so both arrays must
        // keep the same order and length.
        String[][] cases = {{"ONE_BY_ONE", "SCHOOL"}, {"MULTIPLE", "SCHOOL"}, {"IGNORE", "RING"}, {"TRANSFER", "TRANSFER"}};
        Class<?>[] fragments = {SchoolServiceOneByOneGetInFragment.class, SchoolServiceMultipleGetInFragment.class,
                RingServiceFragment.class, TransferServiceFragment.class};
        for (int i = 0; i < cases.length; i++) {
            // Each case starts from a reset database before its own order is written.
            FirebaseDatabase.reset();
            // Starts one hour ahead (3,600,000 ms) with capacity 10; only the get-in action and
            // service type vary between cases.
            saveOrder(cases[i][0], cases[i][1], System.currentTimeMillis() + 3_600_000L, 10);
            ServiceActivity activity = open();
            Fragment hosted = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // The getInAction is the assertion message, so a failing row names itself.
            assertEquals(cases[i][0], fragments[i], hosted.getClass());
            assertEquals("Sabah Servisi", ((TextView) activity.findViewById(R.id.lbl_service_name)).getText().toString());
            // Finishing lets the next iteration open a fresh activity for the next order.
            activity.finish();
        }
    }

    @Test
    public void waitsForTheStartAreaAndIsReadyInsideIt() throws Exception {
        // Unlike the other tests' one-hour-ahead orders, the start time is now, so the run reaches
        // the start-location check awaited below.
        saveOrder("ONE_BY_ONE", "SCHOOL", System.currentTimeMillis(), 10);
        // Kept as a controller rather than built through open(), so the lifecycle can be paused,
        // stopped, restarted and resumed later.
        ActivityController<ServiceActivity> screen = Robolectric.buildActivity(ServiceActivity.class, new Intent(RuntimeEnvironment.getApplication(), ServiceActivity.class)).setup();
        ServiceActivity activity = screen.get();
        LocationManager locations = ServiceRun.startLocationService();

        // A fix is only simulated once the status is already waiting for start-location
        // validation.
        waitFor(() -> status() == ResultStatus.WAITING_FOR_START_LOCATION_VALIDATION);
        // A latitude offset of 0.01° is about 1.11 km (one degree is about 111 km), far outside
        // the 100 m startAreaToleranceInMeter.
        shadowOf(locations).simulateLocation(location(START_LAT + 0.01, START_LNG));   // about 1.1 km away
        // About 4.5 s of real time plus 5 s of main-looper time pass, and the status must still be
        // waiting afterwards.
        Thread.sleep(4500);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(ResultStatus.WAITING_FOR_START_LOCATION_VALIDATION, status());
        assertEquals("Başlatma alanına gidin.", ((TextView) activity.findViewById(R.id.lbl_status_title)).getText().toString());
        // A pause/stop then restart/resume cycle, after which a near fix must still be validated.
        screen.pause().stop();                                                        // the driver leaves the app and comes back
        screen.restart().resume();
        Device.idle();

        // An offset of 0.0002° is about 22 m, inside the 100 m tolerance.
        shadowOf(locations).simulateLocation(location(START_LAT + 0.0002, START_LNG)); // about 20 m away
        // The status, the title text and the post to the server are each awaited separately, so
        // none depends on the moment another appears.
        waitFor(() -> status() == ResultStatus.READY_FOR_STARTED_WITH_ONE_BY_ONE);
        waitFor(() -> "Validasyonlar tamamlandı.".equals(((TextView) activity.findViewById(R.id.lbl_status_title)).getText().toString()));
        waitFor(() -> posted("READY_FOR_STARTED_WITH_ONE_BY_ONE"));
    }

    @Test
    public void aKeyboardCardReadCountsOnceAndNotPastCapacity() {
        // Capacity 1, so after one accepted card any further card is over capacity.
        saveOrder("IGNORE", "RING", System.currentTimeMillis() + 3_600_000L, 1);
        ServiceActivity activity = open();
        // The same card twice, then a different one. One stored card and "1/1" mean the repeat is
        // not counted and the new card is refused at capacity.
        typeCard(activity, "12345678901234567");
        typeCard(activity, "12345678901234567");
        typeCard(activity, "76543210987654321");
        assertEquals(1, result().getCardList().size());
        assertEquals("1/1", ((TextView) activity.findViewById(R.id.tv_card_count)).getText().toString());
    }

    @Test
    public void anOrderWithoutCapacityOpensAndCountsCards() {
        saveOrder("IGNORE", "RING", System.currentTimeMillis() + 3_600_000L, 1);
        // Capacity is removed after saving. The activity must still open, and the count shows 48
        // as its denominator.
        order().child("capacity").removeValue();
        ServiceActivity activity = open();
        typeCard(activity, "12345678901234567");
        assertEquals(1, result().getCardList().size());
        assertEquals("1/48", ((TextView) activity.findViewById(R.id.tv_card_count)).getText().toString());
    }

    @Test
    public void aCardReaderOrderAsksToTurnBluetoothOnAndScansOnlyWhileShown() {
        saveOrder("MULTIPLE", "SCHOOL", System.currentTimeMillis() + 3_600_000L, 10);
        // bluetoothValidation is set after saveOrder, on the same node that order() points at.
        order().child("bluetoothValidation").setValue(1);
        ActivityController<ServiceActivity> controller = Robolectric.buildActivity(ServiceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ServiceActivity.class)).setup();
        Device.idle();
        // Opening the screen must ask, for a result, to enable Bluetooth.
        ShadowActivity.IntentForResult asked = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
        BluetoothAdapter adapter = ((BluetoothManager) controller.get().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter is enabled before RESULT_OK is delivered, so the scan starts with Bluetooth
        // on.
        adapter.enable();
        shadowOf(controller.get()).receiveResult(asked.intent, Activity.RESULT_OK, null);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        // Exactly one scan callback while shown. Stopping clears it, and starting again brings one
        // back.
        assertEquals(1, scanner.getScanCallbacks().size());
        controller.stop();
        assertTrue(scanner.getScanCallbacks().isEmpty());
        controller.start();
        Device.idle();
        assertEquals(1, scanner.getScanCallbacks().size());
    }

    private static DatabaseReference order() {
        // Points at the node saveOrder writes, so a test can change a single field of the saved
        // order.
        return FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrders").child(String.valueOf(ORDER_ID));
    }

    /**
     * Builds the order as a Gson tree and converts it to a Map for setValue. Gson turns every
     * number in an untyped Map into a Double, so ORDER_ID is stored as 501.0.
     */
    private static void saveOrder(String getInAction, String serviceType, long startTime, int capacity) {
        JsonObject area = new JsonObject();
        area.addProperty("latitude", START_LAT);
        area.addProperty("longitude", START_LNG);
        JsonArray areas = new JsonArray();
        areas.add(area);
        JsonObject stop = new JsonObject();
        stop.addProperty("title", "Ayşe Yılmaz");
        stop.addProperty("description", "Ayşe Yılmaz");
        // The same area object serves as the start area and the only stop's location.
        stop.add("location", area);
        JsonArray stops = new JsonArray();
        stops.add(stop);
        JsonObject order = new JsonObject();
        order.addProperty("id", ORDER_ID);
        order.addProperty("userId", 7);
        order.addProperty("name", "Sabah Servisi");
        order.addProperty("serviceNumber", "34 ABC 12");
        order.addProperty("serviceType", serviceType);
        order.addProperty("getInAction", getInAction);
        order.addProperty("startTime", startTime);
        // A 10-minute start-time tolerance and a 100 m start-area tolerance; the location test's
        // offsets are chosen around the 100 m value.
        order.addProperty("startTimeToleranceInMinute", 10);
        order.addProperty("startAreaToleranceInMeter", 100);
        order.addProperty("speedLimit", 50);
        order.addProperty("capacity", capacity);
        order.add("startAreas", areas);
        order.add("stops", stops);
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrders")
                .child(String.valueOf(ORDER_ID)).setValue(new com.google.gson.Gson().fromJson(order, java.util.Map.class));
    }

    private static ServiceActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceActivity.class);
        // setup() runs create, start and resume; Device.idle runs before returning, so callers
        // look at the state after it.
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class, intent).setup().get();
        Device.idle();
        return activity;
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A 5 m accuracy, with both clocks set to now, so the fix carries the moment it was
        // simulated.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static void typeCard(ServiceActivity activity, String digits) {
        // A "0" is appended after the digits. Each character maps to KEYCODE_0 plus its digit,
        // e.g. '7' becomes KEYCODE_7, so only digit strings give valid digit key codes.
        for (char digit : (digits + "0").toCharArray()) {
            int code = KeyEvent.KEYCODE_0 + (digit - '0');
            // Only onKeyUp is called, with an ACTION_UP event; no key-down is sent.
            activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        Device.idle();
    }

    private static DailyWorkOrderResult result() {
        return ServiceRun.result(ORDER_ID);
    }

    private static ResultStatus status() {
        return ServiceRun.status(ORDER_ID);
    }

    private boolean posted(String status) {
        try {
            // True when any body posted to the result endpoint has a status field equal to the
            // given one. Any exception counts as not yet posted, so waitFor keeps polling.
            return server.posted("drive/workorder/resultv3").stream()
                    .anyMatch(body -> body.has("status") && status.equals(body.get("status").getAsString()));
        } catch (Exception e) {
            return false;
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of a 100 ms sleep plus idling the main looper, about 10 s. The final
        // assertion fails if the condition still does not hold.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
