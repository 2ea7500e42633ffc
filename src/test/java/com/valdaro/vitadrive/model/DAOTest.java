package com.valdaro.vitadrive.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.valdaro.vitadrive.model.dao.DailyWorkOrderDAO;
import com.valdaro.vitadrive.model.dao.NotificationDAO;
import com.valdaro.vitadrive.model.dao.UserDAO;
import com.valdaro.vitadrive.model.entity.Notification;
import com.valdaro.vitadrive.model.entity.User;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrder;
import com.valdaro.vitadrive.model.utility.ChildEventAdapter;
import com.valdaro.vitadrive.model.utility.ValueEventAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The DAOs as the app calls them, on the Firebase stand-in started from the sample data. */
@RunWith(RobolectricTestRunner.class)
public class DAOTest {
    private final List<Object> found = new ArrayList<>();

    @Before
    public void startFromSample() {
        System.setProperty("firebase.data", "firebase-sample.json");
        FirebaseDatabase.reset();
    }

    @After
    public void forget() {
        System.clearProperty("firebase.data");
        FirebaseDatabase.reset();
    }

    @Test
    public void findsUserBySsidAndByPhoneNumber() {
        ValueEventAdapter users = new ValueEventAdapter() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot d : dataSnapshot.getChildren()) found.add(d.getValue(User.class));
            }
        };
        new UserDAO().getBySSID("12345678901", users);
        new UserDAO().getByPhoneNumber("5321234567", users);
        new UserDAO().getBySSID("10987654321", users);
        assertEquals(2, found.size());
        assertEquals(11, ((User) found.get(0)).getId());
        assertEquals("12345678901", ((User) found.get(1)).getSsid());
    }

    @Test
    public void findsTheDriversDailyWorkOrders() {
        new DailyWorkOrderDAO().getByUserId(11, "5321234567", "12345678901", new ValueEventAdapter() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot d : dataSnapshot.getChildren()) found.add(d.getValue(DailyWorkOrder.class).getId());
            }
        });
        new DailyWorkOrderDAO().getByUserId(12, "5320000000", "12345678901", new ValueEventAdapter() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                found.add(dataSnapshot.exists());
            }
        });
        assertEquals("[101, 102, false]", found.toString());
    }

    @Test
    public void tellsChildListenerOfItsUsersNewNotificationOnly() {
        new NotificationDAO().addChildEventListener(11, new ChildEventAdapter() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                found.add(dataSnapshot.getValue(Notification.class).getTitle());
            }
        });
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
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("notifications").child(String.valueOf(id)).setValue(notification);
    }
}
