/*
 * Appends each validation code request under validationCodeRequests at a new push() key, and
 * reports through the completion listener whether the write succeeded.
 */
package com.valdaro.vitadrive.model.dao;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.valdaro.vitadrive.model.entity.ValidationCodeRequest;

public class ValidationCodeRequestDAO {
    public void save(ValidationCodeRequest validationCodeRequest, DatabaseReference.CompletionListener completionListener) {
        DatabaseReference reference = FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("validationCodeRequests");
        reference.push().setValue(validationCodeRequest, completionListener);
    }
}
