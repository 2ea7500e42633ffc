package com.valdaro.vitadrive.activity;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.annotation.NonNull;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.ValueEventListener;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.base.Notification.BaseFirebaseMessagingService;
import com.valdaro.vitadrive.base.interfaces.SendDailyWorkOrderResultListener;
import com.valdaro.vitadrive.fragment.dailyworkorder.RingServiceFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.SchoolServiceMultipleGetInFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.SchoolServiceOneByOneGetInFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.TransferServiceFragment;
import com.valdaro.vitadrive.fragment.dialog.BluetoothConnectionDialog;
import com.valdaro.vitadrive.model.DBContext;
import com.valdaro.vitadrive.model.entity.PinLocation;
import com.valdaro.vitadrive.model.entity.ServiceType;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrder;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrderResult;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStatus;
import com.valdaro.vitadrive.model.entity.dailyworkorder.StopStatus;
import com.valdaro.vitadrive.service.LocationService;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.ArrayList;
import java.util.List;

public class ServiceActivity extends AbstractActivity implements NavigationView.OnNavigationItemSelectedListener,
        SchoolServiceMultipleGetInFragment.StartServiceButtonEnabledListener,
        SchoolServiceMultipleGetInFragment.StartServiceButtonDisableListener,
        SchoolServiceMultipleGetInFragment.FinishServiceButtonEnabledListener,
        SchoolServiceMultipleGetInFragment.FinishServiceButtonDisableListener,
        SchoolServiceOneByOneGetInFragment.OneByOneStartServiceButtonEnabledListener,
        SchoolServiceOneByOneGetInFragment.OneByOneStartServiceButtonDisableListener,
        SchoolServiceOneByOneGetInFragment.OneByOneFinishServiceButtonDisableListener,
        SchoolServiceOneByOneGetInFragment.OneByOneFinishServiceButtonEnabledListener,
        RingServiceFragment.RingStartServiceButtonEnabledListener,
        RingServiceFragment.RingStartServiceButtonDisabledListener,
        RingServiceFragment.RingFinishServiceButtonEnabledListener,
        RingServiceFragment.RingFinishServiceButtonDisabledListener,
        TransferServiceFragment.TransferStartServiceButtonEnabledListener,
        TransferServiceFragment.TransferStartServiceButtonDisabledListener,
        TransferServiceFragment.TransferFinishServiceButtonEnabledListener,
        TransferServiceFragment.TransferFinishServiceButtonDisabledListener,
        TransferServiceFragment.TransferStartServiceTransferButtonEnabledListener,
        TransferServiceFragment.TransferStartServiceTransferButtonDisabledListener,

        SendDailyWorkOrderResultListener, PermissionsListener, BluetoothConnectionDialog.BluetoothConnectionListener {

    public static String TAG = ServiceActivity.class.getName();
    BluetoothAdapter bluetoothAdapter;
    public DailyWorkOrder dailyWorkOrder;
    public ValueEventListener dailyWorkOrderValueEventListener;
    private long extraDailyWorkOrderId;
    private LinearLayout llStartArea;
    public BroadcastReceiver locationBroadcastReceiver;
    private MapView mapView;
    private MapboxMap mapboxMap;
    public ChildEventListener notificationsEventListener;
    private PermissionsManager permissionsManager;
    public BroadcastReceiver serviceNoUseReceiver;
    LatLng startLatLng;
    private long userId;
    private final List<Marker> markers = new ArrayList<>();

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onBluetoothConnectionListener(boolean connectionState) {
     if (connectionState){
         if (dailyWorkOrder!=null){
             if (dailyWorkOrder.getServiceType()== ServiceType.RING) {
                 disableBLEAdapter(this);
             }
         }
     }
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(locationBroadcastReceiver, new IntentFilter(LocationService.BROADCAST_LOCATION_UPDATES));
        registerReceiver(serviceNoUseReceiver, new IntentFilter(BaseFirebaseMessagingService.BROADCAST_SERVICE_NO_USE));
        Log.d(TAG, "onStart:");
        userId = sPref().getLong("extra_user_id");
        extraDailyWorkOrderId = sPref().getLong("_extra_daily_work_order_id");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, LocationService.class));
            } else {
                startService(new Intent(this, LocationService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DBContext.getInstance().getDailyWorkOrderDAO().addValueEventListener(extraDailyWorkOrderId, dailyWorkOrderValueEventListener);
        DBContext.getInstance().getNotificationDAO().addChildEventListener(extraDailyWorkOrderId, notificationsEventListener);
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onStop() {
        userId = sPref().getLong("extra_user_id");
        DBContext.getInstance().getNotificationDAO().removeChildEventListener(userId, notificationsEventListener);
        DBContext.getInstance().getDailyWorkOrderDAO().removeValueEventListener(extraDailyWorkOrderId, dailyWorkOrderValueEventListener);
        unregisterReceiver(locationBroadcastReceiver);
        unregisterReceiver(serviceNoUseReceiver);
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            enableLocationComponent();
        } else {
            Toast.makeText(this, R.string.location_permission_denied_explanation, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 11) {
            permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @SuppressWarnings({"MissingPermission"})
    private void enableLocationComponent() {
        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            final LocationComponent locationComponent = mapboxMap.getLocationComponent();
            mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11", new Style.OnStyleLoaded() {
                @SuppressLint("WrongConstant")
                @Override
                public void onStyleLoaded(@NonNull Style style) {
                    locationComponent.activateLocationComponent(ServiceActivity.this.getApplicationContext(), style);
                    locationComponent.setLocationComponentEnabled(true);
                    locationComponent.setCameraMode(CameraMode.TRACKING);
                    locationComponent.setRenderMode(RenderMode.COMPASS);
                }
            });
        } else {
            permissionsManager = new PermissionsManager(this);
            permissionsManager.requestLocationPermissions(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    private void drawRoutePreviewResult(DailyWorkOrderResult dailyWorkOrderResult) {
        Log.e("Preview","PreviewResult");

        if (mapboxMap != null && markers != null) {
            mapboxMap.clear();
            markers.clear();
            PolylineOptions polylineOptions = new PolylineOptions().width(6).color(Color.parseColor("#181F31"));
              Log.d(TAG, "drawRoutePreview: " + dailyWorkOrder.getStartAreas());
            if (dailyWorkOrder.isStops) {
                if (dailyWorkOrderResult.getPassengerStopStatuses() != null) {
                    if (dailyWorkOrderResult.getPassengerStopStatuses().size() > 0) {
                        for (int i = 0; i < dailyWorkOrderResult.getPassengerStopStatuses().size(); i++) {
                            LatLng latLng = new LatLng(dailyWorkOrderResult.getPassengerStopStatuses().get(i).getLocation().getLatitude(), dailyWorkOrderResult.getPassengerStopStatuses().get(i).getLocation().getLongitude());
                            if (dailyWorkOrderResult != null) {
                                if (dailyWorkOrderResult.getStatus() == ResultStatus.WAITING_FOR_START_LOCATION_VALIDATION) {
                                    if (dailyWorkOrder.getStartAreas() != null) {
                                        if (dailyWorkOrder.getServiceType() != ServiceType.TRANSFER) {
                                            startLatLng = new LatLng(dailyWorkOrder.getStartAreas().get(0).getLatitude(), dailyWorkOrder.getStartAreas().get(0).getLongitude());
                                            llStartArea.setVisibility(View.VISIBLE);
                                            if (dailyWorkOrder.getStartAreas() != null && dailyWorkOrder.getStartAreas().size() > 0) {
                                                LatLng latLng2 = new LatLng(dailyWorkOrder.getStartAreas().get(0).getLatitude(), dailyWorkOrder.getStartAreas().get(0).getLongitude());
                                                markers.add(mapboxMap.addMarker(new MarkerOptions().position(latLng2).setTitle("Başlangıç Noktası").icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.start_pin))));
                                                polylineOptions.add(latLng);
                                            }
                                        }
                                    } else {
                                        llStartArea.setVisibility(View.GONE);
                                    }
                                }
                                if (dailyWorkOrderResult.getPassengerStopStatuses().get(i).getPassengerStopStatus().equals(StopStatus.NOT_OK.toString())) {
                                    markers.add(mapboxMap.addMarker(new MarkerOptions().position(latLng).setTitle(dailyWorkOrderResult.getPassengerStopStatuses().get(i).getDescription()).setSnippet(dailyWorkOrderResult.getPassengerStopStatuses().get(i).getTitle()).
                                            icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.red_marker))));
                                    polylineOptions.add(latLng);
                                } else if (dailyWorkOrderResult.getPassengerStopStatuses().get(i).getPassengerStopStatus().equals(StopStatus.NOT_CHECKED.toString())) {
                                    markers.add(mapboxMap.addMarker(new MarkerOptions().position(latLng).setTitle(dailyWorkOrderResult.getPassengerStopStatuses().get(i).getDescription()).setSnippet(dailyWorkOrderResult.getPassengerStopStatuses().get(i).getTitle()).
                                            icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.flag_icon))));
                                    polylineOptions.add(latLng);
                                } else if (dailyWorkOrderResult.getPassengerStopStatuses().get(i).getPassengerStopStatus().equals(StopStatus.OK.toString())) {
                                    markers.add(mapboxMap.addMarker(new MarkerOptions().position(latLng).setTitle(dailyWorkOrderResult.getPassengerStopStatuses().get(i).getDescription()).setSnippet(dailyWorkOrderResult.getPassengerStopStatuses().get(i).getTitle()).
                                            icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.green_marker))));
                                    polylineOptions.add(latLng);
                                }
                            } else {
                                markers.add(mapboxMap.addMarker(new MarkerOptions().position(latLng).setTitle(dailyWorkOrderResult.getPassengerStopStatuses().get(i).getDescription()).
                                        icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.flag_icon))));
                                polylineOptions.add(latLng);
                            }
                        }
                    }
                }
            } else {
                if (dailyWorkOrderResult.getStopStatuses() != null) {
                    if (dailyWorkOrderResult.getStopStatuses().size() > 0) {
                        for (int i = 0; i < dailyWorkOrderResult.getStopStatuses().size(); i++) {
                            PinLocation pinLocation = dailyWorkOrderResult.getStopStatuses().get(i).getPinLocation();
                            LatLng latLng = new LatLng(pinLocation.getLocation().getLatitude(), pinLocation.getLocation().getLongitude());
                            if (dailyWorkOrderResult != null) {
                                if (dailyWorkOrderResult.getStatus() == ResultStatus.WAITING_FOR_START_LOCATION_VALIDATION) {
                                    if (dailyWorkOrder.getStartAreas() != null) {
                                        if (dailyWorkOrder.getServiceType() != ServiceType.TRANSFER) {
                                            startLatLng = new LatLng(dailyWorkOrder.getStartAreas().get(0).getLatitude(), dailyWorkOrder.getStartAreas().get(0).getLongitude());
                                            llStartArea.setVisibility(View.VISIBLE);
                                            if (dailyWorkOrder.getStartAreas() != null && dailyWorkOrder.getStartAreas().size() > 0) {
                                                LatLng latLng2 = new LatLng(dailyWorkOrder.getStartAreas().get(0).getLatitude(), dailyWorkOrder.getStartAreas().get(0).getLongitude());
                                                markers.add(mapboxMap.addMarker(new MarkerOptions().position(latLng2).setTitle("Başlangıç Noktası").icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.start_pin))));
                                                polylineOptions.add(latLng);
                                            }
                                        }
                                    } else {
                                        llStartArea.setVisibility(View.GONE);
                                    }
                                }
                                if (dailyWorkOrderResult.getStopStatuses().get(i).getStopStatus() == StopStatus.NOT_OK) {
                                    markers.add(mapboxMap.addMarker(new MarkerOptions().position(latLng).setTitle(pinLocation.getDescription()).setSnippet(pinLocation.getTitle()).
                                            icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.red_marker))));
                                    polylineOptions.add(latLng);
                                } else if (dailyWorkOrderResult.getStopStatuses().get(i).getStopStatus() == StopStatus.NOT_CHECKED) {
                                    markers.add(mapboxMap.addMarker(new MarkerOptions().position(latLng).setTitle(pinLocation.getDescription()).setSnippet(pinLocation.getTitle()).
                                            icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.waypoint_pin))));
                                    polylineOptions.add(latLng);
                                } else if (dailyWorkOrderResult.getStopStatuses().get(i).getStopStatus() == StopStatus.OK) {
                                    markers.add(mapboxMap.addMarker(new MarkerOptions().position(latLng).setTitle(pinLocation.getDescription()).setSnippet(pinLocation.getTitle()).
                                            icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.green_marker))));
                                    polylineOptions.add(latLng);
                                } else if (dailyWorkOrderResult.getStopStatuses().get(i).getStopStatus() == StopStatus.GET_IN) {
                                    LatLng latLng2 = new LatLng(pinLocation.getLocation().getDropOffLatitude(), pinLocation.getLocation().getDropOffLongitude());
                                    markers.add(mapboxMap.addMarker(new MarkerOptions().position(latLng2).setTitle(pinLocation.getDescription()).setSnippet("Bindi").
                                            icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.get_marker))));
                                    polylineOptions.add(latLng2);
                                } else if (dailyWorkOrderResult.getStopStatuses().get(i).getStopStatus() == StopStatus.GET_OFF) {
                                    LatLng latLng2 = new LatLng(pinLocation.getLocation().getDropOffLatitude(), pinLocation.getLocation().getDropOffLongitude());
                                    markers.add(mapboxMap.addMarker(new MarkerOptions().position(latLng2).setTitle(pinLocation.getDescription()).setSnippet("İndi").
                                            icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.green_marker))));
                                    polylineOptions.add(latLng);
                                } else if (dailyWorkOrderResult.getStopStatuses().get(i).getStopStatus() == StopStatus.NOT_ATTENDED) {
                                    LatLng latLng2 = new LatLng(pinLocation.getLocation().getLatitude(), pinLocation.getLocation().getLongitude());
                                    markers.add(mapboxMap.addMarker(new MarkerOptions().position(latLng2).setTitle(pinLocation.getDescription()).setSnippet("Binmedi").
                                            icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.red_marker))));
                                    polylineOptions.add(latLng);
                                }

                            } else {
                                markers.add(mapboxMap.addMarker(new MarkerOptions().position(latLng).setTitle(pinLocation.getDescription()).
                                        icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.waypoint_pin))));
                                polylineOptions.add(latLng);
                            }
                        }
                    }
                }
            }
            if (dailyWorkOrder.getServiceType() == ServiceType.TRANSFER) {
                if (dailyWorkOrder.getFinishAreas() != null) {
                    if (dailyWorkOrder.getFinishAreas().size() > 0) {
                        LatLng latLng = new LatLng(dailyWorkOrder.getFinishAreas().get(dailyWorkOrder.getFinishAreas().size() - 1).getLatitude(),
                                dailyWorkOrder.getFinishAreas().get(dailyWorkOrder.getFinishAreas().size() - 1).getLongitude());

                        markers.add(mapboxMap.addMarker(new MarkerOptions().position(latLng).setTitle("Bitiş").
                                icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.finish_pin))));
                        polylineOptions.add(latLng);
                    }
                }
            }
            moveCameraToMarkers(15);
        }
    }
}
