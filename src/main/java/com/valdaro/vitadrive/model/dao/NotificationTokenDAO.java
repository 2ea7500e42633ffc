/*
 * Saves a device's notification data under devices, keyed by the device id. It replaces any
 * earlier entry for that device and reports the outcome through the completion listener.
 */
package com.valdaro.vitadrive.model.dao;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.valdaro.vitadrive.model.entity.NotificationModel;

public class NotificationTokenDAO {
    public void saveOrUpdateNotification(String deviceId, NotificationModel notificationModel, DatabaseReference.CompletionListener completionListener) {
        DatabaseReference reference = FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("devices");
        reference.child(deviceId).setValue(notificationModel, completionListener);
    }
}
