/*
 * Reads and writes one session history record per device, keyed directly by the device id string
 * under deviceSessionHistories.
 */
package com.valdaro.vitadrive.model.dao;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valdaro.vitadrive.model.entity.DeviceSessionHistory;

public class DeviceSessionHistoryDAO {
    public void getByDeviceId(String deviceId, ValueEventListener valueEventListener) {
        // Fires once. The snapshot does not exist if no history has been saved for that device
        // yet.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("deviceSessionHistories").child(deviceId).addListenerForSingleValueEvent(valueEventListener);
    }

    public void saveOrUpdate(String deviceId, DeviceSessionHistory deviceSessionHistory, DatabaseReference.CompletionListener completionListener) {
        // Overwrites any earlier history for the device as a whole, and reports completion or
        // failure through the listener.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("deviceSessionHistories").child(deviceId).setValue(deviceSessionHistory, completionListener);
    }
}
