/*
 * Robolectric tests of the signed-in driver's home screen and the screens it opens. Each test
 * starts from the same state: a REST test server loaded with sample data, a reset database holding
 * three daily work orders, a camera feature, and preferences naming user 7 with a phone and id
 * that match two of those orders. Tests open HomeActivity through Device, click its views, and
 * then read the outcome back. They look at the database's "helps" and "dailyWorkOrders" paths, at
 * the JSON bodies the server recorded under each route, and at the dialogs Robolectric tracks. The
 * helpers fromHelp, scan, await and children hold the steps that several tests repeat.
 */
package com.valdaro.vitadrive.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.fragment.LoginFragment;
import com.valdaro.vitadrive.fragment.dialog.EmergencyStatusReportDialogFragment;
import com.valdaro.vitadrive.fragment.dialog.SupportTeamInfoDialogFragment;
import com.valdaro.vitadrive.host.Device;
import com.valdaro.vitadrive.host.ShadowGoogleApiAvailability;
import com.valdaro.vitadrive.host.VitaRestServer;
import com.valdaro.vitadrive.model.utility.ValueEventAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 home, J22 help, J23-J25 reports, J26 QR: a signed-in driver (id 7) with two daily work orders today. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class HomeTest {
    /**
     * The driver id put into preferences and written on every order; assertions compare reported
     * userId and driverid values against it.
     */
    static final long USER_ID = 7;
    /**
     * Kept from setup so tests can read the bodies it recorded for a route through posted(), and
     * so a test can end its session.
     */
    private VitaRestServer server;
    /**
     * Start times, set in setup, of the morning and evening orders; the first test formats them to
     * match the times the rows show.
     */
    private long morning;
    private long evening;

    @Before
    public void signedInWithTwoWorkOrders() throws Exception {
        // The data file is chosen through a system property before the server starts; a test can
        // later point it at a missing file to make the server answer with an error.
        System.setProperty(VitaRestServer.DATA_PROPERTY, "stubs/host/rest-sample.json");
        server = VitaRestServer.start();
        // clear() runs after start(), so recorded posts and state from an earlier test do not leak
        // into this one.
        server.clear();
        FirebaseDatabase.reset();
        Device.prepare();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // 3,600,000 ms is one hour, so the morning order starts an hour from now and the evening
        // order nine hours from now, keeping both later today under ordinary clock times.
        morning = System.currentTimeMillis() + 3600_000;
        evening = System.currentTimeMillis() + 9 * 3600_000;
        order(1001, "Sabah Servisi", "SCHOOL", morning, "5551112233-12345678901");
        order(1002, "Akşam Servisi", "PERSONNEL", evening, "5551112233-12345678901");
        // Order 2001 carries another driver's phone and id, so the assertion that the list has two
        // rows relies on it being left out.
        order(2001, "Başka Sürücünün Servisi", "RING", morning, "5009998877-99999999999");
        // commit() writes synchronously, so the id, driver id and phone are stored before any
        // activity reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("vitadrive", Context.MODE_PRIVATE).edit()
                .putLong("extra_user_id", USER_ID).putString("DRIVER_SSID", "12345678901")
                .putString("DRIVER_PHONE_NUMBER", "5551112233").commit();
    }

    /**
     * Writes one work order under dailyWorkOrders/<id> with fixed description, service number "12"
     * and ONE_BY_ONE boarding. The driver argument is the phone and id joined by a hyphen, the
     * form the prefs' DRIVER_PHONE_NUMBER and DRIVER_SSID match for this driver.
     */
    private void order(long id, String name, String type, long startTime, String driver) {
        Map<String, Object> order = new HashMap<>();
        order.put("id", id);
        order.put("userId", USER_ID);
        order.put("name", name);
        order.put("description", "Merkez - Kampüs");
        order.put("serviceNumber", "12");
        order.put("serviceType", type);
        order.put("getInAction", "ONE_BY_ONE");
        order.put("startTime", startTime);
        order.put("driverPhoneAndSSid", driver);
        FirebaseDatabase.getInstance().getReference("dailyWorkOrders").child(String.valueOf(id)).setValue(order);
    }

    /**
     * Package-private and static so other tests can open the home screen with the same plain
     * intent.
     */
    static HomeActivity home() {
        return (HomeActivity) Device.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
    }

    /**
     * The GPS fix is simulated before the home screen starts, so the help report written later
     * carries these coordinates.
     */
    @Test
    public void homeListsTodaysWorkOrdersAndHelpLandsInHelpsWithTheGpsFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.0151);
        fix.setLongitude(28.9795);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        HomeActivity home = home();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("GooglePlayServicesErrorDialog"));
        RecyclerView list = home.findViewById(R.id.daily_start_list);
        assertEquals(2, list.getAdapter().getItemCount());
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        // Expected times are formatted in GMT+03:00 rather than the JVM default zone, so the test
        // expects the rows to show that zone's clock whatever zone the test machine uses.
        hhmm.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
        String[][] expected = {{"Sabah Servisi", hhmm.format(new Date(morning))}, {"Akşam Servisi", hhmm.format(new Date(evening))}};
        for (int i = 0; i < 2; i++) {
            // Each position is scrolled into view and the looper idled before its texts are read,
            // so the row under test has been laid out and bound.
            list.scrollToPosition(i);
            Device.idle();
            String shown = Device.texts(list);
            assertTrue(shown, shown.contains(expected[i][0]) && shown.contains("Sıradaki İş Kalemi: " + expected[i][1]));
        }

        home.findViewById(R.id.ib_help).performClick();
        Device.idle();
        DialogFragment help = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(EmergencyStatusReportDialogFragment.TAG);
        View dialog = help.getDialog().getWindow().getDecorView();
        // Opened from the home button, the help dialog hides the delay row; fromHelp shows the
        // variant that has it.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_delay).getVisibility());
        dialog.findViewById(R.id.ll_breakdown).performClick();
        Device.idle();
        // Choosing the breakdown row must add exactly one child under "helps", with the row's
        // text, the user id and the simulated latitude and longitude, and must then show the
        // support team dialog.
        List<DataSnapshot> helps = children("helps");
        assertEquals(1, helps.size());
        assertEquals("Aracım Arızalandı", ((Map<?, ?>) helps.get(0).getValue()).get("text"));
        assertEquals(USER_ID, ((Number) ((Map<?, ?>) helps.get(0).getValue()).get("userId")).longValue());
        Map<?, ?> location = (Map<?, ?>) ((Map<?, ?>) helps.get(0).getValue()).get("location");
        assertEquals(List.of(41.0151, 28.9795), List.of(location.get("latitude"), location.get("longitude")));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(SupportTeamInfoDialogFragment.TAG));
    }

    @Test
    public void qrScanShowsSuccessAndErrorDialogsAndASessionDropAsksForTheLoginAgain() throws Exception {
        HomeActivity home = home();
        // Sets the "islogin" preference to true through the activity's sPref() helper before the
        // scan screen is opened.
        home.sPref().save("islogin", true);
        home.findViewById(R.id.ln_qr).performClick();
        QRActivity qr = (QRActivity) Device.follow();

        Dialog success = scan(qr, "VITA-34-ABC-123");
        assertEquals("34 ABC 123", ((TextView) success.findViewById(R.id.lbl_plate)).getText().toString());
        assertEquals("12 / 16", ((TextView) success.findViewById(R.id.lbl_route)).getText().toString());
        // The successful scan must post once to drive/qr/data with this driver's id as driverid.
        assertEquals(USER_ID, server.posted("drive/qr/data").get(0).get("driverid").getAsLong());
        assertEquals(1, server.posted("drive/qr/data").size());
        success.findViewById(R.id.btn_ok).performClick();

        Dialog error = scan(qr, "UNKNOWN-CODE");
        assertEquals("QR kod tanınmadı.", ((TextView) error.findViewById(R.id.lbl_message)).getText().toString());
        error.findViewById(R.id.btn_ok).performClick();

        System.setProperty(VitaRestServer.DATA_PROPERTY, "missing.json"); // the server answers 400
        Dialog failed = scan(qr, "VITA-34-ABC-123");
        assertEquals("QR Kod okutulurken bir hata oluştu.", ((TextView) failed.findViewById(R.id.lbl_message)).getText().toString());
        failed.findViewById(R.id.btn_ok).performClick();

        // After the session ends, the scan answer is an AlertDialog; its positive button must lead
        // to StartupActivity on the login fragment, and the following assertNull checks that no
        // further activity was started.
        server.endSession();
        AlertDialog dropped = (AlertDialog) scan(qr, "VITA-34-ABC-123");
        dropped.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        StartupActivity startup = (StartupActivity) Device.follow();
        assertTrue(startup.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
        assertNull(Device.follow());
    }

    @Test
    public void aChangeRedrawsTheListOnceAndReboundRowsShowTheirOwnServiceLabel() {
        order(1003, "Transfer", "TRANSFER", evening, "5551112233-12345678901");
        order(1004, "Rehber", "TOUR_GUIDE", evening, "5551112233-12345678901");
        RecyclerView list = home().findViewById(R.id.daily_start_list);
        int indicators = list.getItemDecorationCount();
        order(1005, "Özel Transfer", "PRIVATE", evening, "5551112233-12345678901");
        // One change must add exactly one item decoration; a second redraw of the list would add
        // more than one.
        assertEquals(indicators + 1, list.getItemDecorationCount());

        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // A single view holder is bound to several positions in turn, as a recycled row would be,
        // to check that each bind sets the label from its own row and not from the previous one.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        TextView label = row.itemView.findViewById(R.id.lbl_service_label);
        adapter.bindViewHolder(row, 2); // transfer: no service label
        adapter.bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("Servis No: 12", label.getText().toString());
        adapter.bindViewHolder(row, 3); // tour guide: none of its own
        assertEquals("", label.getText().toString());
    }

    @Test
    public void delayAndDelegateReachTheRestReplacementWithTheirRejectType() throws Exception {
        DelayActivity delay = (DelayActivity) fromHelp(1001, R.id.ll_delay);
        ((EditText) delay.findViewById(R.id.et_delay_count)).setText("15");
        delay.findViewById(R.id.btn_ok).performClick();
        // The screen finishes only after the post is answered, so the test polls with await
        // instead of a single idle.
        await(delay::isFinishing);
        JsonObject delayed = server.posted("drive/workorder/reject").get(0);
        assertEquals(1, delayed.get("rejectType").getAsInt());
        assertEquals(15, delayed.get("lateSpan").getAsInt());
        assertEquals(1001, delayed.get("id").getAsLong());
        assertEquals(USER_ID, delayed.get("userId").getAsLong());

        DelegateActivity delegate = (DelegateActivity) fromHelp(1002, R.id.ll_delegate);
        ((EditText) delegate.findViewById(R.id.et_driver_name)).setText("Ali Veli");
        ((EditText) delegate.findViewById(R.id.et_phone_number)).setText("5449998877");
        ((EditText) delegate.findViewById(R.id.et_plate)).setText("34 XYZ 99");
        delegate.findViewById(R.id.btn_ok).performClick();
        await(delegate::isFinishing);
        JsonObject delegated = server.posted("drive/workorder/reject").get(1);
        assertEquals(2, delegated.get("rejectType").getAsInt());
        assertEquals("Ali Veli", delegated.get("driverName").getAsString());
        assertEquals(1002, delegated.get("id").getAsLong());
    }

    @Test
    public void emptyFieldsSendNothingAndARejectedDelayStaysOpen() throws Exception {
        DelegateActivity delegate = (DelegateActivity) fromHelp(1001, R.id.ll_delegate);
        ((EditText) delegate.findViewById(R.id.et_phone_number)).setText("5449998877");
        ((EditText) delegate.findViewById(R.id.et_plate)).setText("34 XYZ 99");
        delegate.findViewById(R.id.btn_ok).performClick();
        Device.idle();
        assertFalse(delegate.isFinishing());

        DelayActivity delay = (DelayActivity) fromHelp(9999, R.id.ll_delay);
        ((EditText) delay.findViewById(R.id.et_delay_count)).setText("15");
        delay.findViewById(R.id.btn_ok).performClick();
        // The test waits for the loading dialog to go away, which shows the request has been
        // answered, before it checks that the delay screen stayed open.
        await(() -> delay.getFragmentManager().findFragmentByTag("blur_loading_dialog") == null);
        assertFalse(delay.isFinishing());
        assertTrue(server.posted("drive/workorder/reject").isEmpty());

        home().findViewById(R.id.btn_report_app_error).performClick();
        CrashesAppActivity crashes = (CrashesAppActivity) Device.follow();
        crashes.findViewById(R.id.btn_send_crashes).performClick();
        Device.idle();
        assertTrue(children("helps").isEmpty());
    }

    @Test
    public void appErrorReportLandsInHelpsOfTheDriver() {
        home().findViewById(R.id.btn_report_app_error).performClick();
        CrashesAppActivity crashes = (CrashesAppActivity) Device.follow();
        ((EditText) crashes.findViewById(R.id.et_crashes)).setText("Harita açılmıyor");
        crashes.findViewById(R.id.btn_send_crashes).performClick();
        Device.idle();
        List<DataSnapshot> helps = children("helps");
        // The report's key under "helps" is the user id as a string, not a generated key.
        assertEquals(String.valueOf(USER_ID), helps.get(0).getKey());
        assertEquals("Harita açılmıyor", ((Map<?, ?>) helps.get(0).getValue()).get("crashesText"));
        assertNull(crashes.getFragmentManager().findFragmentByTag("blur_loading_dialog"));
        boolean supportInfo = false;
        // The support info dialog is found among the shown dialogs as one that is still showing
        // and contains R.id.lbl_close, since it is not necessarily the latest dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            supportInfo |= dialog.isShowing() && dialog.findViewById(R.id.lbl_close) != null;
        assertTrue(supportInfo);
    }

    /** The help dialog as a running service shows it (type 1: with delay and delegate), and the screen one row opens. */
    private Activity fromHelp(long workOrderId, int row) {
        // The help dialog is shown directly through newInstance instead of the home help button,
        // so the test chooses the work order and the help type.
        HomeActivity home = home();
        EmergencyStatusReportDialogFragment.newInstance(null, USER_ID, 0, 0, workOrderId, 1, null)
                .show(home.getSupportFragmentManager(), EmergencyStatusReportDialogFragment.TAG);
        Device.idle();
        DialogFragment help = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(EmergencyStatusReportDialogFragment.TAG);
        help.getDialog().findViewById(row).performClick();
        return Device.follow();
    }

    /** Feeds a code to the scanner as its camera would (two frames: the code stays in front of it) and waits for the dialog the answer opens. */
    private Dialog scan(QRActivity qr, String code) throws Exception {
        // The dialog that is latest before scanning is remembered, so the wait below only ends on
        // a dialog opened by this scan.
        Dialog before = ShadowDialog.getLatestDialog();
        // The read listener is taken through reflection from the library view's private
        // mOnQRCodeReadListener field and called directly; no camera frame is decoded.
        Field listener = QRCodeReaderView.class.getDeclaredField("mOnQRCodeReadListener");
        listener.setAccessible(true);
        for (int frame = 0; frame < 2; frame++)
            ((QRCodeReaderView.OnQRCodeReadListener) listener.get(qr.findViewById(R.id.qrdecoderview))).onQRCodeRead(code, new PointF[0]);
        // Waits until a different dialog is the latest one and it is showing.
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Polls up to 250 times, sleeping 20 ms and idling the looper between checks, so it waits
     * about 5 seconds at most. It then asserts the condition one last time, so a timeout fails
     * with "timed out".
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            Device.idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Reads a database path's children once. The list is filled inside the listener, so callers
     * read it right after return and depend on onDataChange having run by then; a path with no
     * children gives an empty list.
     */
    static List<DataSnapshot> children(String path) {
        List<DataSnapshot> children = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventAdapter() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) children.add(child);
            }
        });
        return children;
    }
}
