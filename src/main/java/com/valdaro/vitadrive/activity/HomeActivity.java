/*
 * Main screen after login: on a fresh start it puts NavigationMapFragment into the fragment
 * container. Its five buttons open the work item, transfer, calendar, notification and
 * error-report screens. Each button first gives click feedback through Vibration. The work item
 * screens and the error screen also receive the stored "extra_user_id", and the error screen gets
 * the last GPS location when fine location permission is granted.
 */
package com.valdaro.vitadrive.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.fragment.NavigationMapFragment;
import com.valdaro.vitadrive.fragment.dialog.EmergencyStatusReportDialogFragment;
import com.valdaro.vitadrive.utility.Vibration;

/**
 * The hub after sign-in: the map with today's work orders (NavigationMapFragment, which also offers help and QR),
 * and the way to the driver's work items, transfers, calendar, notifications and the app error report.
 */
public class HomeActivity extends AbstractActivity {
    /**
     * Intent extra keys that OfferedWorkItemDescriptionActivity reads for the offered WorkItem and
     * its id.
     */
    public static final String OFFEREDWORKITEM = "OFFEREDWORKITEM";
    public static final String OFFEREDWORKITEMID = "OFFEREDWORKITEMID";

    private Button btnWorkItems;
    private Button btnTransfers;
    private Button btnCalendar;
    private Button btnNotifications;
    private Button btnReportAppError;

    public HomeActivity() {
        super(R.layout.activity_home);
    }

    @Override
    protected void preInitViews(Bundle savedInstanceState) {
        // Only on a fresh start. After recreation the fragment manager restores the map fragment,
        // and replacing it again would drop its state.
        if (savedInstanceState == null)
            beginTransaction().replace(R.id.fragment_container, NavigationMapFragment.newInstance(), NavigationMapFragment.TAG).commit();
    }

    @Override
    protected void initializeViews() {
        this.btnWorkItems = findViewById(R.id.btn_work_items);
        this.btnTransfers = findViewById(R.id.btn_transfers);
        this.btnCalendar = findViewById(R.id.btn_calendar);
        this.btnNotifications = findViewById(R.id.btn_notifications);
        this.btnReportAppError = findViewById(R.id.btn_report_app_error);
    }

    @Override
    protected void registerViewEvents() {
        this.btnWorkItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both work item buttons open the same screen and differ only in the "DriveType"
                // extra, "SERVICE" or "TRANSFER".
                openWorkItems("SERVICE");
            }
        });
        this.btnTransfers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWorkItems("TRANSFER");
            }
        });
        this.btnCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibration.doClick();
                startActivity(new Intent(HomeActivity.this, CalendarActivity.class));
            }
        });
        this.btnNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibration.doClick();
                startActivity(new Intent(HomeActivity.this, NotificationActivity.class));
            }
        });
        this.btnReportAppError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibration.doClick();
                Intent intent = new Intent(HomeActivity.this, CrashesAppActivity.class);
                intent.putExtra(EmergencyStatusReportDialogFragment.EXTRA_USER_ID, sPref().getLong("extra_user_id"));
                // Coordinates are added only when a location exists. Without one, the error screen
                // gets no latitude or longitude extras.
                Location location = lastKnownLocation();
                if (location != null) {
                    intent.putExtra(EmergencyStatusReportDialogFragment.EXTRA_LATITUDE, location.getLatitude());
                    intent.putExtra(EmergencyStatusReportDialogFragment.EXTRA_LONGITUDE, location.getLongitude());
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Opens WorkItemsActivity with the given drive type and the stored user id, which is 0 if no
     * id was ever saved.
     */
    private void openWorkItems(String driveType) {
        Vibration.doClick();
        Intent intent = new Intent(this, WorkItemsActivity.class);
        intent.putExtra("DriveType", driveType);
        intent.putExtra(WorkItemsActivity.EXTRA_USER_ID, sPref().getLong("extra_user_id"));
        startActivity(intent);
    }

    /**
     * Returns null when fine location permission is missing, so callers need no permission
     * handling of their own. With permission it returns the last GPS fix, which can also be null
     * when that provider has none.
     */
    private Location lastKnownLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return null;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }
}
