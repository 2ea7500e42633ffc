/*
 * Appends each device info record under deviceInfos at a fresh key from push(), so earlier records
 * are not overwritten.
 */
package com.valdaro.vitadrive.model.dao;

import com.google.firebase.database.FirebaseDatabase;
import com.valdaro.vitadrive.model.entity.DeviceInfo;

public class DeviceInfoDAO {
    public void save(DeviceInfo deviceInfo) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("deviceInfos").push().setValue(deviceInfo);
    }
}
