/*
 * Watches work items under workItems for one driver, matched on driverPhoneAndSSid, which must
 * equal the phone number, a hyphen and the ssid. It also writes or deletes single items keyed by
 * decimal id. Each add method has a remove twin that rebuilds the same query, and a listener
 * detaches only when that query matches the one it was added to.
 */
package com.valdaro.vitadrive.model.dao;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valdaro.vitadrive.model.entity.workItem.WorkItem;

public class WorkItemDAO {
    public void addEventListener(long userId, String driverPhoneNumber, String ssid, ValueEventListener valueEventListener) {
        // Fires with all matching items now and after each change until removed.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference().child("workItems").orderByChild("driverPhoneAndSSid").equalTo(driverPhoneNumber + "-" + ssid).addValueEventListener(valueEventListener);
    }

    public void removeEventListener(long userId, String driverPhoneNumber, String ssid, ValueEventListener valueEventListener) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference().child("workItems").orderByChild("driverPhoneAndSSid").equalTo(driverPhoneNumber + "-" + ssid).removeEventListener(valueEventListener);
    }

    public void addChildEventListener(long userId, String driverPhoneNumber, String ssid, ChildEventListener childEventListener) {
        // Gives one callback per item that is added, changed, moved or removed within the match.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference().child("workItems").orderByChild("driverPhoneAndSSid").equalTo(driverPhoneNumber + "-" + ssid).addChildEventListener(childEventListener);
    }

    public void removeChildEventListener(long userId, String driverPhoneNumber, String ssid, ChildEventListener childEventListener) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference().child("workItems").orderByChild("driverPhoneAndSSid").equalTo(driverPhoneNumber + "-" + ssid).removeEventListener(childEventListener);
    }

    public void save(WorkItem workItem) {
        // Stores the item at its own id, replacing any item already there.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("workItems").child(String.valueOf(workItem.getId())).setValue(workItem);
    }

    public void delete(long workItemId) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("workItems").child(String.valueOf(workItemId)).removeValue();
    }
}
