/*
 * Runs as a foreground service and relays every location fix as a local broadcast. onCreate
 * registers for updates from whichever of the GPS and network providers are enabled, and at once
 * relays their last known fix. onStartCommand puts the service in the foreground with an ongoing
 * notification, and onDestroy unregisters. Receivers get the Location under EXTRA_LOCATION.
 */
package com.valdaro.vitadrive.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valdaro.vitadrive.R;

/** Foreground service that broadcasts the device's locations (from the platform LocationManager) to the running service screen. */
public class LocationService extends Service implements LocationListener {

    public static final String TAG = LocationService.class.getName();
    public static final String BROADCAST_LOCATION_UPDATES = "com.valdaro.vitadrive.LOCATION_UPDATES";
    public static final String EXTRA_LOCATION = "location";

    private static final String CHANNEL_ID = "location_service";
    private static final int NOTIFICATION_ID = 1453;
    /**
     * Minimum gap of 1000 ms between fixes per provider; the distance limit passed with it is 0,
     * so fixes come whether or not the device moves.
     */
    private static final long MIN_TIME_MS = 1000;

    private LocationManager locationManager;

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
        this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Each enabled provider is registered, so with both on, receivers get fixes from both,
            // interleaved.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (this.locationManager.isProviderEnabled(provider)) {
                    // Callbacks run on the main looper, so onLocationChanged broadcasts from the
                    // main thread.
                    this.locationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, this, Looper.getMainLooper());
                    Location last = this.locationManager.getLastKnownLocation(provider);
                    // The last known fix, which may be old, is sent at once so a listener need not
                    // wait for a fresh one.
                    if (last != null) {
                        onLocationChanged(last);
                    }
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "no location permission", e);
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance keeps the ongoing notification silent.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(R.drawable.logo)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 (API 29) the foreground call names the location type.
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        Intent intent = new Intent(BROADCAST_LOCATION_UPDATES);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_LOCATION, location);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        // Guards the case where no LocationManager was obtained in onCreate.
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }
}
