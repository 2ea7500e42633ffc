/*
 * Appends each location info record under locationInfos at a new push() key; nothing is read back
 * and the write result is not reported.
 */
package com.valdaro.vitadrive.model.dao;

import com.google.firebase.database.FirebaseDatabase;
import com.valdaro.vitadrive.model.entity.LocationInfo;

public class LocationInfoDAO {

    public void save(LocationInfo locationInfo) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("locationInfos").push().setValue(locationInfo);
    }

}
