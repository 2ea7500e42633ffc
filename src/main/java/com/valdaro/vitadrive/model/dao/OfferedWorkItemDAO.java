/*
 * Watches the offeredWorkItems node for the items meant for one driver and deletes single items by
 * id. Items are filtered on driverPhoneAndSSid, which is the phone number and ssid joined by a
 * hyphen. Each add method is paired with a remove method that rebuilds an identical query. Removal
 * depends on that match, so the phone and ssid passed to remove must equal those used when adding.
 */
package com.valdaro.vitadrive.model.dao;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class OfferedWorkItemDAO {

    public void addEventListener(long userId, String driverPhoneNumber, String ssid,
                                 ValueEventListener valueEventListener) {
        // Delivers the full set of matching items at once and again after each change. For
        // example, phone "5550100" and ssid "A1" match only items whose field is exactly
        // "5550100-A1".
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference()
                .child("offeredWorkItems")
                .orderByChild("driverPhoneAndSSid")
                .equalTo(driverPhoneNumber + "-" + ssid)
                .addValueEventListener(valueEventListener);
    }

    public void removeEventListener(long userId, String driverPhoneNumber, String ssid,
                                    ValueEventListener valueEventListener) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference()
                .child("offeredWorkItems")
                .orderByChild("driverPhoneAndSSid")
                .equalTo(driverPhoneNumber + "-" + ssid)
                .removeEventListener(valueEventListener);
    }

    public void addChildEventListener(long userId, String driverPhoneNumber, String ssid,
                                      ChildEventListener childEventListener) {
        // Reports each matching item separately as it is added, changed, moved or removed, instead
        // of resending the whole set.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference()
                .child("offeredWorkItems")
                .orderByChild("driverPhoneAndSSid")
                .equalTo(driverPhoneNumber + "-" + ssid)
                .addChildEventListener(childEventListener);
    }

    public void removeChildEventListener(long userId, String driverPhoneNumber, String ssid,
                                         ChildEventListener childEventListener) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference()
                .child("offeredWorkItems")
                .orderByChild("driverPhoneAndSSid")
                .equalTo(driverPhoneNumber + "-" + ssid)
                .removeEventListener(childEventListener);
    }

    public void delete(long offeredWorkItemId) {
        // Deletes the item at its decimal id key. If the item is being watched, child listeners
        // see the deletion as a removal, and value listeners receive a new, smaller set.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("offeredWorkItems").child(String.valueOf(offeredWorkItemId)).removeValue();
    }
}
