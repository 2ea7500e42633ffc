/*
 * Robolectric tests that run a daily work order through ServiceActivity's fragments. Each order is
 * JSON written with single quotes, which start converts to double quotes before storing it under
 * dailyWorkOrders/601. The test then builds the activity and drives it through taps, swipes and
 * dialogs. Results are checked in two places: the order's status and stop statuses read back
 * through ServiceRun, and the request bodies posted to the REST stub that ServiceRun.prepare
 * returns. Ring orders nest a passenger list under each stop, while transfer orders carry one flat
 * passenger list. Because the screen reacts asynchronously, most checks go through waitFor, and
 * swipes call the list's ItemTouchHelper callback directly once it allows that direction.
 */
package com.valdaro.vitadrive.fragment.dailyworkorder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.ServiceRun;
import com.valdaro.vitadrive.activity.SendMessageActivity;
import com.valdaro.vitadrive.activity.ServiceActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ring (personnel with stops) and transfer services run through ServiceActivity's fragments, and contacting a passenger. */
@RunWith(RobolectricTestRunner.class)
public class RingAndTransferServiceTest {
    /**
     * Every order here uses id 601, which start writes under and which result and status read
     * back.
     */
    private static final long ORDER_ID = 601;
    /**
     * One location block is reused for every stop and passenger, so all of them share the same
     * coordinates and addresses.
     */
    private static final String LOC = "'location':{'latitude':41.0151,'longitude':28.9795,'dropOffLatitude':41.02,'dropOffLongitude':28.99,"
            + "'pickupAddress':'Taksim','dropOffAddress':'Havalimanı'}";
    /**
     * Ring order with two stops: the first holds two passengers, of whom only the first has a
     * phone number, and the second stop holds one.
     */
    private static final String RING = "{'id':601,'userId':7,'workItemId':31,'name':'Personel Servisi','serviceNumber':'34 PRS 01',"
            + "'serviceType':'RING','getInAction':'IGNORE','isStops':true,'capacity':20,'speedLimit':50,'stopsPassenger':["
            + "{'title':'07:30','description':'Merkez Durak'," + LOC + ",'stops':[{'title':'07:30','description':'Ali Demir','phoneNumber':'5321112233',"
            + LOC + "},{'title':'07:30','description':'Veli Kaya'," + LOC + "}]},"
            + "{'title':'07:45','description':'Fabrika'," + LOC + ",'stops':[{'title':'07:45','description':'Can Öz'," + LOC + "}]}]}";
    /**
     * Transfer order with a flat stops list of two passengers, where only the first has a phone
     * number.
     */
    private static final String TRANSFER = "{'id':601,'userId':7,'workItemId':32,'name':'Havalimanı Transferi','serviceNumber':'34 TRF 02',"
            + "'serviceType':'TRANSFER','getInAction':'TRANSFER','capacity':4,'speedLimit':90,'stops':["
            + "{'title':'09:00','description':'Ayşe Yılmaz','phoneNumber':'5324445566'," + LOC + "},"
            + "{'title':'09:00','description':'Mehmet Ak'," + LOC + "}]}";

    private VitaRestServer server;

    @Before
    public void setUp() throws Exception {
        // ServiceRun.prepare returns the REST stub whose posted(...) lists the tests check.
        server = ServiceRun.prepare(ORDER_ID);
    }

    /**
     * The first start press meets endSession and must leave the order READY_FOR_STARTED; after
     * clear, a second press posts the start and reaches READY_FOR_MULTIPLE_GET_OFF_FINISH. A right
     * swipe marks the first passenger OK and a left swipe marks the second NOT_OK, one resultv2
     * post each, and then both stops are confirmed. The finish is refused by the server while the
     * sound fails to load, and reopening the order resends FINISHED, closes the screen and deletes
     * the stored result.
     */
    @Test
    public void ringServiceMarksPassengersConfirmsStopsAndFinishes() throws Exception {
        ServiceActivity activity = open(RING);
        // answered also waits for the progress bar to hide, so the first start press does not land
        // while READY_FOR_STARTED is still being sent.
        waitFor(() -> status() == ResultStatus.READY_FOR_STARTED && answered(activity, "READY_FOR_STARTED"));
        server.endSession();                                               // the start is answered with an HTTP error: still ready
        activity.findViewById(R.id.ll_start_service).performClick();
        // A fixed sleep is used instead of waitFor because the expected outcome is that nothing
        // changes.
        Thread.sleep(500);
        Device.idle();
        assertEquals(ResultStatus.READY_FOR_STARTED, status());
        // The stub is cleared before the second start press, which is expected to go through.
        server.clear();
        activity.findViewById(R.id.ll_start_service).performClick();
        waitFor(() -> status() == ResultStatus.READY_FOR_MULTIPLE_GET_OFF_FINISH && !server.posted("drive/workorder/start").isEmpty());

        RecyclerView stops = activity.findViewById(R.id.rv_route_list);
        // ib_arrow expands the first stop so its nested passenger list gets bound; passengers()
        // then waits for the animations to end.
        stops.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ib_arrow).performClick();
        swipe(passengers(stops), 0, ItemTouchHelper.RIGHT);
        waitFor(() -> server.posted("drive/workorder/resultv2").size() == 1);
        swipe(passengers(stops), 1, ItemTouchHelper.LEFT);
        waitFor(() -> server.posted("drive/workorder/resultv2").size() == 2      // and its answer handled (the result is written)
                && result().getPassengerStopStatuses().get(0).getStopStatuses().get(1).getStopStatus() != StopStatus.NOT_CHECKED);
        assertEquals(StopStatus.OK, result().getPassengerStopStatuses().get(0).getStopStatuses().get(0).getStopStatus());
        assertEquals(StopStatus.NOT_OK, result().getPassengerStopStatuses().get(0).getStopStatuses().get(1).getStopStatus());

        // The first stop is confirmed with 3 passengers picked up; the second with none picked: its count is its own.
        confirmStop(stops, 0, 3, R.id.btn_stop_ok);
        confirmStop(stops, 1, 0, R.id.btn_stop_no);
        List<JsonObject> stopPosts = server.posted("drive/workorder/resultv2");
        // Two swipe posts plus one per confirmed stop make four, so indexes 2 and 3 are the two
        // stop confirmations, and each is read at index 0 of its passengerStopStatuses.
        assertEquals(4, stopPosts.size());
        JsonObject first = stopPosts.get(2).getAsJsonArray("passengerStopStatuses").get(0).getAsJsonObject();
        JsonObject second = stopPosts.get(3).getAsJsonArray("passengerStopStatuses").get(0).getAsJsonObject();
        assertEquals("Merkez Durak", first.get("description").getAsString());
        assertEquals("OK", first.get("passengerStopStatus").getAsString());
        assertEquals(3, first.get("addedPassengerCount").getAsInt());
        assertEquals("NOT_OK", second.get("passengerStopStatus").getAsString());
        assertEquals(0, second.get("addedPassengerCount").getAsInt());
        // The stored first stop keeps 3 after the second stop was confirmed with 0, so each
        // confirmation writes only its own stop's count.
        assertEquals(3, result().getPassengerStopStatuses().get(0).getAddedPassengerCount());

        // Finishing: the finish dialog comes only once the service is back at "ready to finish". The finish sound can't
        // be loaded, and the server answers the finished result with an error: the order and its result stay until it's sent.
        ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + R.raw.is_bitimi), new IOException());
        // finishDialog keeps pressing the service button until the dialog with lbl_ok appears;
        // endSession then makes the FINISHED post fail.
        Dialog finish = finishDialog(activity.findViewById(R.id.ll_start_service));
        server.endSession();
        finish.findViewById(R.id.lbl_ok).performClick();
        Thread.sleep(500);
        Device.idle();
        // The order is FINISHED locally even though the server refused the post.
        assertEquals(ResultStatus.FINISHED, status());
        server.clear();
        // Opening the same order again must send the stored FINISHED result, close the screen and
        // finally delete the result.
        ServiceActivity reopened = open(RING);
        waitFor(() -> server.posted("drive/workorder/resultv2").stream().anyMatch(b -> "FINISHED".equals(b.get("status").getAsString())));
        assertTrue(reopened.isFinishing());
        waitFor(() -> result() == null);                                   // deleted once the server's answer is handled
    }

    /**
     * The transfer order first posts WAITING_FOR_START_LOCATION_VALIDATION to transferresult and
     * becomes ready to start. A right swipe marks a passenger GET_IN, and a left swipe on an
     * unchecked passenger asks first: the negative button keeps NOT_CHECKED, the positive one sets
     * NOT_ATTENDED. The service must not finish while one passenger is still in, and a left swipe
     * on a finished passenger opens no dialog. A second right swipe sets GET_OFF, and finishing
     * then posts FINISHED with both statuses.
     */
    @Test
    public void transferAsksBeforeNotAttendedAndFinishesWhenEveryoneIsDone() throws Exception {
        ServiceActivity activity = open(TRANSFER);
        waitFor(() -> status() == ResultStatus.READY_FOR_STARTED_WITH_TRANSFER);
        assertTrue(server.posted("drive/workorder/transferresult").stream().anyMatch(b -> "WAITING_FOR_START_LOCATION_VALIDATION".equals(b.get("status").getAsString())));
        activity.findViewById(R.id.rl_start_service_transfer).performClick();
        waitFor(() -> status() == ResultStatus.STARTED_WITH_TRANSFER_GET_IN);
        RecyclerView passengers = activity.findViewById(R.id.rv_route_list);

        swipe(passengers, 0, ItemTouchHelper.RIGHT);                       // Ayşe got in
        waitFor(() -> stopStatus(0) == StopStatus.GET_IN);
        swipe(passengers, 1, ItemTouchHelper.LEFT);                        // Mehmet: asked first, cancelled
        // This confirmation is a framework AlertDialog, unlike the appcompat number picker in
        // confirmStop.
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle();
        assertEquals(StopStatus.NOT_CHECKED, stopStatus(1));
        swipe(passengers, 1, ItemTouchHelper.LEFT);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> stopStatus(1) == StopStatus.NOT_ATTENDED);
        // A fixed wait, because the check below expects the status to stay GET_IN.
        Thread.sleep(300);
        Device.idle();
        assertEquals(ResultStatus.STARTED_WITH_TRANSFER_GET_IN, status()); // Ayşe is still in the car: no finish yet
        // The latest dialog is kept so assertSame can show the next swipe opened no new one.
        Dialog asked = ShadowDialog.getLatestDialog();
        swipe(passengers, 1, ItemTouchHelper.LEFT);                        // Mehmet is done: not asked again
        assertSame(asked, ShadowDialog.getLatestDialog());
        assertEquals(StopStatus.NOT_ATTENDED, stopStatus(1));

        swipe(passengers, 0, ItemTouchHelper.RIGHT);                       // Ayşe got off
        waitFor(() -> status() == ResultStatus.READY_FOR_TRANSFER_GET_OFF_FINISH);
        ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + R.raw.is_bitimi), new IOException());
        finish(activity, activity.findViewById(R.id.rl_start_service_transfer));
        waitFor(() -> server.posted("drive/workorder/transferresult").stream().anyMatch(b -> "FINISHED".equals(b.get("status").getAsString())));
        JsonObject finished = server.posted("drive/workorder/transferresult").stream()
                .filter(b -> "FINISHED".equals(b.get("status").getAsString())).findFirst().get();
        // The FINISHED body must list GET_OFF for the first passenger and NOT_ATTENDED for the
        // second, in list order.
        assertEquals("GET_OFF", finished.getAsJsonArray("stopStatuses").get(0).getAsJsonObject().get("stopStatus").getAsString());
        assertEquals("NOT_ATTENDED", finished.getAsJsonArray("stopStatuses").get(1).getAsJsonObject().get("stopStatus").getAsString());
        waitFor(activity::isFinishing);
    }

    /**
     * The replace inserts a start area with a 100 m tolerance before the 'capacity' key, so the
     * order waits for start-location validation. The screen is taken through pause, stop, restart
     * and resume before any fix arrives. A fix 0.0001 degrees of latitude (about 11 m) from the
     * area must then still move the order to READY_FOR_STARTED.
     */
    @Test
    public void ringChecksTheStartAreaAgainAfterTheScreenComesBack() throws Exception {
        ActivityController<ServiceActivity> screen = start(RING.replace("'capacity'", "'startAreas':[{'latitude':41.0151,'longitude':28.9795}],'startAreaToleranceInMeter':100,'capacity'"));
        // Fixes are fed through the shadow of the LocationManager this returns.
        LocationManager locations = ServiceRun.startLocationService();
        waitFor(() -> status() == ResultStatus.WAITING_FOR_START_LOCATION_VALIDATION);
        screen.pause().stop().restart().resume();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.0152);
        fix.setLongitude(28.9795);
        shadowOf(locations).simulateLocation(fix);
        waitFor(() -> status() == ResultStatus.READY_FOR_STARTED);
    }

    /**
     * Tapping the first passenger of the first stop opens a menu showing that passenger's name.
     * Phone dials tel: with a 0 put in front of the stored ten-digit number. Message opens
     * SendMessageActivity with sms_number unchanged and is_whatsapp false; the default passed here
     * is true, so a false result means the extra was set. That activity then starts ACTION_SENDTO
     * to smsto: with the leading 0 and finishes.
     */
    @Test
    public void aPassengersMenuCallsAndMessages() throws Exception {
        ServiceActivity activity = open(RING);
        waitFor(() -> status() == ResultStatus.READY_FOR_STARTED);
        RecyclerView stops = activity.findViewById(R.id.rv_route_list);
        stops.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ib_arrow).performClick();
        passengers(stops).findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("Ali Demir", ((TextView) menu.findViewById(R.id.lbl_student_name)).getText().toString());

        menu.findViewById(R.id.ll_phone).performClick();
        // getNextStartedActivity takes the dial intent off the queue, so the peek below sees the
        // message intent and leaves it for Device.follow.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:05321112233", dial.getDataString());

        menu.findViewById(R.id.ll_message).performClick();
        Intent message = shadowOf(activity).peekNextStartedActivity();
        assertEquals(SendMessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals("5321112233", message.getStringExtra("sms_number"));
        assertFalse(message.getBooleanExtra("is_whatsapp", true));
        SendMessageActivity sender = (SendMessageActivity) Device.follow();
        Intent sms = shadowOf(sender).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:05321112233", sms.getDataString());
        assertTrue(sender.isFinishing());
    }

    /**
     * Pressing the arrow three times leaves the first stop expanded and rebinds its row, and the
     * nested list must still hold exactly one decoration rather than one swipe helper per bind.
     * Each stop is then confirmed after tapping its map marker, and the second post must describe
     * the second stop with a count of 0.
     */
    @Test
    public void aRingListKeepsOneSwipeHelperAndMapConfirmedStopsCountTheirOwnPassengers() throws Exception {
        ServiceActivity activity = open(RING);
        waitFor(() -> status() == ResultStatus.READY_FOR_STARTED);
        RecyclerView stops = activity.findViewById(R.id.rv_route_list);
        for (int i = 0; i < 3; i++) {                                       // expand, collapse, expand: the row binds again
            stops.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ib_arrow).performClick();
            passengers(stops);
        }
        assertEquals(1, passengers(stops).getItemDecorationCount());

        ServiceRun.tapMarker(activity, "Merkez Durak");
        confirmStop(stops, 0, 3, R.id.btn_stop_ok);
        ServiceRun.tapMarker(activity, "Fabrika");
        confirmStop(stops, 1, 0, R.id.btn_stop_no);
        JsonObject second = server.posted("drive/workorder/resultv2").get(1).getAsJsonArray("passengerStopStatuses").get(0).getAsJsonObject();
        assertEquals("Fabrika", second.get("description").getAsString());
        assertEquals(0, second.get("addedPassengerCount").getAsInt());
    }

    /** Opens a stop's options, "confirm the stop", picks a passenger count (0: none picked) and answers with a button. */
    private void confirmStop(RecyclerView stops, int stop, int count, int answer) throws Exception {
        // The post count is taken first, so the wait at the end expects exactly one new resultv2
        // post.
        int before = server.posted("drive/workorder/resultv2").size();
        // Presses ib_options up to ten times, idling before each press, until a showing dialog
        // holds ll_navigation.
        for (int i = 0; i < 10 && dialogWith(R.id.ll_navigation) == null; i++) {
            Device.idle();   // the list may be rebinding after the last post
            stops.findViewHolderForAdapterPosition(stop).itemView.findViewById(R.id.ib_options).performClick();
        }
        dialogWith(R.id.ll_navigation).findViewById(R.id.ll_navigation).performClick();
        Device.idle();
        // The confirm dialog is the newest showing one that holds btn_stop_ok.
        Dialog dialog = dialogWith(R.id.btn_stop_ok);
        // With a count of 0 the number picker is never opened.
        if (count > 0) {
            dialog.findViewById(R.id.ib_add_passenger_count).performClick();
            // The NumberPicker is found by walking the picker dialog's decor view, and the label
            // check below expects the chosen count at the start of its text.
            androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            find(picker.getWindow().getDecorView(), NumberPicker.class).setValue(count);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Device.idle();
            assertEquals(count + " Yolcu Aldım/Bıraktım.", ((TextView) dialog.findViewById(R.id.lbl_passenger_count)).getText().toString());
        }
        dialog.findViewById(answer).performClick();
        // Waits until exactly one post more than before, the one this confirmation sends.
        waitFor(() -> server.posted("drive/workorder/resultv2").size() == before + 1);
    }

    /** Presses "finish" until the finish dialog shows, then confirms. */
    private void finish(ServiceActivity activity, View button) throws Exception {
        // Presses lbl_ok on the dialog finishDialog found, then idles.
        finishDialog(button).findViewById(R.id.lbl_ok).performClick();
        Device.idle();
    }

    /** Presses "finish" until the finish dialog shows (the code offers it only when the service is ready to finish). */
    private static Dialog finishDialog(View button) throws Exception {
        // The current latest dialog is kept, and the button is pressed up to three times, 300 ms
        // apart, until a different dialog is the latest; that dialog must hold lbl_ok.
        Dialog shown = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 3 && ShadowDialog.getLatestDialog() == shown; i++) {
            button.performClick();
            Thread.sleep(300);
            Device.idle();
        }
        Dialog finish = ShadowDialog.getLatestDialog();
        assertNotNull(finish.findViewById(R.id.lbl_ok));
        return finish;
    }

    /** The passenger list of the first stop, once the list's change animations are over. */
    private static RecyclerView passengers(RecyclerView stops) {
        // Device.idle plus two seconds of main-looper time let the list's animations end; the
        // nested recylerView always comes from row 0, the first stop.
        Device.idle();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return stops.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recylerView);
    }

    /** Ends a swipe of a row the way ItemTouchHelper does, when its callback allows that swipe. */
    private static void swipe(RecyclerView list, int position, int direction) throws Exception {
        // If several ItemTouchHelpers are attached, the last one among the decorations is used.
        // Its private mCallback is read by reflection.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        ItemTouchHelper helper = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++)
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) helper = (ItemTouchHelper) list.getItemDecorationAt(i);
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(helper);
        assertTrue(callback.isItemViewSwipeEnabled());
        // Swipe directions sit in bits 8 to 15 of the movement flags, so the flags are shifted by
        // 8 and masked. For RIGHT (8), a right-swipe flag of 8 << 8 = 2048 gives 2048 >> 8 & 8 =
        // 8, which is not zero.
        assertTrue(((callback.getMovementFlags(list, holder) >> 8) & direction) != 0);
        // Calls onSwiped directly, with no touch events or swipe animation.
        callback.onSwiped(holder, direction);
        Device.idle();
    }

    /** The last shown dialog that holds a view (a timer's dialog may have come after it). */
    private static Dialog dialogWith(int id) {
        // Walks from the newest dialog back and skips any that are no longer showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        return null;
    }

    /**
     * Depth-first search that returns the first match in child order, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    private static ServiceActivity open(String order) {
        return start(order).get();
    }

    /**
     * The order is stored in the named database instance before the activity is built, and setup
     * takes the activity through its lifecycle up to resumed.
     */
    private static ActivityController<ServiceActivity> start(String order) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrders").child(String.valueOf(ORDER_ID))
                .setValue(new Gson().fromJson(order.replace('\'', '"'), Map.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceActivity.class);
        ActivityController<ServiceActivity> screen = Robolectric.buildActivity(ServiceActivity.class, intent).setup();
        Device.idle();
        return screen;
    }

    /** Whether the server holds a sent status and the screen has handled its answer (the loading bar is hidden again). */
    private boolean answered(ServiceActivity activity, String status) throws Exception {
        return server.posted("drive/workorder/resultv3").stream().anyMatch(b -> status.equals(b.get("status").getAsString()))
                && ((ServiceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).progressBar.getVisibility() == View.GONE;
    }

    private static DailyWorkOrderResult result() {
        return ServiceRun.result(ORDER_ID);
    }

    private static ResultStatus status() {
        return ServiceRun.status(ORDER_ID);
    }

    /**
     * Reads the flat stopStatuses list, which the transfer test uses, by passenger position.
     */
    private static StopStatus stopStatus(int position) {
        return result().getStopStatuses().get(position).getStopStatus();
    }

    /**
     * Unlike Callable, this lets a condition throw while returning a plain boolean.
     */
    private interface Check {
        boolean holds() throws Exception;
    }

    /**
     * Runs up to 100 rounds of a 100 ms sleep plus Device.idle, about ten seconds, and then
     * asserts the condition once more, so a condition that only comes true in the last round still
     * passes.
     */
    private static void waitFor(Check condition) throws Exception {
        for (int i = 0; i < 100 && !condition.holds(); i++) {
            Thread.sleep(100);
            Device.idle();
        }
        assertTrue(condition.holds());
    }
}
