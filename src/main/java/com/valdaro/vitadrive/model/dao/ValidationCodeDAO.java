/*
 * Reads and removes the validation code stored under validationCodes at the user's decimal id.
 */
package com.valdaro.vitadrive.model.dao;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ValidationCodeDAO {
    public void getByUserId(long userId, ValueEventListener valueEventListener) {
        // Fires once. The snapshot does not exist when no code is stored for that user.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("validationCodes").child(String.valueOf(userId)).addListenerForSingleValueEvent(valueEventListener);
    }

    public void delete(long userId, DatabaseReference.CompletionListener completionListener) {
        // The completion listener runs once the removal finishes or fails.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("validationCodes").child(String.valueOf(userId)).removeValue(completionListener);
    }
}
