/*
 * Hosts QRFragment with a back button. During setup it stores the device's last known location in
 * the public lastLocation field, which is null without fine location permission or when no
 * provider has a fix.
 */
package com.valdaro.vitadrive.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.app.ActivityCompat;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.fragment.QRFragment;

/**
 * Scans a vehicle's QR code (QRFragment); the scan is sent with the driver's last known location.
 */
public class QRActivity extends AbstractActivity {
    /**
     * Set once in setupViews and not updated afterwards.
     */
    public Location lastLocation;

    private ImageButton ibBack;

    public QRActivity() {
        super(R.layout.activity_qr);
    }

    @Override
    protected void initializeViews() {
        this.ibBack = findViewById(R.id.ib_back);
        // Adds the fragment only if the container is empty, so a recreated activity keeps its
        // restored QRFragment.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null)
            beginTransaction().replace(R.id.fragment_container, new QRFragment()).commit();
    }

    @Override
    protected void setupViews() {
        this.lastLocation = lastKnownLocation();
    }

    @Override
    protected void registerViewEvents() {
        this.ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private Location lastKnownLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return null;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // GPS is preferred; the network provider is asked only when GPS has no fix.
        return gps != null ? gps : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
