/*
 * Looks up, watches, writes and deletes user records under users, keyed by decimal user id.
 * Lookups by ssid or phone number query all users on that field and fire once. The id-based
 * readers stay attached until removed.
 */
package com.valdaro.vitadrive.model.dao;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valdaro.vitadrive.model.entity.User;

public class UserDAO {
    public void getBySSID(String ssid, ValueEventListener valueEventListener) {
        DatabaseReference reference = FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("users");
        // The snapshot holds every user whose ssid matches, which may be several or none, so the
        // caller must iterate its children rather than read a single user.
        reference.orderByChild("ssid").equalTo(ssid).addListenerForSingleValueEvent(valueEventListener);
    }

    public void getByPhoneNumber(String phoneNumber, ValueEventListener valueEventListener) {
        DatabaseReference reference = FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("users");
        reference.orderByChild("phoneNumber").equalTo(phoneNumber).addListenerForSingleValueEvent(valueEventListener);
    }

    public void getById(long userId, ValueEventListener valueEventListener) {
        // Stays attached, so the listener fires now and after every change to this user until it
        // is removed from the same reference.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("users").child(String.valueOf(userId)).addValueEventListener(valueEventListener);
    }

    public void addChildEventListener(long userId, ChildEventListener childEventListener) {
        // Child events here fire per field of the one user record, such as a single changed
        // property, not per user.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("users").child(String.valueOf(userId)).addChildEventListener(childEventListener);
    }

    public void removeEventListener(long userId, ChildEventListener childEventListener) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("users").child(String.valueOf(userId)).removeEventListener(childEventListener);
    }

    public void delete(long userId) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("users").child(String.valueOf(userId)).removeValue();
    }

    public void saveOrUpdate(long userId, User value, DatabaseReference.CompletionListener completionListener) {
        // Replaces the whole user record at that id, dropping fields absent from the object, and
        // reports the outcome to the completion listener.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("users").child(String.valueOf(userId)).setValue(value, completionListener);
    }
}
