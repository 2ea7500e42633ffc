/*
 * Firebase ValueEventListener whose two callbacks do nothing, so a subclass overrides only the
 * callback it needs; being abstract, it must be subclassed before use.
 */
package com.valdaro.vitadrive.model.utility;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public abstract class ValueEventAdapter implements ValueEventListener {
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
