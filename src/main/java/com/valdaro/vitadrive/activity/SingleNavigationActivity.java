/*
 * Runs turn-by-turn Mapbox navigation from the driver's last known location to one stop of a daily
 * work order, then records arrival at that stop in the database. onCreate reads the origin,
 * destination, order and stop position from the launching Intent. It starts a one-shot load of the
 * order's result record through postInitView and initializes the NavigationView, whose ready
 * callback fetches a route and starts guidance. Each progress update feeds the speed check, and
 * onArrival either marks a start-area arrival or opens a dialog whose confirmation runs
 * takeAttendance. Back, cancel, finish and every completed database write leave by starting
 * ServiceActivity with the order's service type and finishing this activity.
 */
package com.valdaro.vitadrive.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.fragment.dialog.LoadingDialogFragment;
import com.valdaro.vitadrive.model.DBContext;
import com.valdaro.vitadrive.model.entity.ServiceType;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrder;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrderResult;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStatus;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStopStatus;
import com.valdaro.vitadrive.model.entity.dailyworkorder.StopStatus;
import com.valdaro.vitadrive.model.utility.ValueEventAdapter;
import com.mapbox.api.directions.v5.models.DirectionsResponse;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.services.android.navigation.ui.v5.NavigationView;
import com.mapbox.services.android.navigation.ui.v5.NavigationViewOptions;
import com.mapbox.services.android.navigation.ui.v5.OnNavigationReadyCallback;
import com.mapbox.services.android.navigation.ui.v5.listeners.NavigationListener;
import com.mapbox.services.android.navigation.ui.v5.listeners.RouteListener;
import com.mapbox.services.android.navigation.v5.navigation.MapboxNavigation;
import com.mapbox.services.android.navigation.v5.navigation.NavigationRoute;
import com.mapbox.services.android.navigation.v5.routeprogress.ProgressChangeListener;
import com.mapbox.services.android.navigation.v5.routeprogress.RouteProgress;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SingleNavigationActivity extends AppCompatActivity implements OnNavigationReadyCallback, NavigationListener,
        ProgressChangeListener, RouteListener {
    public static String TAG = SingleNavigationActivity.class.getName();
    /**
     * Zoom level of the camera placed on the origin before navigation starts.
     */
    private static final int INITIAL_ZOOM = 16;
    /**
     * Blur radius and down-scale factor passed to LoadingDialogFragment.newInstance by
     * openLoadingDialog.
     */
    static final int DEFAULT_BLUR_RADIUS = 8;
    static final float DEFAULT_BLUR_DOWN_SCALE_FACTOR = 4f;

    /**
     * Built in onCreate from the application context and the mapbox_token string resource.
     */
    MapboxNavigation navigation;
    /**
     * Receives the destination point in postInitView.
     */
    public ArrayList<Point> points = new ArrayList<Point>();

    /**
     * Loaded asynchronously in postInitView and null until that read returns an existing record;
     * onArrival, showDropoffDialog and takeAttendance all dereference it, so they rely on the read
     * having finished.
     */
    public DailyWorkOrderResult dailyWorkOrderResult;
    /**
     * Key of the result record read and written through the DailyWorkOrderResultDAO; 0 when the
     * Intent has no such extra.
     */
    public long dailyWorkorderId = 0;
    /**
     * Index into both the order's stops list and the result's stop statuses list, so the two lists
     * are expected to line up by position.
     */
    public int dailyWorkOrderPosition;

    public TextView tvSpeedLimit;
    public LottieAnimationView lavHighSpeedWarning;
    DailyWorkOrder dailyWorkOrder;
    /**
     * Filled by postInitView from the result's stop statuses: NOT_OK goes to unattended, OK to
     * attended, anything else to notChecked.
     */
    List<ResultStopStatus> unattended = new ArrayList<>();
    List<ResultStopStatus> attended = new ArrayList<>();
    List<ResultStopStatus> notChecked = new ArrayList<>();
    private Location originLocation;
    private Point originPoint, destinationPoint;
    private NavigationView navigationView;
    /**
     * Set when the arrival dialog is first shown so later onArrival calls do not open it again.
     */
    private boolean dropoffDialogShown = false;
    /**
     * Speed threshold in metres per second, compared with Location.getSpeed; zero or below turns
     * the warning off. It starts at 1000, is replaced by the Intent's MAXPERHOUR extra (default
     * 0), and is replaced again by the order's own limit once the result record loads.
     */
    public float maxMetersPerSecond = 1000;
    /**
     * When true, arrival records the start-area status instead of opening the stop dialog.
     */
    public boolean isStartArea=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Night mode is applied before super.onCreate so the stored mode is already in effect when
        // AppCompat sets up the activity.
        initNightMode();
        super.onCreate(savedInstanceState);

        // The extras are read in order inside one try. If LAST_LOCATION is absent, the Point
        // conversion throws and the remaining extras are skipped. The empty catch then lets
        // onCreate continue with dailyWorkOrder already set, maxMetersPerSecond still 1000 and
        // isStartArea false.
        try{
            if(getIntent()!=null){
                originLocation = getIntent().getParcelableExtra(ServiceActivity.LAST_LOCATION);
                dailyWorkOrder = getIntent().getParcelableExtra(ServiceActivity.DAILYWORKORDER);
                dailyWorkorderId = getIntent().getLongExtra(ServiceActivity.DAILYWORKORDERID, 0);
                originPoint = Point.fromLngLat(originLocation.getLongitude(), originLocation.getLatitude());
                destinationPoint = (Point) getIntent().getSerializableExtra(ServiceActivity.DESTINATION_LOCATION);
                dailyWorkOrderPosition = getIntent().getIntExtra(ServiceActivity.DAILYWORKORDERPOSITION, 0);

                maxMetersPerSecond = getIntent().getFloatExtra("MAXPERHOUR",0);
                isStartArea = getIntent().getBooleanExtra("StartArea",false);
            }
        }catch (Exception e){

        }

        setContentView(R.layout.activity_navigation_service);

        navigation = new MapboxNavigation(
                getApplicationContext(),
                getResources().getString(R.string.mapbox_token)
        );
        navigationView = findViewById(R.id.navigationView);
        tvSpeedLimit=findViewById(R.id.tv_speed_limit);
        lavHighSpeedWarning=findViewById(R.id.lav_high_speed_warning);
        // With an origin, the camera is centred on it at INITIAL_ZOOM and the view is initialized
        // with this activity as the ready callback; without one, the activity goes straight back
        // to ServiceActivity.
        if (originLocation != null) {
            CameraPosition initialPosition = new CameraPosition.Builder()
                    .target(
                            new LatLng(originLocation.getLatitude(), originLocation.getLongitude())
                    )
                    .zoom(INITIAL_ZOOM)
                    .build();
            // The result-record read starts before the NavigationView lifecycle calls, so it runs
            // alongside map setup.
            postInitView();
            // NavigationView needs onCreate before initialize; the lifecycle overrides below
            // forward each callback to it in the same way.
            navigationView.onCreate(savedInstanceState);
            // initialize later calls onNavigationReady on this activity, which triggers the route
            // fetch.
            navigationView.initialize(this, initialPosition);

        } else {
            // Passes the order's service type so ServiceActivity opens for the same kind of
            // service.
            Intent intent = new Intent(getApplicationContext(), ServiceActivity.class);
            intent.putExtra("ServiceType",dailyWorkOrder.getServiceType());
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returning true lets the navigation UI reroute from any off-route point.
     */
    @Override
    public boolean allowRerouteFrom(Point offRoutePoint) {
        return true;
    }

    @Override
    public void onOffRoute(Point offRoutePoint) {

    }

    @Override
    public void onRerouteAlong(DirectionsRoute directionsRoute) {

    }

    @Override
    public void onNavigationReady(boolean isRunning) {
        if (!isRunning) {
            navigationView.findViewById(R.id.feedbackFab).setVisibility(View.GONE);
            fetchRoute(originPoint, destinationPoint);
        }
    }

    @Override
    public void onNavigationRunning() {

    }

    @Override
    public void onStart() {
        super.onStart();
        navigationView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        navigationView.onResume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        navigationView.onLowMemory();
    }

    /**
     * Back does not return through the task stack. It starts ServiceActivity with the service type
     * and finishes, the same exit used by cancel, finish and the dialog's close button.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), ServiceActivity.class);
        intent.putExtra("ServiceType",dailyWorkOrder.getServiceType());
        startActivity(intent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        navigationView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        navigationView.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        navigationView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        navigationView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        navigationView.onDestroy();
        // Only when the activity is really finishing, not being recreated, is the night-mode
        // preference reset to MODE_NIGHT_AUTO_TIME and applied as the app default, so the next
        // initNightMode reads auto-time.
        if (isFinishing()) {
            saveNightModeToPreferences(AppCompatDelegate.MODE_NIGHT_AUTO_TIME);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_TIME);
        }
    }

    @Override
    public void onCancelNavigation() {
        // Navigation canceled, return to the service screen
        Intent intent = new Intent(getApplicationContext(), ServiceActivity.class);
        // Same exit as back and finish: ServiceActivity with the order's service type.
        intent.putExtra("ServiceType",dailyWorkOrder.getServiceType());
        startActivity(intent);
        finish();
    }

    @Override
    public void onNavigationFinished() {
        // Reaching the end of guidance returns to ServiceActivity exactly like cancelling does.
        Intent intent = new Intent(getApplicationContext(), ServiceActivity.class);
        intent.putExtra("ServiceType",dailyWorkOrder.getServiceType());
        startActivity(intent);
        finish();
    }

    @Override
    public void onProgressChange(Location location, RouteProgress routeProgress) {
        // Each location update replaces the stored origin, so a later route fetch from
        // onNavigationReady starts at the latest position; the speed check runs afterwards.
        originLocation = location;
        originPoint = Point.fromLngLat(originLocation.getLongitude(), originLocation.getLatitude());
        setSpeed(location);
    }

    /**
     * Compares the GPS speed in m/s with maxMetersPerSecond. With a 90 km/h limit the threshold is
     * 25 m/s: a reading of 25.0 plays the warning animation and sound, while 24.9 cancels the
     * animation and rewinds it to its first frame.
     */
    private void setSpeed(Location location) {
        if(maxMetersPerSecond>0 && location.getSpeed()>=maxMetersPerSecond){
            lavHighSpeedWarning.playAnimation();
            // A new MediaPlayer is created on every update at or above the threshold, and each one
            // releases itself when playback completes.
            MediaPlayer mediaPlayer = MediaPlayer.create(this,R.raw.hiz_asimi);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();
        }
        else{
            lavHighSpeedWarning.cancelAnimation();
            if (lavHighSpeedWarning != null) {
                lavHighSpeedWarning.setProgress(0);
            }
        }
    }

    /**
     * Uses real GPS rather than simulation and registers this activity for navigation, progress
     * and route callbacks, which is how onProgressChange, onArrival and onCancelNavigation get
     * called.
     */
    private void startNavigation(DirectionsRoute directionsRoute) {
        NavigationViewOptions.Builder options =
                NavigationViewOptions.builder()
                        .navigationListener(this)
                        .directionsRoute(directionsRoute)
                        .shouldSimulateRoute(false)
                        .progressChangeListener(this)
                        .routeListener(this);
        navigationView.startNavigation(options.build());
    }

    private void fetchRoute(Point origin, Point destination) {
        // Shows the blur loading dialog, then requests directions asynchronously through Retrofit;
        // every branch of the callback closes the dialog first.
        openLoadingDialog();
        NavigationRoute.builder(this)
                .accessToken(Mapbox.getAccessToken())
                .origin(origin)
                .destination(destination)
                .alternatives(true)
                .build()
                .getRoute(new retrofit2.Callback<DirectionsResponse>() {
                    @Override
                    public void onResponse(Call<DirectionsResponse> call, Response<DirectionsResponse> response) {
                        // A null body or empty routes list counts as no route: a short toast is
                        // shown and no guidance starts, so the user stays on the bare map.
                        if (response.body() != null && response.body().routes().size() != 0) {
                            closeLoadingDialog();
                            DirectionsRoute currentRoute = response.body().routes().get(0);
                            startNavigation(currentRoute);
                        } else {
                            closeLoadingDialog();
                            Toast.makeText(SingleNavigationActivity.this, "Rota bulunamadı.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<DirectionsResponse> call, Throwable throwable) {
                        // Network or parsing failures show a retry toast; no automatic retry is
                        // made.
                        closeLoadingDialog();
                        Toast.makeText(SingleNavigationActivity.this, "Rota alınamadı, tekrar deneyin.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void initNightMode() {
        AppCompatDelegate.setDefaultNightMode(retrieveNightModeFromPreferences());
    }

    private int retrieveNightModeFromPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the saved mode under the mapbox_style_traffic_night string key, defaulting to
        // MODE_NIGHT_AUTO_TIME when nothing is stored.
        return sharedPreferences.getInt(getString(R.string.mapbox_style_traffic_night), AppCompatDelegate.MODE_NIGHT_AUTO_TIME);
    }

    private void saveNightModeToPreferences(int nightMode) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt(getString(R.string.mapbox_style_traffic_night), nightMode);
        // apply writes in the background, so onDestroy does not wait on disk.
        editor.apply();
    }

    @Override
    public void onFailedReroute(String errorMessage) {
        // Shows the reroute error text from the navigation SDK as a toast.
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onArrival() {
        // For a start area, sets WAITING_FOR_START_ATTENDANCE_RECORD_VALIDATION, writes the record
        // and returns to ServiceActivity from the write's completion callback; otherwise opens the
        // stop dialog. Only showDropoffDialog sets the dropoffDialogShown guard.
        if(!dropoffDialogShown) {
            if(!isStartArea) {
                showDropoffDialog();
            }
            else{
                dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_START_ATTENDANCE_RECORD_VALIDATION);
                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkorderId, dailyWorkOrderResult,new DatabaseReference.CompletionListener(){

                    @Override
                    public void onComplete(DatabaseError error, DatabaseReference ref) {
                        Toast.makeText(getApplicationContext(), "Başlatma alanına geldiniz.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getApplicationContext(), ServiceActivity.class);
                        intent.putExtra("ServiceType", dailyWorkOrder.getServiceType());
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick close or OK. Its description joins the
     * current stop's description with a string chosen by status. The multiple and one-by-one
     * get-in states are checked first, and only then does a TRANSFER order pick pickup or drop-off
     * text from its location-validation state. If nothing matches, the layout's default text
     * stays.
     */
    private void showDropoffDialog() {
        dropoffDialogShown = true;
        final Dialog dialog = new Dialog(this);
        // Transparent window background so only the layout's own shape shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.fragment_arrival_dialog);
        dialog.setCancelable(false);
        final TextView lblArrivalDescription = dialog.findViewById(R.id.lbl_arrival_description);
        final TextView lblClose = dialog.findViewById(R.id.lbl_close);
        final TextView lblOk = dialog.findViewById(R.id.lbl_ok);
        if (dailyWorkOrderResult.getStatus() == ResultStatus.STARTED_WITH_MULTIPLE_GET_IN) {
            lblArrivalDescription.setText(dailyWorkOrder.getStops().get(dailyWorkOrderPosition).getDescription() + " adlı " + getString(R.string.download_student));
        } else if (dailyWorkOrderResult.getStatus() == ResultStatus.STARTED_WITH_ONE_BY_ONE_GET_IN) {
            lblArrivalDescription.setText(dailyWorkOrder.getStops().get(dailyWorkOrderPosition).getDescription() + " adlı " + getString(R.string.thrusted_student));
        } else if (dailyWorkOrder.getServiceType() == ServiceType.TRANSFER) {
            if (dailyWorkOrderResult.getStatus() == ResultStatus.WAITING_FOR_START_LOCATION_VALIDATION) {
                lblArrivalDescription.setText(dailyWorkOrder.getStops().get(dailyWorkOrderPosition).getDescription() + " adlı " + getString(R.string.pickup_passenger));
            } else if (dailyWorkOrderResult.getStatus() == ResultStatus.WAITING_FOR_FINISH_LOCATION_VALIDATION) {
                lblArrivalDescription.setText(dailyWorkOrder.getStops().get(dailyWorkOrderPosition).getDescription() + " adlı " + getString(R.string.drop_off_passenger));
            }
        }
        // Close leaves without recording anything for this stop.
        lblClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ServiceActivity.class);
                intent.putExtra("ServiceType",dailyWorkOrder.getServiceType());
                startActivity(intent);
                finish();
            }
        });
        // OK marks the stop attended and persists it through takeAttendance.
        lblOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                takeAttendance();
            }
        });
        dialog.show();
    }

    /**
     * Marks the current stop OK, writes the whole result record, and after that write completes
     * picks the next status from the current status, the service type and whether any stop is
     * still NOT_CHECKED. Each path that writes again returns to ServiceActivity once that second
     * write completes. Example: statuses [OK, NOT_OK, NOT_CHECKED] at position 2 become [OK,
     * NOT_OK, OK], so every stop counts as checked and the status advances.
     */
    public void takeAttendance() {
        // The stop is set to OK before the first write so the record sent already contains it; the
        // later setStopStatus calls set the same value again.
        dailyWorkOrderResult.getStopStatuses().get(dailyWorkOrderPosition).setStopStatus(StopStatus.OK);

        DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkorderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                dailyWorkOrderResult.getStopStatuses().get(dailyWorkOrderPosition).setStopStatus(StopStatus.OK);

                if (dailyWorkOrderResult.getStatus() == ResultStatus.WAITING_FOR_START_ATTENDANCE_RECORD_VALIDATION) {
                    if (checkAllStopStatusesOk(dailyWorkOrderResult.getStopStatuses())) {
                        // In the start-attendance state, a fully checked list moves the order to
                        // READY_FOR_STARTED_WITH_MULTIPLE.
                        dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_STARTED_WITH_MULTIPLE);

                        DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkorderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                Intent intent = new Intent(getApplicationContext(), ServiceActivity.class);
                                intent.putExtra("ServiceType",dailyWorkOrder.getServiceType());
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else {
                        // With stops still unchecked, the record is written again with the
                        // start-attendance status unchanged, and the return uses
                        // FLAG_ACTIVITY_CLEAR_TOP.
                        dailyWorkOrderResult.getStopStatuses().get(dailyWorkOrderPosition).setStopStatus(StopStatus.OK);
                        dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_START_ATTENDANCE_RECORD_VALIDATION);

                        DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkorderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                Intent intent = new Intent(getApplicationContext(), ServiceActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("ServiceType",dailyWorkOrder.getServiceType());
                                startActivity(intent);
                                finish();
                            }
                        });

                    }
                } else {
                    if (dailyWorkOrder.getServiceType() == ServiceType.TRANSFER) {
                        // For TRANSFER in the start-location state, a fully checked list moves to
                        // STARTED_WITH_TRANSFER_GET_IN. With stops still NOT_CHECKED, no further
                        // write or navigation happens and the dialog stays on screen.
                        if (dailyWorkOrderResult.getStatus() == ResultStatus.WAITING_FOR_START_LOCATION_VALIDATION) {
                            if (checkAllStopStatusesOk(dailyWorkOrderResult.getStopStatuses())) {
                                dailyWorkOrderResult.setStatus(ResultStatus.STARTED_WITH_TRANSFER_GET_IN);

                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkorderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        Intent intent = new Intent(getApplicationContext(), ServiceActivity.class);
                                        intent.putExtra("ServiceType",dailyWorkOrder.getServiceType());
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }
                        } else {
                            // Any other TRANSFER status ends the order as FINISHED once no stop is
                            // NOT_CHECKED; otherwise nothing more happens here.
                            if (checkAllStopStatusesOk(dailyWorkOrderResult.getStopStatuses())) {
                                dailyWorkOrderResult.setStatus(ResultStatus.FINISHED);

                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkorderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        Intent intent = new Intent(getApplicationContext(), ServiceActivity.class);
                                        intent.putExtra("ServiceType",dailyWorkOrder.getServiceType());
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }

                        }
                    } else {
                        dailyWorkOrderResult.getStopStatuses().get(dailyWorkOrderPosition).setStopStatus(StopStatus.OK);

                        // Non-TRANSFER orders advance to WAITING_FOR_FINISH_LOCATION_VALIDATION
                        // when every stop is checked. Otherwise the record is written again with
                        // its status unchanged and the activity returns.
                        if (checkAllStopStatusesOk(dailyWorkOrderResult.getStopStatuses())) {
                            dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_FINISH_LOCATION_VALIDATION);

                            DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkorderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    Intent intent = new Intent(getApplicationContext(), ServiceActivity.class);
                                    intent.putExtra("ServiceType",dailyWorkOrder.getServiceType());
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        } else {
                            dailyWorkOrderResult.getStopStatuses().get(dailyWorkOrderPosition).setStopStatus(StopStatus.OK);

                            DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkorderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    Intent intent = new Intent(getApplicationContext(), ServiceActivity.class);
                                    intent.putExtra("ServiceType",dailyWorkOrder.getServiceType());
                                    startActivity(intent);
                                    finish();
                                }
                            });

                        }
                    }
                }
            }
        });
    }

    public void postInitView() {
        // Adds the destination to points, then reads the result record once. If the record exists,
        // it copies the order's work item id into it, derives the speed threshold, shows the limit
        // and sorts the stop statuses into the three lists. If it does not exist,
        // dailyWorkOrderResult stays null.
        points.add(destinationPoint);

        DBContext.getInstance().getDailyWorkOrderResultDAO().addListenerForSingleValueEvent(dailyWorkorderId, new ValueEventAdapter() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    dailyWorkOrderResult = dataSnapshot.getValue(DailyWorkOrderResult.class);
                    dailyWorkOrderResult.setWorkItemId(dailyWorkOrder.getWorkItemId());

                    // speed limit is in km/h, location speed is in m/s
                    maxMetersPerSecond = dailyWorkOrder.getSpeedLimit()/3.6f;

                    // Shows the limit in km/h as the order gives it; for a limit of 50 the label
                    // reads 50 while the threshold becomes about 13.89 m/s.
                    tvSpeedLimit.setText(dailyWorkOrder.getSpeedLimit()+"");

                    // Sorting runs only when the order has at least one stop and attended is still
                    // empty. Any status that is neither NOT_OK nor OK, including NOT_CHECKED,
                    // lands in notChecked.
                    if (dailyWorkOrder.getStops() != null && dailyWorkOrder.getStops().size() > 0 && attended.size() == 0) {
                        for (ResultStopStatus stopStatus : dailyWorkOrderResult.getStopStatuses()) {
                            if (stopStatus.getStopStatus() == StopStatus.NOT_OK) {
                                unattended.add(stopStatus);
                            } else if (stopStatus.getStopStatus() == StopStatus.OK) {
                                attended.add(stopStatus);
                            } else {
                                notChecked.add(stopStatus);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Only NOT_CHECKED counts as pending, so NOT_OK stops count as handled. For [OK, NOT_OK] it
     * returns true, for [OK, NOT_CHECKED] false, and for an empty list true.
     */
    private boolean checkAllStopStatusesOk(List<ResultStopStatus> statuses) {
        for (ResultStopStatus stopStatus : statuses) {
            if (stopStatus.getStopStatus() == StopStatus.NOT_CHECKED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Shows the blur loading dialog under the tag blur_loading_dialog, which closeLoadingDialog
     * looks up.
     */
    public void openLoadingDialog() {
        LoadingDialogFragment newFrag = LoadingDialogFragment.newInstance(
                DEFAULT_BLUR_RADIUS,
                DEFAULT_BLUR_DOWN_SCALE_FACTOR,
                true,
                false);
        newFrag.show(getFragmentManager(), "blur_loading_dialog");
    }

    public void closeLoadingDialog() {
        // Finds the dialog by the same tag and dismisses it; does nothing when no such fragment is
        // attached.
        LoadingDialogFragment dialog = (LoadingDialogFragment) getFragmentManager().findFragmentByTag("blur_loading_dialog");
        if (dialog != null) {
            dialog.dismiss();
        }
    }


}
