// Stand-in for the device's Google Play services (a host, not rebuilt): under Robolectric no Play services
// app is installed, so GoogleApiAvailability would answer SERVICE_MISSING. This shadow answers that they are present.
package com.valdaro.vitadrive.host;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
