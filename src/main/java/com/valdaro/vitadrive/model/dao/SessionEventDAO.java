/*
 * Appends each session event under sessionEvents at a fresh push() key, so events are not
 * overwritten, and tells the caller through the completion listener whether the write succeeded.
 */
package com.valdaro.vitadrive.model.dao;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.valdaro.vitadrive.model.entity.SessionEvent;

public class SessionEventDAO {

    public void save(SessionEvent sessionEvent, DatabaseReference.CompletionListener completionListener) {
        DatabaseReference reference = FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("sessionEvents");
        reference.push().setValue(sessionEvent, completionListener);
    }
}
