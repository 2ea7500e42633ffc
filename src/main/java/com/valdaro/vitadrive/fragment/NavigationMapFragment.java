/*
 * Shows a Mapbox street map centred on the device's last known location, with a horizontal,
 * snapping list of the driver's daily work orders over it that updates live from the database. The
 * fragment callbacks drive the flow: preInitViews sets up Mapbox, setupViews loads the map and
 * style and then asks for a location, and postInitViews builds the work order listener. onStart,
 * onResume, onStop and onDestroyView attach and detach that listener using the user id, phone
 * number and driverSSid read from the activity's preferences. The first work order and its
 * looked-up result go to the emergency dialog opened by the help button, and MapView lifecycle
 * calls are forwarded from the matching fragment callbacks.
 */
package com.valdaro.vitadrive.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.activity.AbstractActivity;
import com.valdaro.vitadrive.activity.QRActivity;
import com.valdaro.vitadrive.adapter.DailyWorkStartAdapter;
import com.valdaro.vitadrive.fragment.dialog.EmergencyStatusReportDialogFragment;
import com.valdaro.vitadrive.model.DBContext;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrder;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrderResult;
import com.valdaro.vitadrive.model.utility.ValueEventAdapter;
import com.valdaro.vitadrive.utility.SnapHelper;
import com.valdaro.vitadrive.utility.Vibration;
import com.valdaro.vitadrive.utility.view.LinePagerIndicatorDecoration;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.ArrayList;
import java.util.List;

public class NavigationMapFragment extends AbstractFragment {
    public static final String TAG = NavigationMapFragment.class.getName();

    private static final float DEFAULT_ZOOM = 15f;

    /**
     * Read from the "extra_user_id" preference in onStart, onStop and onDestroyView, and used for
     * the listener registration, the list adapter and the emergency dialog.
     */
    private long userId;
    private ImageButton ibHelp;
    private ImageButton ibShowMyLocation;
    private RecyclerView dailyWorkStartList;
    DailyWorkStartAdapter startAdapter;

    private LinearLayout qrLn;

    private ValueEventAdapter dailyWorkOrderEventListener;

    /**
     * Replaced by a new list on each data change whose snapshot exists. Index 0 is the order sent
     * to the help dialog and the only one whose result is kept.
     */
    private List<DailyWorkOrder> dailyWorkOrders = new ArrayList<>();
    private List<DailyWorkOrder> dailyWorkOrdersNext = new ArrayList<>();
    private List<DailyWorkOrder> dailyWorkOrdersPast = new ArrayList<>();

    private ArrayList<Long> startTimeList = new ArrayList<>();

    /**
     * Stays null until getLastLocation returns a non-null fix, and while it is null the help
     * dialog gets 0 for both latitude and longitude.
     */
    private Location lastLocation;

    // MAPBOX
    public MapView mapView;
    /**
     * Set only in onMapReady. The camera helpers check it for null, so a location that arrives
     * earlier does not move the map.
     */
    private MapboxMap mapboxMap;
    LocationComponent locationComponent;

    public LatLng latLngMapBox;
    public LatLng latlngDestination;

    private Button startNavigation;
    private String driverSSid;
    private String driverPhoneNumber;
    /**
     * Cleared on every list update and then filled later by a separate lookup, so it can still be
     * null when the help dialog opens.
     */
    DailyWorkOrderResult dailyWorkOrderResult;
    int dailyWorkOrderPosition;

    public static NavigationMapFragment newInstance() {
        Log.e(TAG, "NavigationMapFragment");
        return new NavigationMapFragment();
    }

    public NavigationMapFragment() {
        super(R.layout.fragment_navigation_map);
    }

    @Override
    protected void preInitViews(@Nullable Bundle savedBundle) {
        // Mapbox needs this getInstance call, with the access token from resources, before a
        // MapView is used.
        Mapbox.getInstance(getContext(), getResources().getString(R.string.mapbox_token));
    }

    @Override
    protected void initializeViews(View view) {
        this.ibHelp = view.findViewById(R.id.ib_help);
        this.ibShowMyLocation = view.findViewById(R.id.ib_show_my_location);
        this.dailyWorkStartList = view.findViewById(R.id.daily_start_list);

        this.mapView = view.findViewById(R.id.mapView);
        this.startNavigation = view.findViewById(R.id.start_navigation);
        this.qrLn = view.findViewById(R.id.ln_qr);
    }

    @Override
    protected void setupViews() {
        // MapBox Configurations
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull final MapboxMap mapboxMap) {
                // Stored so that moveCamera and moveCameraAddNewMarker can reach the map. Before
                // this point they do nothing.
                NavigationMapFragment.this.mapboxMap = mapboxMap;
                // The style loads asynchronously, and the location component can only be activated
                // with a loaded style, so all its setup sits in this callback.
                mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11", new Style.OnStyleLoaded() {
                    @Override
                    public void onStyleLoaded(@NonNull Style style) {
                        // Map is set up and the style has loaded. Now you can add data or make other map adjustments
                        LocationComponentOptions customLocationComponentOptions = LocationComponentOptions.builder(getContext())
                                .elevation(5)
                                .accuracyAlpha(.9f)
                                .accuracyColor(0)
                                .build();

                        LocationComponent locationComponent = mapboxMap.getLocationComponent();
                        // Either permission is enough to get past this check. The component is
                        // only activated when at least one of them is granted.
                        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // No location permission: leave the location component off
                            return;
                        }
                        locationComponent.activateLocationComponent(getContext(), style);
                        locationComponent.setLocationComponentEnabled(true);
                        // TRACKING keeps the camera following the device location, and COMPASS
                        // draws the location icon with its bearing.
                        locationComponent.setCameraMode(CameraMode.TRACKING);
                        locationComponent.setRenderMode(RenderMode.COMPASS);
                    }
                });

                // Runs as soon as the map is ready, without waiting for the style, so the camera
                // can move while the style is still loading.
                updateCurrentLocation();
            }
        });
    }

    @Override
    protected void registerViewEvents() {
        ibHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibration.doClick();
                // With no work orders loaded, a tap only vibrates and opens no dialog.
                if (dailyWorkOrders.size() > 0) {
                    EmergencyStatusReportDialogFragment.newInstance(dailyWorkOrders.get(0), userId,
                            lastLocation != null ? lastLocation.getLatitude() : 0,
                            lastLocation != null ? lastLocation.getLongitude() : 0,
                            -1, 0, dailyWorkOrderResult
                    ).show(getFragmentManager(), EmergencyStatusReportDialogFragment.TAG);

                }
            }
        });

        ibShowMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibration.doClick();

                updateCurrentLocation();
            }
        });

        qrLn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), QRActivity.class);
                startActivity(intent);
            }
        });


    }

    @Override
    protected void postInitViews() {
        // Created once here and registered later in onStart and onResume. Each update rebuilds the
        // horizontal list from the snapshot's children.
        dailyWorkOrderEventListener = new ValueEventAdapter() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing snapshot, or one with no children, hides the list.
                if (dataSnapshot.exists()) {
                    dailyWorkOrders = new ArrayList<>();

                    // Each child becomes one DailyWorkOrder, kept in the order the snapshot
                    // returns them.
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        DailyWorkOrder dailyWorkOrder = postSnapshot.getValue(DailyWorkOrder.class);
                        dailyWorkOrders.add(dailyWorkOrder);
                    }

                    if (dailyWorkOrders.size() > 0) {
                        dailyWorkStartList.setHasFixedSize(true);
                        // A new adapter and layout manager are built on each update, so the list
                        // always shows the latest orders.
                        startAdapter = new DailyWorkStartAdapter(getContext(), dailyWorkOrders, userId);
                        dailyWorkStartList.setAdapter(startAdapter);

                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                        dailyWorkStartList.setLayoutManager(linearLayoutManager);
                        // Clears any fling listener left by an earlier update before a new
                        // SnapHelper is attached to the same RecyclerView.
                        dailyWorkStartList.setOnFlingListener(null);
                        SnapHelper snapHelperStart = new SnapHelper();
                        snapHelperStart.attachToRecyclerView(dailyWorkStartList);
                        dailyWorkStartList.addItemDecoration(new LinePagerIndicatorDecoration());
                        dailyWorkStartList.setVisibility(View.VISIBLE);

                        // Reset before the lookups so that a result from an earlier list is not
                        // kept.
                        dailyWorkOrderResult = null;
                        for (int position = 0; position < dailyWorkOrders.size(); position++) {
                            dailyWorkOrderPosition = position;
                            // Sends one single-value lookup per order, keyed by the order id. For
                            // example, with ids 7 and 9 two lookups go out, and only the reply
                            // with key "7" is stored because of the check below.
                            DBContext.getInstance().getDailyWorkOrderResultDAO().addListenerForSingleValueEvent(dailyWorkOrders.get(position).getId(), new ValueEventAdapter() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // Keeps a result only when its key matches the id of the
                                    // current first order, so results for the other orders are
                                    // ignored.
                                    if (dataSnapshot.exists() && String.valueOf(dailyWorkOrders.get(0).getId()).equals(dataSnapshot.getKey())) {
                                        dailyWorkOrderResult = dataSnapshot.getValue(DailyWorkOrderResult.class);

                                    }
                                }
                            });
                        }

                    } else {
                        dailyWorkStartList.setVisibility(View.GONE);
                    }
                } else {
                    dailyWorkStartList.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Does nothing without a base activity. A failed task or a null last location (no cached fix)
     * leaves lastLocation and the camera unchanged, and a good fix updates both lastLocation and
     * latLngMapBox before the camera moves.
     */
    private void updateCurrentLocation() {
        if (getBaseActivity() != null) {

            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getBaseActivity());
            fusedLocationProviderClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(@NonNull Task<Location> task) {
                    if (task.isSuccessful()) {
                        Location location = task.getResult();
                        if (location != null) {
                            lastLocation = location;
                            latLngMapBox = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                            moveCameraAddNewMarker(latLngMapBox);

                        }
                    }
                }
            });
        }
    }

    /**
     * Animates over 1000 ms to zoom 14, facing bearing 180 with a 30-degree tilt. It has no effect
     * before the map is ready.
     */
    private void moveCamera(LatLng latLng) {
        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(latLng.getLatitude(), latLng.getLongitude())) // Sets the new camera position
                .zoom(14) // Sets the zoom
                .bearing(180) // Rotate the camera
                .tilt(30) // Set the camera tilt
                .build(); // Creates a CameraPosition from the builder

        if (mapboxMap != null) mapboxMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(position), 1000);
    }

    private void moveCameraAddNewMarker(LatLng latLng) {
        // Clears everything added to the map before the camera moves.
        if (mapboxMap != null) mapboxMap.clear();
        moveCamera(latLng);
    }

    @Override
    public void onStart() {

        // The listener is registered with the stored user id, phone number and driverSSid before
        // the MapView is started.
        userId = ((AbstractActivity) getActivity()).sPref().getLong("extra_user_id");
        driverSSid = ((AbstractActivity) getActivity()).sPref().getString("DRIVER_SSID");
        driverPhoneNumber = ((AbstractActivity) getActivity()).sPref().getString("DRIVER_PHONE_NUMBER");
        DBContext.getInstance().getDailyWorkOrderDAO().addEventListener(userId, driverPhoneNumber, driverSSid, dailyWorkOrderEventListener);

        mapView.onStart();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        driverSSid = ((AbstractActivity) getActivity()).sPref().getString("DRIVER_SSID");
        driverPhoneNumber = ((AbstractActivity) getActivity()).sPref().getString("DRIVER_PHONE_NUMBER");
        // onStart has just added the listener, so removing it first keeps a single registration
        // when the preference values have not changed.
        DBContext.getInstance().getDailyWorkOrderDAO().removeEventListener(userId, driverPhoneNumber, driverSSid, dailyWorkOrderEventListener);
        DBContext.getInstance().getDailyWorkOrderDAO().addEventListener(userId, driverPhoneNumber, driverSSid, dailyWorkOrderEventListener);

        mapView.onResume();
    }

    @Override
    public void onStop() {
        userId = ((AbstractActivity) getActivity()).sPref().getLong("extra_user_id");
        driverSSid = ((AbstractActivity) getActivity()).sPref().getString("DRIVER_SSID");
        driverPhoneNumber = ((AbstractActivity) getActivity()).sPref().getString("DRIVER_PHONE_NUMBER");
        // Uses freshly read values for removal, which matches the registration only if the
        // preferences did not change while the fragment was started.
        DBContext.getInstance().getDailyWorkOrderDAO().removeEventListener(userId, driverPhoneNumber, driverSSid, dailyWorkOrderEventListener);

        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        userId = ((AbstractActivity) getActivity()).sPref().getLong("extra_user_id");
        // Re-reads only the user id and reuses the phone number and driverSSid cached in the
        // fields.
        DBContext.getInstance().getDailyWorkOrderDAO().removeEventListener(userId, driverPhoneNumber, driverSSid, dailyWorkOrderEventListener);

        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView keeps its own camera and state in the bundle, so it has to be told to save them.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
