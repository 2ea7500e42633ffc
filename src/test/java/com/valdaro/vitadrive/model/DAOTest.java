/*
 * Checks the DAO classes against a Firebase database loaded from firebase-sample.json. Each test
 * registers listeners, calls DAO methods and collects what the listeners report into found, then
 * compares found's contents. The asserts right after the calls rely on the listeners having run by
 * the time the DAO calls return. A parcel round trip of PassengerResultStopStatuses is checked as
 * well. Before and After set and clear the data property, each time followed by a reset.
 */
package com.valdaro.vitadrive.model;

import android.os.Parcel;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.valdaro.vitadrive.model.dao.DailyWorkOrderDAO;
import com.valdaro.vitadrive.model.dao.DailyWorkOrderResultDAO;
import com.valdaro.vitadrive.model.dao.NotificationDAO;
import com.valdaro.vitadrive.model.dao.UserDAO;
import com.valdaro.vitadrive.model.entity.Notification;
import com.valdaro.vitadrive.model.entity.User;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrder;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrderResult;
import com.valdaro.vitadrive.model.entity.dailyworkorder.PassengerResultStopStatuses;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStatus;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStopStatus;
import com.valdaro.vitadrive.model.entity.dailyworkorder.StopStatus;
import com.valdaro.vitadrive.model.utility.ChildEventAdapter;
import com.valdaro.vitadrive.model.utility.ValueEventAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The DAOs as the app calls them, on the Firebase stand-in started from the sample data. */
@RunWith(RobolectricTestRunner.class)
public class DAOTest {
    /**
     * JUnit builds a new instance for every test, so found starts empty each time; it holds what
     * the listeners report, in order.
     */
    private final List<Object> found = new ArrayList<>();

    @Before
    public void startFromSample() {
        // The property is set before the reset, so the reset database is the one built from the
        // sample file.
        System.setProperty("firebase.data", "firebase-sample.json");
        FirebaseDatabase.reset();
    }

    @After
    public void forget() {
        // Clearing the property and resetting again leaves later test classes with a database not
        // built from the sample.
        System.clearProperty("firebase.data");
        FirebaseDatabase.reset();
    }

    @Test
    public void findsUserBySsidAndByPhoneNumber() {
        ValueEventAdapter users = new ValueEventAdapter() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each child of the query's answer is one matching user.
                for (DataSnapshot d : dataSnapshot.getChildren()) found.add(d.getValue(User.class));
            }
        };
        // The SSID lookup and the phone lookup each find one user; the third SSID finds none, so
        // found ends with two entries.
        new UserDAO().getBySSID("12345678901", users);
        new UserDAO().getByPhoneNumber("5321234567", users);
        new UserDAO().getBySSID("10987654321", users);
        assertEquals(2, found.size());
        assertEquals(11, ((User) found.get(0)).getId());
        // The phone lookup returns a user holding the same SSID as the first lookup.
        assertEquals("12345678901", ((User) found.get(1)).getSsid());
    }

    @Test
    public void findsTheDriversDailyWorkOrders() {
        new DailyWorkOrderDAO().getByUserId(11, "5321234567", "12345678901", new ValueEventAdapter() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Driver 11, with this phone and SSID, gets orders 101 and 102.
                for (DataSnapshot d : dataSnapshot.getChildren()) found.add(d.getValue(DailyWorkOrder.class).getId());
            }
        });
        new DailyWorkOrderDAO().getByUserId(12, "5320000000", "12345678901", new ValueEventAdapter() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // User 12, with another phone, gets an empty snapshot, adding a single false to
                // found.
                found.add(dataSnapshot.exists());
            }
        });
        assertEquals("[101, 102, false]", found.toString());
    }

    @Test
    public void removedChildListenerHearsOfNoNewWorkOrder() {
        ChildEventAdapter orders = new ChildEventAdapter() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                found.add(dataSnapshot.getKey());
            }
        };
        // Attaching a child listener reports the orders already there as added, giving 101 and
        // 102.
        new DailyWorkOrderDAO().addChildEventListener(101, "5321234567", "12345678901", orders);
        new DailyWorkOrderDAO().removeChildEventListener(11, "5321234567", "12345678901", orders);
        Map<String, Object> order = new HashMap<>();
        order.put("id", 103);
        order.put("driverPhoneAndSSid", "5321234567-12345678901");
        // After removal, order 103 is not reported, even though its driverPhoneAndSSid joins the
        // same phone and SSID with "-".
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrders").child("103").setValue(order);
        assertEquals("[101, 102]", found.toString());
    }

    @Test
    public void savesStopStatusesIntoTheOrdersResult() {
        DailyWorkOrderResult result = new DailyWorkOrderResult();
        result.setStatus(ResultStatus.STARTED);
        // setSwipeValue stores the status and setAddented one stop status, both under result 11;
        // the single read then sees STARTED and a list of size 1.
        new DailyWorkOrderResultDAO().setSwipeValue(11, result);
        new DailyWorkOrderResultDAO().setAddented(11, Collections.singletonList(new ResultStopStatus()), null);
        new DailyWorkOrderResultDAO().addListenerForSingleValueEvent(11, new ValueEventAdapter() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                DailyWorkOrderResult saved = dataSnapshot.getValue(DailyWorkOrderResult.class);
                found.add(saved.getStatus());
                found.add(saved.getStopStatuses().size());
            }
        });
        assertEquals("[STARTED, 1]", found.toString());
    }

    @Test
    public void stopStatusesComeBackFromAParcel() {
        ResultStopStatus stop = new ResultStopStatus();
        stop.setStopStatus(StopStatus.OK);
        PassengerResultStopStatuses passenger = new PassengerResultStopStatuses();
        passenger.setPassengerStopStatus("NOT_OK");
        passenger.setStopStatuses(Collections.singletonList(stop));
        Parcel parcel = Parcel.obtain();
        passenger.writeToParcel(parcel, 0);
        // The parcel must be rewound to 0 before reading, or createFromParcel would start at the
        // end of what was written.
        parcel.setDataPosition(0);
        PassengerResultStopStatuses back = PassengerResultStopStatuses.CREATOR.createFromParcel(parcel);
        assertEquals("NOT_OK", back.getPassengerStopStatus());
        assertEquals(StopStatus.OK, back.getStopStatuses().get(0).getStopStatus());
    }

    @Test
    public void tellsChildListenerOfItsUsersNewNotificationOnly() {
        new NotificationDAO().addChildEventListener(11, new ChildEventAdapter() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                found.add(dataSnapshot.getValue(Notification.class).getTitle());
            }
        });
        // The notification for user 12 must not reach the listener for user 11.
        notify(1, 12, "Başka sürücü");
        notify(2, 11, "Güzergah değişti");
        assertEquals("[Güzergah değişti]", found.toString());
    }

    /** A notification as the back office writes it. */
    private static void notify(long id, long userId, String title) {
        Map<String, Object> notification = new HashMap<>();
        notification.put("id", id);
        notification.put("userId", userId);
        notification.put("title", title);
        notification.put("priority", "HIGH");
        // The notification's id is also its child key under notifications.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("notifications").child(String.valueOf(id)).setValue(notification);
    }
}
