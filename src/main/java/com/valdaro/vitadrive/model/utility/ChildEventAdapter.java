/*
 * Gives empty bodies to all five Firebase ChildEventListener callbacks, so a subclass, often
 * anonymous, overrides only the events it needs.
 */
package com.valdaro.vitadrive.model.utility;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

public abstract class ChildEventAdapter implements ChildEventListener {
    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String s) {
    }

    /**
     * Database errors are dropped silently unless a subclass overrides this.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
