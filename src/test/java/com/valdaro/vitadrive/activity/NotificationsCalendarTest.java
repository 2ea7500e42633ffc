/*
 * Robolectric tests of the notification and calendar screens, which load their data from the REST
 * test server. Setup starts the server with sample data and signs in driver 11 through
 * preferences. Each test opens a screen and then polls with waitFor until an expected text
 * appears. Tests check list contents and row clicks, recycled calendar rows, a driver with no
 * notifications, and how server errors are shown.
 */
package com.valdaro.vitadrive.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.host.Device;
import com.valdaro.vitadrive.host.VitaRestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationsCalendarTest {

    @Before
    public void signedInDriver() throws Exception {
        // The data property is set before start(); failedAnswersAreShown later points it at a
        // missing file so the same server answers with an error.
        System.setProperty(VitaRestServer.DATA_PROPERTY, "stubs/host/rest-sample.json");
        VitaRestServer.start();
        FirebaseDatabase.reset();
        Device.prepare();
        driver(11);
    }

    @Test
    public void driverSeesNotificationsAndADaysLogsAndWorkFlow() throws Exception {
        HomeActivity home = (HomeActivity) Device.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.findViewById(R.id.btn_notifications).performClick();
        Activity notifications = Device.follow();
        // The notification list loads asynchronously, so the test first waits for one known text
        // and then checks another in the returned texts.
        String texts = waitFor(notifications, "Hatırlatma");
        assertTrue(texts, texts.contains("Güzergah değişikliği\n34 VD 101 servisinin 2. durağı değişti."));
        RecyclerView rows = notifications.findViewById(R.id.rv_notification_list);
        // Clicking the second row must open a dialog that shows that notification's message in the
        // standard message view.
        rows.getChildAt(1).performClick();                        // the notification opens
        Device.idle();
        assertEquals("Yarın sabah servisi 07:15'te başlar.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        home.findViewById(R.id.btn_calendar).performClick();
        CalendarActivity calendar = (CalendarActivity) Device.follow();
        // The calendar first shows its empty-day text; after showDay, it must list that day's work
        // flows with a total of 40 minutes and no empty-day text.
        waitFor(calendar, "Bu gün için kayıt bulunmuyor.");
        calendar.showDay("2024-05-06");
        texts = waitFor(calendar, "Toplam Süre 40 dk");
        assertTrue(texts, texts.contains("Sabah servisi") && texts.contains("Akşam servisi") && texts.contains("Okul Servisi"));
        assertFalse(texts, texts.contains("Bu gün için kayıt bulunmuyor."));

        RecyclerView items = ((RecyclerView) calendar.findViewById(R.id.rv_work_flows)).getChildAt(0).findViewById(R.id.recycler_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> flow = (RecyclerView.Adapter<RecyclerView.ViewHolder>) items.getAdapter();
        // One new holder is bound first to the "Servis Saati" row, which paints its titles white,
        // and then to row 0. Its title colors must then equal those of the row 0 laid out by the
        // list, so a rebind has to reset the colors.
        RecyclerView.ViewHolder reused = flow.createViewHolder(items, 0);
        flow.bindViewHolder(reused, 1); // "Servis Saati" paints its titles white
        flow.bindViewHolder(reused, 0); // "Tamamlandı" as a fresh row shows it
        for (int title : new int[]{R.id.lbl_start_time_title, R.id.lbl_end_titme_title, R.id.lbl_corporate_time})
            assertEquals(((TextView) items.getChildAt(0).findViewById(title)).getCurrentTextColor(),
                    ((TextView) reused.itemView.findViewById(title)).getCurrentTextColor());
        items.getChildAt(1).performClick(); // "Servis Saati": back to the day's work orders
        assertTrue(calendar.isFinishing());
    }

    @Test
    public void anotherDriverHasNoNotifications() throws Exception {
        // Overrides driver 11 from setup before the screen opens; driver 12 must see the
        // empty-notifications text.
        driver(12);
        waitFor(Device.start(new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)), "Bildiriminiz bulunmuyor.");
    }

    @Test
    public void failedAnswersAreShown() throws Exception {
        System.setProperty(VitaRestServer.DATA_PROPERTY, "missing.json"); // the server answers 400
        String error = RuntimeEnvironment.getApplication().getString(R.string.vita_server_error);
        waitFor(Device.start(new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)), error);
        // Device.texts ends each text with a newline, so with the server failing, the calendar
        // shows the error before the text starting with "Günlük" and again as its last text.
        String texts = waitFor(Device.start(new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)), error + "\nGünlük");
        assertTrue(texts, texts.endsWith(error + "\n"));
    }

    private static void driver(long userId) {
        // commit() writes synchronously, so the id is stored before the next screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("vitadrive", Context.MODE_PRIVATE).edit().putLong("extra_user_id", userId).commit();
    }

    /** Idles the main looper (where REST answers arrive) until the screen shows the text; returns the screen's texts. */
    static String waitFor(Activity activity, String text) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        // Gives up after a 10,000 ms deadline, sleeping 20 ms between rounds. On timeout it throws
        // an AssertionError that lists every text the screen shows.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Device.idle();
            if (Device.texts(root).contains(text)) return Device.texts(root);
        }
        throw new AssertionError("no '" + text + "' in:\n" + Device.texts(root));
    }
}
