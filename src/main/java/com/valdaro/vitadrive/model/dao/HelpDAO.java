/*
 * Writes help records under helps, either appended at a new unique key or placed at a numeric id
 * chosen by the caller.
 */
package com.valdaro.vitadrive.model.dao;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.valdaro.vitadrive.model.entity.Help;

public class HelpDAO {
    public void save(Help help) {
        DatabaseReference reference = FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("helps");
        // push() makes a new key on each call, so saving the same help twice creates two records.
        reference.push().setValue(help);
    }

    public void setValue(long helpId,Help help,DatabaseReference.CompletionListener completionListener) {
        DatabaseReference reference = FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("helps");
        // Replaces whatever is stored at that id.
        reference.child(String.valueOf(helpId)).setValue(help,completionListener);
    }

}
