// Stand-in for the device's Google Play services' fused location provider (a Robolectric shadow): the served
// play-services-location client can't connect to Play services here, so its last location is the platform
// LocationManager's last GPS fix, as the fused provider gives on a phone with GPS on.
package com.valdaro.vitadrive.host;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationProviderClient {
    @Implementation
    protected Task<Location> getLastLocation() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        return Tasks.forResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }
}
