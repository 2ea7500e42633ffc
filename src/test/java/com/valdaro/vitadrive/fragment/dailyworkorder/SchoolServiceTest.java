/*
 * Runs the school service screen end to end under Robolectric. Each test writes a daily work order
 * into the Firebase database and opens ServiceActivity. It then acts as the driver (swiping rows,
 * clicking views, feeding QR codes or a GPS fix) and as the office (writing into the order's
 * result). Progress is read back through ServiceRun's stored result and status, and through the
 * bodies the REST server has received. Two clocks are in play: pass moves the main looper's clock
 * so the swipe undo timers fire, while waitFor sleeps in real time for REST answers and only runs
 * tasks already due.
 */
package com.valdaro.vitadrive.fragment.dailyworkorder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.ServiceRun;
import com.valdaro.vitadrive.activity.ServiceActivity;
import com.valdaro.vitadrive.fragment.dialog.FinishedQrCodeFragment;
import com.valdaro.vitadrive.host.Device;
import com.valdaro.vitadrive.host.VitaRestServer;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrderResult;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStatus;
import com.valdaro.vitadrive.model.entity.dailyworkorder.StopStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A morning school service of three students at two stops, run through ServiceActivity's fragment. */
@RunWith(RobolectricTestRunner.class)
public class SchoolServiceTest {
    /**
     * ORDER_ID is the child key of both the order and its result in Firebase and the order id put
     * in the preferences; SERVICE_ID becomes the order's serviceId, and the QR texts in the first
     * test are built from it.
     */
    private static final long ORDER_ID = 601;
    private static final long SERVICE_ID = 900;

    /**
     * A new server is started in each setUp; posted and last read the request bodies it holds, and
     * endSession makes it refuse calls.
     */
    private VitaRestServer server;

    @Before
    public void setUp() throws Exception {
        Device.prepare();
        // Resetting the database keeps writes made by an earlier test from reaching this one.
        FirebaseDatabase.reset();
        server = VitaRestServer.start();
        // Clearing drops bodies held from earlier tests, so posted and last see only this test's
        // calls.
        server.clear();
        // Seeds user 7, the same userId saveOrder writes into the order, and ORDER_ID; commit
        // writes synchronously, so both values are in place before open starts the activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("vitadrive", Context.MODE_PRIVATE).edit()
                .putLong("extra_user_id", 7).putLong("_extra_daily_work_order_id", ORDER_ID).commit();
    }

    @Test
    public void multipleGetInTakesTheRollStartsAndFinishesByQr() throws Exception {
        saveOrder("MULTIPLE");
        ServiceActivity activity = open();
        // With getInAction MULTIPLE the service first waits for the roll at pick-up before it can
        // be started.
        waitFor(() -> status() == ResultStatus.WAITING_FOR_START_ATTENDANCE_RECORD_VALIDATION);
        SchoolServiceMultipleGetInFragment fragment = (SchoolServiceMultipleGetInFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView rows = fragment.getView().findViewById(R.id.rv_route_list);

        swipe(rows, 0, ItemTouchHelper.RIGHT);                    // Ali is on board
        // 7000 ms is past the undo window: below, a swipe clicked back at 3000 ms stays
        // NOT_CHECKED, while one left alone is confirmed by 7000 ms.
        pass(7000);
        assertEquals(StopStatus.OK, stop(0));
        View ali = holder(rows, 0).itemView;                      // his name stays readable on his row's colour
        // Both values are colour ints; if they were equal, the name would vanish into the row
        // background.
        assertNotEquals(((ColorDrawable) ali.findViewById(R.id.ll_container).getBackground()).getColor(),
                ((TextView) ali.findViewById(R.id.lbl_title)).getCurrentTextColor());
        swipe(rows, 2, ItemTouchHelper.RIGHT);                    // Mehmet, by mistake: undone within the undo time
        pass(3000);
        holder(rows, 2).itemView.performClick();
        pass(7000);
        assertEquals(StopStatus.NOT_CHECKED, stop(2));
        swipe(rows, 1, ItemTouchHelper.LEFT);                     // Ayşe is absent: confirmed when the undo time is out
        pass(3000);
        // At 3000 ms the left swipe is still pending, and it turns NOT_OK only between 3000 and
        // 7000 ms, so the stop status is stored only once the undo time runs out.
        assertEquals(StopStatus.NOT_CHECKED, stop(1));
        pass(4000);
        assertEquals(StopStatus.NOT_OK, stop(1));
        swipe(rows, 2, ItemTouchHelper.RIGHT);
        pass(7000);
        assertEquals(StopStatus.OK, stop(2));
        // The confirmed absence is sent to resultv2 as a body holding the quoted text NOT_OK.
        waitFor(() -> posted("drive/workorder/resultv2", "NOT_OK"));

        // All three conditions must hold together; the status and the resultv3 post alone could
        // let the click land while the progress bar is still shown.
        waitFor(() -> status() == ResultStatus.READY_FOR_STARTED_WITH_MULTIPLE && posted("drive/workorder/resultv3", "READY_FOR_STARTED_WITH_MULTIPLE")
                && progress(activity) == View.GONE);               // and its answer handled
        activity.findViewById(R.id.ll_start_service).performClick();
        waitFor(() -> status() == ResultStatus.STARTED_WITH_MULTIPLE_GET_IN);
        // Once started, the roll is split: rv_route_list keeps the two students on board and
        // rv_route_list_2 holds the absent one, hence the counts 2 and 1.
        RecyclerView absent = fragment.getView().findViewById(R.id.rv_route_list_2);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(1, absent.getAdapter().getItemCount());
        holder(rows, 1).itemView.performClick();                  // Mehmet's drop-off point on the map is his own
        idle();
        // The menu dialog is kept in a local, because the navigation chooser opens over it and
        // becomes the latest dialog.
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.ll_navigation).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_google_maps).performClick();
        // The started intent wraps the map intent in EXTRA_INTENT, so the map's data is read from
        // that extra.
        Intent map = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // After the split, row 1 of the present list is the stop status at index 2, so its own pin
        // latitude, not the first stop's, must follow "loc:" in the map URI.
        assertTrue(map.getDataString().contains("loc:" + result().getStopStatuses().get(2).getPinLocation().getLocation().getLatitude() + ","));
        menu.findViewById(R.id.lbl_close).performClick();
        holder(absent, 0).itemView.findViewById(R.id.iv_undo).performClick();   // Ayşe came after all: back on the list
        idle();
        // Putting an absent student back asks for confirmation, and lbl_ok accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.lbl_ok).performClick();
        idle();
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(0, absent.getAdapter().getItemCount());
        assertEquals(StopStatus.NOT_CHECKED, stop(1));
        assertEquals(1, rows.getItemDecorationCount());           // one swipe helper on the list, however often the state is entered

        swipe(rows, 0, ItemTouchHelper.RIGHT);                    // Ali gets off at school
        pass(7000);
        assertEquals(StopStatus.OK, stop(0));
        // The office's write to stop 0 reaches the open fragment's result, and the row's attended
        // mark is hidden again.
        officeResets(0);
        assertEquals(StopStatus.NOT_CHECKED, fragment.getDailyWorkOrderResult().getStopStatuses().get(0).getStopStatus());
        assertEquals(View.INVISIBLE, holder(rows, 0).itemView.findViewById(R.id.vv_attended).getVisibility());

        // Each row gets its own 7000 ms, so every undo window ends before the next swipe.
        swipe(rows, 0, ItemTouchHelper.RIGHT);
        pass(7000);
        swipe(rows, 1, ItemTouchHelper.RIGHT);
        pass(7000);
        swipe(rows, 2, ItemTouchHelper.RIGHT);
        pass(7000);
        // With every student confirmed, the status moves to READY_FOR_MULTIPLE_GET_OFF_FINISH, and
        // the start button now finishes the service.
        waitFor(() -> status() == ResultStatus.READY_FOR_MULTIPLE_GET_OFF_FINISH && posted("drive/workorder/resultv3", "READY_FOR_MULTIPLE_GET_OFF_FINISH")
                && progress(activity) == View.GONE);
        activity.findViewById(R.id.ll_start_service).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(FinishedQrCodeFragment.TAG) != null);
        FinishedQrCodeFragment qr = (FinishedQrCodeFragment) activity.getSupportFragmentManager().findFragmentByTag(FinishedQrCodeFragment.TAG);

        // The scanned text is SERVICE_ID with a suffix: 900_2 is refused with an alert and the
        // status stays the same, while 900_1 below finishes the service.
        qr.onQRCodeRead(SERVICE_ID + "_2", null);                  // another service's code is refused
        idle();
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        // The positive button closes the alert without changing the status.
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ResultStatus.READY_FOR_MULTIPLE_GET_OFF_FINISH, status());

        qr.onQRCodeRead(SERVICE_ID + "_1", null);
        waitFor(() -> result() == null);                          // done: the day's order and its result are cleared
        assertTrue(activity.isFinishing());
        // The final resultv2 body carries FINISHED and finishedQr true, showing that the finish
        // went through the QR path.
        JsonObject finished = last("drive/workorder/resultv2");
        assertEquals("FINISHED", finished.get("status").getAsString());
        assertTrue(finished.get("finishedQr").getAsBoolean());
    }

    @Test
    public void oneByOneTakesOneStudentAtATime() throws Exception {
        saveOrder("ONE_BY_ONE");
        // The tolerance is 100 metres around each finish area.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrders").child(ORDER_ID + "/finishAreaToleranceInMeter").setValue(100);
        // Of the two finish areas, the first (41.5, 29.5) is far from every stop and the second
        // matches the fix simulated later; Gson's fromJson(String) reads the unquoted keys
        // leniently into a list of maps.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrders").child(ORDER_ID + "/finishAreas")
                .setValue(new Gson().fromJson("[{latitude: 41.5, longitude: 29.5}, {latitude: 41.03, longitude: 28.97}]", List.class));
        ServiceActivity activity = open();
        // The returned LocationManager is the one whose shadow later receives the simulated fix.
        LocationManager locations = ServiceRun.startLocationService();
        // ONE_BY_ONE has no roll call at pick-up, so the order goes straight to ready to start.
        waitFor(() -> status() == ResultStatus.READY_FOR_STARTED_WITH_ONE_BY_ONE && posted("drive/workorder/resultv3", "READY_FOR_STARTED_WITH_ONE_BY_ONE")
                && progress(activity) == View.GONE);
        activity.findViewById(R.id.ll_start_service).performClick();
        waitFor(() -> status() == ResultStatus.STARTED_WITH_ONE_BY_ONE_GET_IN);
        ServiceFragment fragment = (ServiceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView rows = fragment.getView().findViewById(R.id.rv_route_list);

        // A right swipe on row 1 confirms only that student: row 0 stays NOT_CHECKED and the
        // status stays at GET_IN; 8000 ms clears the undo window.
        swipe(rows, 1, ItemTouchHelper.RIGHT);
        pass(8000);
        assertEquals(StopStatus.NOT_CHECKED, stop(0));
        assertEquals(StopStatus.OK, stop(1));
        assertEquals(ResultStatus.STARTED_WITH_ONE_BY_ONE_GET_IN, status());
        // posted wraps the text in quotes, so a body holding only "NOT_OK" does not count as "OK".
        waitFor(() -> posted("drive/workorder/resultv2", "OK"));
        // The body carries just the one confirmed stop status, identified by its pinLocation
        // description, the second student's name.
        JsonArray sent = last("drive/workorder/resultv2").getAsJsonArray("stopStatuses");
        assertEquals(1, sent.size());
        assertEquals("Ayşe", sent.get(0).getAsJsonObject().getAsJsonObject("pinLocation").get("description").getAsString());
        // The office's reset reaches the fragment's result, after which row 1 is swiped again.
        officeResets(1);
        assertEquals(StopStatus.NOT_CHECKED, fragment.getDailyWorkOrderResult().getStopStatuses().get(1).getStopStatus());
        swipe(rows, 1, ItemTouchHelper.RIGHT);
        pass(8000);

        swipe(rows, 0, ItemTouchHelper.LEFT);
        pass(8000);
        swipe(rows, 2, ItemTouchHelper.RIGHT);
        pass(8000);
        // Once all three rows are decided (two on board, row 0 absent), the service waits for the
        // phone to be in a finish area.
        waitFor(() -> status() == ResultStatus.WAITING_FOR_FINISH_LOCATION_VALIDATION);
        Location school = new Location(LocationManager.GPS_PROVIDER);   // at the second of the two finish areas
        school.setLatitude(41.03);
        school.setLongitude(28.97);
        // The fix at 41.03, 28.97 is zero metres from the second area, well within the 100 m
        // tolerance.
        shadowOf(locations).simulateLocation(school);
        idle();
        // With the location accepted, start moves to READY_FOR_ONE_BY_ONE_GET_OFF_FINISH, and
        // unlike the QR finish the activity stays open.
        activity.findViewById(R.id.ll_start_service).performClick();
        waitFor(() -> status() == ResultStatus.READY_FOR_ONE_BY_ONE_GET_OFF_FINISH);
        waitFor(() -> posted("drive/workorder/resultv3", "READY_FOR_ONE_BY_ONE_GET_OFF_FINISH"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void multipleGetInKeepsItsResultWhenTheServerRefuses() throws Exception {
        saveOrder("MULTIPLE");
        server.endSession();                                      // every call answers HTTP 401
        ServiceActivity first = open();
        // Only the progress bar is waited on; with every call refused, the status stays INITIAL.
        waitFor(() -> progress(first) == View.GONE);
        assertEquals(ResultStatus.INITIAL, status());
        // The office writes the status and stop 0 straight into the result, and a new activity
        // opened afterwards must show them.
        office("status", "READY_FOR_MULTIPLE_GET_OFF_FINISH");
        office("stopStatuses/0/stopStatus", "OK");
        // Each open builds a new activity, which reads the result again from Firebase.
        ServiceActivity ready = open();
        waitFor(() -> progress(ready) == View.GONE);
        assertEquals(StopStatus.OK, ((ServiceFragment) ready.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                .getDailyWorkOrderResult().getStopStatuses().get(0).getStopStatus());
        // FINISHED written by the office is likewise kept even though the server refuses.
        office("status", "FINISHED");
        ServiceActivity finished = open();
        waitFor(() -> progress(finished) == View.GONE);
        assertEquals(ResultStatus.FINISHED, status());
    }

    @Test
    public void oneByOneKeepsItsFinishedResultWhenTheServerRefuses() throws Exception {
        saveOrder("ONE_BY_ONE");
        ServiceActivity ready = open();
        waitFor(() -> status() == ResultStatus.READY_FOR_STARTED_WITH_ONE_BY_ONE && posted("drive/workorder/resultv3", "READY_FOR_STARTED_WITH_ONE_BY_ONE")
                && progress(ready) == View.GONE);
        // The ready state was reached while the server still answered; only then does the office
        // finish the order and the server start refusing.
        office("status", "FINISHED");
        server.endSession();                                      // every call answers HTTP 401
        ServiceActivity finished = open();
        waitFor(() -> progress(finished) == View.GONE);
        // The extra idle runs tasks still queued after the progress bar is hidden, before the
        // status is read.
        idle();
        assertEquals(ResultStatus.FINISHED, status());
    }

    /** Two stops: Ali and Ayşe at the first, Mehmet at the second; no start/finish time or area to wait for. */
    private static void saveOrder(String getInAction) {
        // Each entry is a stop title and the student as the description; the first two entries
        // share a stop.
        String[][] students = {{"Çarşı Durağı", "Ali"}, {"Çarşı Durağı", "Ayşe"}, {"Okul Yolu Durağı", "Mehmet"}};
        JsonArray stops = new JsonArray();
        for (int i = 0; i < students.length; i++) {
            JsonObject location = new JsonObject();
            // Integer division i / 2 gives 0, 0, 1, so rows 0 and 1 sit at 41.01 and row 2 at
            // 41.02: two stops.
            location.addProperty("latitude", 41.01 + i / 2 * 0.01);
            location.addProperty("longitude", 28.97);
            JsonObject stop = new JsonObject();
            stop.addProperty("title", students[i][0]);
            stop.addProperty("description", students[i][1]);
            // Owner ids come out as 100, 101 and 102, one per student.
            stop.addProperty("ownerId", 100 + i);
            stop.add("location", location);
            stops.add(stop);
        }
        JsonObject order = new JsonObject();
        order.addProperty("id", ORDER_ID);
        order.addProperty("userId", 7);
        order.addProperty("serviceId", SERVICE_ID);
        order.addProperty("workItemId", 44);
        order.addProperty("name", "Sabah Servisi");
        order.addProperty("serviceNumber", "34 ABC 12");
        order.addProperty("shift", "MORNING");
        order.addProperty("serviceType", "SCHOOL");
        order.addProperty("getInAction", getInAction);
        order.addProperty("capacity", 16);
        order.add("stops", stops);
        // Gson turns the JsonObject into a Map, so setValue stores plain maps and lists under
        // dailyWorkOrders/601.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrders")
                .child(String.valueOf(ORDER_ID)).setValue(new Gson().fromJson(order, Map.class));
    }

    /** The office sets a stop back to not checked in dailyWorkOrderResults. */
    private static void officeResets(int position) {
        office("stopStatuses/" + position + "/stopStatus", "NOT_CHECKED");
    }

    /** The office sets a value of the order's result in dailyWorkOrderResults. */
    private static void office(String path, String value) {
        // The path is joined under the order's id, e.g. "601/stopStatuses/0/stopStatus"; idle then
        // runs whatever the write posted to the main looper.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults")
                .child(ORDER_ID + "/" + path).setValue(value);
        idle();
    }

    private static int progress(ServiceActivity activity) {
        // The progressBar field is read directly, and GONE is taken to mean the fragment is no
        // longer busy.
        return ((ServiceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).progressBar.getVisibility();
    }

    private static ServiceActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceActivity.class);
        // setup() takes the activity through create, start and resume, and idle then runs the
        // tasks those steps posted.
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Swipes a row as the finger would: the first ItemTouchHelper on the list that takes a swipe that way gets it. */
    private static void swipe(RecyclerView rows, int position, int direction) throws Exception {
        RecyclerView.ViewHolder holder = holder(rows, position);
        // The callback is a private field of ItemTouchHelper, so it is read by reflection.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        for (int i = 0; i < rows.getItemDecorationCount(); i++) {
            // Other item decorations are skipped; only swipe helpers are asked.
            if (!(rows.getItemDecorationAt(i) instanceof ItemTouchHelper)) continue;
            // The cast expects each helper's callback to be a SimpleCallback.
            ItemTouchHelper.SimpleCallback callback = (ItemTouchHelper.SimpleCallback) field.get(rows.getItemDecorationAt(i));
            // The helper must have swiping enabled, and the direction bit must be in its mask,
            // e.g. RIGHT against a mask of LEFT | RIGHT.
            if (callback.isItemViewSwipeEnabled() && (callback.getSwipeDirs(rows, holder) & direction) != 0) {
                // onSwiped is called directly, with no gesture or animation, then the main looper
                // is idled so the app's reaction runs.
                callback.onSwiped(holder, direction);
                idle();
                return;
            }
        }
        // Fails the test when no helper takes a swipe that way on that row.
        throw new AssertionError("no swipe " + direction + " on row " + position);
    }

    private static RecyclerView.ViewHolder holder(RecyclerView rows, int position) {
        // An exact width of 1080 and an unspecified height keep the list from being cut to a
        // screen, so the rows looked up are laid out and have holders.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        return rows.findViewHolderForAdapterPosition(position);
    }

    /** Lets time pass on the phone's clock (the undo timers run on it). */
    private static void pass(long millis) {
        // Moves the main looper's clock forward by millis and runs every task due up to then.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private static void idle() {
        // Runs only tasks already due, without moving the clock.
        ShadowLooper.idleMainLooper();
    }

    private static DailyWorkOrderResult result() {
        return ServiceRun.result(ORDER_ID);
    }

    private static ResultStatus status() {
        return ServiceRun.status(ORDER_ID);
    }

    private static StopStatus stop(int position) {
        // Reads the stored result, not the fragment's copy; it fails if no result is stored.
        return result().getStopStatuses().get(position).getStopStatus();
    }

    /** Whether a body posted to the path holds the text (a status or a stop status). */
    private boolean posted(String path, String text) {
        try {
            // Quoting the text makes "OK" match "\"OK\"" but not "\"NOT_OK\""; any exception
            // counts as false, so waitFor keeps polling.
            return server.posted(path).stream().anyMatch(body -> body.toString().contains("\"" + text + "\""));
        } catch (Exception e) {
            return false;
        }
    }

    private JsonObject last(String path) throws Exception {
        // Returns the latest body posted to the path; fails if none was posted.
        List<JsonObject> bodies = server.posted(path);
        return bodies.get(bodies.size() - 1);
    }

    /** Waits (real time, for the REST replacement's answers) without moving the phone's clock. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times with 100 ms sleeps, about 10 s in real time, idling the looper
        // after each sleep; the final assert fails if the condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
