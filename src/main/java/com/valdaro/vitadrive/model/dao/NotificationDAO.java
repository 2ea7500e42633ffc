/*
 * Watches and writes notification records under notifications. It selects a user's notifications
 * by the numeric userId field, or a single notification by its id key. Watchers either receive the
 * whole matching set on every change or one callback per changed notification. Each add method has
 * a remove counterpart that rebuilds the same query, which is how the database finds the listener
 * again.
 */
package com.valdaro.vitadrive.model.dao;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valdaro.vitadrive.model.entity.Notification;

public class NotificationDAO {
    public void addEventListener(long ownerId, ValueEventListener valueEventListener) {
        // Compares userId as a number, so records that store it as text do not match.
        FirebaseDatabase.getInstance("https://realtime-db.example/")
                .getReference().child("notifications")
                .orderByChild("userId")
                .equalTo(ownerId)
                .addValueEventListener(valueEventListener);
    }

    public void removeEventListener(long ownerId, ValueEventListener valueEventListener) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").
                getReference()
                .child("notifications")
                .orderByChild("userId")
                .equalTo(ownerId)
                .removeEventListener(valueEventListener);
    }

    public void addChildEventListener(long ownerId, ChildEventListener childEventListener) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference().child("notifications")
                .orderByChild("userId")
                .equalTo(ownerId)
                .addChildEventListener(childEventListener);
    }

    public void removeChildEventListener(long ownerId, ChildEventListener childEventListener) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference()
                .child("notifications")
                .orderByChild("userId")
                .equalTo(ownerId)
                .removeEventListener(childEventListener);
    }

    /**
     * The node key is the notification's own id in decimal, so saving again with the same id
     * replaces the earlier notification.
     */
    public void save(Notification notification) {
        DatabaseReference reference = FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("notifications");
        reference.child(String.valueOf(notification.getId())).setValue(notification);
    }

    public void getNotificationDialog(long notificationId , ValueEventListener valueEventListener){
        // Stays attached, firing with the current notification and again on each change to it. If
        // the id does not exist, the snapshot arrives but does not exist.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("notifications").
                child(String.valueOf(notificationId)).
                addValueEventListener(valueEventListener);

    }
}
