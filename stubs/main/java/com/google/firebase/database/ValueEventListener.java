// Stand-in for the Firebase Realtime Database client (not served): listener of a location's whole value.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
