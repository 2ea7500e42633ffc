/*
 * Reads, watches and writes daily work order records under the dailyWorkOrders node of a Firebase
 * Realtime Database. The class holds no state. Each method looks up the database instance, builds
 * a path or query and hands the caller's listener to it, so results arrive later through the
 * listener rather than as return values. Lookups either go straight to a child keyed by the
 * decimal order id, or filter all orders on driverPhoneAndSSid, which is the phone number, a
 * hyphen and the ssid. A listener added through one method is detached by the matching remove
 * method, which rebuilds the same path or query.
 */
package com.valdaro.vitadrive.model.dao;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrder;

public class DailyWorkOrderDAO {
    public void getByUserId(long driverId, String driverPhoneNumber, String ssid, ValueEventListener valueEventListener) {
        // Fires the listener once with every order whose driverPhoneAndSSid equals the joined key.
        // For example, phone "5550100" and ssid "A1" query for "5550100-A1". If nothing matches,
        // the snapshot still arrives but has no children.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrders").orderByChild("driverPhoneAndSSid").equalTo(driverPhoneNumber + "-" + ssid).addListenerForSingleValueEvent(valueEventListener);
    }

    public void addEventListener(long driverId, String driverPhoneNumber, String ssid, ValueEventListener valueEventListener) {
        // Unlike getByUserId, this stays attached and fires again on every change to the matching
        // orders until removeEventListener is called with the same phone, ssid and listener.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference().child("dailyWorkOrders").orderByChild("driverPhoneAndSSid").equalTo(driverPhoneNumber + "-" + ssid).addValueEventListener(valueEventListener);
    }

    public void removeEventListener(long driverId, String driverPhoneNumber, String ssid, ValueEventListener valueEventListener) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference().child("dailyWorkOrders").orderByChild("driverPhoneAndSSid").equalTo(driverPhoneNumber + "-" + ssid).removeEventListener(valueEventListener);
    }

    public void addValueEventListener(long dailyWorkOrderId, ValueEventListener valueEventListener) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference().child("dailyWorkOrders").child(String.valueOf(dailyWorkOrderId)).addValueEventListener(valueEventListener);
    }

    public void addListenerForSingleValueEvent(long dailyWorkOrderId, ValueEventListener valueEventListener) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference().child("dailyWorkOrders").child(String.valueOf(dailyWorkOrderId)).addListenerForSingleValueEvent(valueEventListener);
    }

    public void removeValueEventListener(long dailyWorkOrderId, ValueEventListener valueEventListener) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference().child("dailyWorkOrders").child(String.valueOf(dailyWorkOrderId)).removeEventListener(valueEventListener);
    }

    public void addChildEventListener(long dailyWorkOrderId, String driverPhoneNumber, String ssid, ChildEventListener childEventListener) {
        // Delivers one callback per matching order as it is added, changed, moved or removed,
        // instead of resending the whole result set.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference().child("dailyWorkOrders").orderByChild("driverPhoneAndSSid").equalTo(driverPhoneNumber + "-" + ssid).addChildEventListener(childEventListener);
    }

    public void removeChildEventListener(long driverId, String driverPhoneNumber, String ssid, ChildEventListener childEventListener) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference().child("dailyWorkOrders").orderByChild("driverPhoneAndSSid").equalTo(driverPhoneNumber + "-" + ssid).removeEventListener(childEventListener);
    }

    public void removeChildStopStatusEventListener(long driverId, ChildEventListener childEventListener) {
        // Detaches from the query on orders whose numeric userId equals driverId. The listener is
        // removed only if it was attached to a query with the same ordering and value.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference().child("dailyWorkOrders").orderByChild("userId").equalTo(driverId).removeEventListener(childEventListener);
    }

    public void save(DailyWorkOrder dailyWorkOrder) {
        DatabaseReference reference = FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrders");
        // setValue replaces the whole node keyed by the order's id, so fields missing from the
        // object are dropped and any existing order with that id is overwritten.
        reference.child(String.valueOf(dailyWorkOrder.getId())).setValue(dailyWorkOrder);
    }


    public void delete(long dailyWorkOrderId) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrders").child(String.valueOf(dailyWorkOrderId)).removeValue();
    }

    public void setFinished(long workOrderId, boolean finished, DatabaseReference.CompletionListener completionListener) {
        // Writes only the finished flag and leaves the rest of the order untouched. The completion
        // listener reports success or the write error.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrders").child(String.valueOf(workOrderId)).child("finished").setValue(finished, completionListener);
    }
}
