/*
 * Checks that a SERVICE_NO_USE push naming one stop's owner, on a multiple-get-in school order,
 * marks only that stop NOT_OK. It also checks that the push text is shown in a dialog and that no
 * system notification is posted. The order has two stops with ownerIds 501 and 502. Both start
 * NOT_CHECKED, and only the first, whose ownerId matches the push, changes.
 */
package com.valdaro.vitadrive.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.ServiceRun;
import com.valdaro.vitadrive.host.Device;
import com.valdaro.vitadrive.host.PushDelivery;
import com.valdaro.vitadrive.host.VitaRestServer;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrderResult;
import com.valdaro.vitadrive.model.entity.dailyworkorder.StopStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A parent's push says a student won't come: the running school service shows it and marks that student only. */
@RunWith(RobolectricTestRunner.class)
public class ServiceNoUsePushTest {
    /**
     * The same id keys the stored order, the result read back, and the order id in the
     * preferences.
     */
    private static final long ORDER_ID = 601;

    @Test
    public void pushMarksTheStudentWhoWontCome() throws Exception {
        Device.prepare();
        FirebaseDatabase.reset();
        VitaRestServer.start();
        // User 7 and this order id are stored before opening, so the activity loads order 601.
        RuntimeEnvironment.getApplication().getSharedPreferences("vitadrive", Context.MODE_PRIVATE).edit()
                .putLong("extra_user_id", 7).putLong("_extra_daily_work_order_id", ORDER_ID).commit();
        // The stop template; String.format fills in the description and the numeric ownerId for
        // each stop.
        String stop = "{'title': '07:40', 'description': '%s', 'ownerId': %d, 'location': {'latitude': 41.02, 'longitude': 28.99}}";
        // The start is one hour ahead with capacity 16; the stops are in the order 501, then 502,
        // which matches indexes 0 and 1 below.
        String order = "{'id': " + ORDER_ID + ", 'userId': 7, 'name': 'Sabah Servisi', 'serviceType': 'SCHOOL', 'getInAction': 'MULTIPLE',"
                + " 'startTime': " + (System.currentTimeMillis() + 3_600_000L) + ", 'startTimeToleranceInMinute': 10, 'capacity': 16,"
                + " 'startAreas': [{'latitude': 41.0151, 'longitude': 28.9795}], 'startAreaToleranceInMeter': 100,"
                + " 'stops': [" + String.format(stop, "Elif Demir", 501) + ", " + String.format(stop, "Can Kaya", 502) + "]}";
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrders")
                .child(String.valueOf(ORDER_ID)).setValue(new Gson().fromJson(order, Map.class));
        Robolectric.buildActivity(ServiceActivity.class, new Intent(RuntimeEnvironment.getApplication(), ServiceActivity.class)).setup();
        Device.idle();
        // The baseline before the push, so the later NOT_OK can only come from the push.
        assertEquals(StopStatus.NOT_CHECKED, result().getStopStatuses().get(0).getStopStatus());

        Map<String, String> push = new HashMap<>();
        push.put("type", "SERVICE_NO_USE");
        // Push values are strings; "501" must match the first stop's numeric ownerId.
        push.put("ownerId", "501");
        push.put("message", "Elif Demir bugün servisi kullanmayacak.");
        PushDelivery.deliver(push);

        // The latest dialog must show the push message word for word in its description view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Elif Demir bugün servisi kullanmayacak.", ((TextView) dialog.findViewById(R.id.lbl_service_no_use_desc)).getText().toString());
        assertEquals(StopStatus.NOT_OK, result().getStopStatuses().get(0).getStopStatus());
        assertEquals(StopStatus.NOT_CHECKED, result().getStopStatuses().get(1).getStopStatus());
        // A count of zero means the push was shown only in the open activity, not as a status-bar
        // notification.
        assertEquals(0, shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    private static DailyWorkOrderResult result() {
        return ServiceRun.result(ORDER_ID);
    }
}
