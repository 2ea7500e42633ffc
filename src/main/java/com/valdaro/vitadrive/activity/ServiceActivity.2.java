package com.valdaro.vitadrive.activity;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.base.interfaces.SendDailyWorkOrderResultListener;
import com.valdaro.vitadrive.fragment.dailyworkorder.RingServiceFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.SchoolServiceMultipleGetInFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.SchoolServiceOneByOneGetInFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.TransferServiceFragment;
import com.valdaro.vitadrive.fragment.dialog.BluetoothConnectionDialog;
import com.valdaro.vitadrive.model.DBContext;
import com.valdaro.vitadrive.model.entity.CardList;
import com.valdaro.vitadrive.model.entity.PinLocation;
import com.valdaro.vitadrive.model.entity.ServiceType;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrder;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrderResult;
import com.valdaro.vitadrive.model.entity.dailyworkorder.StopStatus;
import com.valdaro.vitadrive.model.utility.ValueEventAdapter;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;

public class ServiceActivity extends AbstractActivity implements
        NavigationView.OnNavigationItemSelectedListener,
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
        SendDailyWorkOrderResultListener,
        PermissionsListener,
        BluetoothConnectionDialog.BluetoothConnectionListener {


    public static String TAG = ServiceActivity.class.getName();
    private MapboxMap mapboxMap;
    ServiceType serviceType;
    CardList cardModel;
    DailyWorkOrderResult dailyWorkOrderResult;
    public DailyWorkOrder dailyWorkOrder;
    private final StringBuilder stringBuilder = new StringBuilder();
    private final List<Marker> markers = new ArrayList<>();
    public TextView tvCardCount;
    public Location lastLocation;
    int serviceCapacity=48;

    private void drawRoutePreview(DailyWorkOrder dailyWorkOrder) {
        Log.e("Preview", "Preview");
        if (mapboxMap != null && markers != null) {
            mapboxMap.clear();
            markers.clear();
            PolylineOptions polylineOptions = new PolylineOptions()
                    .width(6)
                    .color(Color.parseColor("#181F31"));

            Log.d(TAG, "drawRoutePreview: " + dailyWorkOrder.getStartAreas());
            if (dailyWorkOrder.getServiceType() == ServiceType.TRANSFER) {
                if (dailyWorkOrder.getStartAreas() != null && dailyWorkOrder.getStartAreas().size() > 0) {
                    LatLng latLng = new LatLng(dailyWorkOrder.getStartAreas().get(0).getLatitude(), dailyWorkOrder.getStartAreas().get(0).getLongitude());
                    markers.add(mapboxMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .setTitle("Başlangıç")
                            .icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.start_pin))));

                    polylineOptions.add(latLng);
                }
            } else {
                if (dailyWorkOrder.getStartAreas() != null && dailyWorkOrder.getStartAreas().size() > 0) {
                    LatLng latLng = new LatLng(dailyWorkOrder.getStartAreas().get(0).getLatitude(), dailyWorkOrder.getStartAreas().get(0).getLongitude());
                    markers.add(mapboxMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .setTitle("Başlangıç")
                            .icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.start_pin))));

                    polylineOptions.add(latLng);
                }
            }

            if (dailyWorkOrder.isStops) {
                if (dailyWorkOrder.getStopsPassenger() != null && dailyWorkOrder.getStopsPassenger().size() > 0) {
                    for (int i = 0; i < dailyWorkOrder.getStopsPassenger().size(); i++) {
                        LatLng latLng = new LatLng(dailyWorkOrder.getStopsPassenger().get(i).getLocation().getLatitude(), dailyWorkOrder.getStopsPassenger().get(i).getLocation().getLongitude());
                        if (dailyWorkOrderResult != null) {
                            if (dailyWorkOrderResult.getStopStatuses().get(i).getStopStatus() == StopStatus.NOT_OK) {
                                markers.add(mapboxMap.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .setTitle(dailyWorkOrder.getStopsPassenger().get(i).getDescription())
                                        .setSnippet(dailyWorkOrder.getStopsPassenger().get(i).getTitle())
                                        .icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.red_marker))));

                                polylineOptions.add(latLng);
                            } else if (dailyWorkOrderResult.getStopStatuses().get(i).getStopStatus() == StopStatus.NOT_CHECKED) {
                                markers.add(mapboxMap.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .setTitle(dailyWorkOrder.getStopsPassenger().get(i).getDescription())
                                        .setSnippet(dailyWorkOrder.getStopsPassenger().get(i).getTitle())
                                        .icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.flag_icon))));

                                polylineOptions.add(latLng);
                            } else if (dailyWorkOrderResult.getStopStatuses().get(i).getStopStatus() == StopStatus.OK) {
                                markers.add(mapboxMap.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .setTitle(dailyWorkOrder.getStopsPassenger().get(i).getDescription())
                                        .setSnippet(dailyWorkOrder.getStopsPassenger().get(i).getTitle())
                                        .icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.green_marker))));

                                polylineOptions.add(latLng);
                            }
                        } else {
                            markers.add(mapboxMap.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .setTitle(dailyWorkOrder.getStopsPassenger().get(i).getDescription())
                                    .icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.flag_icon))));

                            polylineOptions.add(latLng);
                        }
                    }
                }
            } else {
                if (dailyWorkOrder.getStops() != null && dailyWorkOrder.getStops().size() > 0) {
                    for (int i = 0; i < dailyWorkOrder.getStops().size(); i++) {
                        PinLocation pinLocation = (PinLocation) dailyWorkOrder.getStops().get(i);
                        LatLng latLng = new LatLng(pinLocation.getLocation().getLatitude(), pinLocation.getLocation().getLongitude());
                        if (dailyWorkOrderResult != null) {
                            if (dailyWorkOrderResult.getStopStatuses().get(i).getStopStatus() == StopStatus.NOT_OK) {
                                markers.add(mapboxMap.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .setTitle(pinLocation.getDescription())
                                        .setSnippet(pinLocation.getTitle())
                                        .icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.red_marker))));

                                polylineOptions.add(latLng);
                            } else if (dailyWorkOrderResult.getStopStatuses().get(i).getStopStatus() == StopStatus.NOT_CHECKED) {
                                markers.add(mapboxMap.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .setTitle(pinLocation.getDescription())
                                        .setSnippet(pinLocation.getTitle())
                                        .icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.waypoint_pin))));

                                polylineOptions.add(latLng);
                            } else if (dailyWorkOrderResult.getStopStatuses().get(i).getStopStatus() == StopStatus.OK) {
                                markers.add(mapboxMap.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .setTitle(pinLocation.getDescription())
                                        .setSnippet(pinLocation.getTitle())
                                        .icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.green_marker))));

                                polylineOptions.add(latLng);
                            } else if (dailyWorkOrderResult.getStopStatuses().get(i).getStopStatus() == StopStatus.GET_IN) {
                                LatLng latLng2 = new LatLng(pinLocation.getLocation().getDropOffLatitude(), pinLocation.getLocation().getDropOffLongitude());
                                markers.add(mapboxMap.addMarker(new MarkerOptions()
                                        .position(latLng2)
                                        .setTitle(pinLocation.getDescription())
                                        .setSnippet("Bindi")
                                        .icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.get_marker))));

                                polylineOptions.add(latLng2);
                            } else if (dailyWorkOrderResult.getStopStatuses().get(i).getStopStatus() == StopStatus.GET_OFF) {
                                LatLng latLng2 = new LatLng(pinLocation.getLocation().getDropOffLatitude(), pinLocation.getLocation().getDropOffLongitude());
                                markers.add(mapboxMap.addMarker(new MarkerOptions()
                                        .position(latLng2)
                                        .setTitle(pinLocation.getDescription())
                                        .setSnippet("İndi")
                                        .icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.green_marker))));
                                polylineOptions.add(latLng);
                            } else if (dailyWorkOrderResult.getStopStatuses().get(i).getStopStatus() == StopStatus.NOT_ATTENDED) {
                                LatLng latLng2 = new LatLng(pinLocation.getLocation().getLatitude(), pinLocation.getLocation().getLongitude());
                                markers.add(mapboxMap.addMarker(new MarkerOptions()
                                        .position(latLng2)
                                        .setTitle(pinLocation.getDescription())
                                        .setSnippet("Binmedi")
                                        .icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.red_marker))));

                                polylineOptions.add(latLng);
                            }
                        } else {
                            markers.add(mapboxMap.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .setTitle(pinLocation.getDescription())
                                    .icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.waypoint_pin))));

                            polylineOptions.add(latLng);
                        }
                    }
                }
            }

            if (dailyWorkOrder.getFinishAreas() != null && dailyWorkOrder.getFinishAreas().size() > 0) {
                LatLng latLng = new LatLng(dailyWorkOrder.getFinishAreas().get(dailyWorkOrder.getFinishAreas().size() - 1).getLatitude(), dailyWorkOrder.getFinishAreas().get(dailyWorkOrder.getFinishAreas().size() - 1).getLongitude());
                markers.add(mapboxMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .setTitle("Bitiş")
                        .icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.finish_pin))));

                polylineOptions.add(latLng);

            }
            moveCameraToMarkers(15);
        }
    }

    private void moveCameraToMarkers(int padding) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (Marker marker : markers) {
            builder.include(marker.getPosition());
        }
        try {
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
            mapboxMap.animateCamera(cu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void moveCamera(LatLng latLng) {
        if (latLng != null) {
            mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void serviceStarted() {

        if (lastLocation != null) {
            try {
                mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 17));
            } catch (Exception e) {
                Log.e("ErrorCamera", e.getMessage());
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (Character.isDigit(event.getUnicodeChar()) || Character.isLetter(event.getUnicodeChar())) {
            stringBuilder.append((char) event.getUnicodeChar());
        }
        Log.d(TAG, "onKeyUp: " + stringBuilder.toString());
        // A complete card read is 18 characters; the last one is dropped
        if (stringBuilder.toString().length() == 18) {
            String kart = stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);
            stringBuilder.setLength(0);

            DBContext.getInstance().getDailyWorkOrderResultDAO().addListenerForSingleValueEvent(dailyWorkOrder.getId(), new ValueEventAdapter() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    DailyWorkOrderResult dailyWorkOrderResult = snapshot.getValue(DailyWorkOrderResult.class);
                    if (dailyWorkOrderResult.getCardList() == null) {
                        dailyWorkOrderResult.setCardList(new ArrayList<>());
                    }
                    DBContext.getInstance().getDailyWorkOrderDAO().addListenerForSingleValueEvent(dailyWorkOrder.getId(), new ValueEventAdapter() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (snapshot.exists()){
                                dailyWorkOrder = snapshot.getValue(DailyWorkOrder.class);
                                serviceCapacity =dailyWorkOrder.getCapacity();
                                Log.e("SERVİCEDataChange", ""+serviceCapacity);
                            }
                        }
                    });
                    cardModel.setCard(kart);
                    if (!dailyWorkOrderResult.getCardList().contains(cardModel)) {
                        dailyWorkOrderResult.getCardList().add(cardModel);
                        String data = tvCardCount.getText().toString().split("/")[1];
                        tvCardCount.setText(dailyWorkOrderResult.getCardList().size() + "/" + serviceCapacity);
                        if (dailyWorkOrderResult.getCardList().size() >= dailyWorkOrder.getCapacity()) {
                            tvCardCount.setTextColor(Color.parseColor("#FFFFFF"));
                            tvCardCount.setBackground(ContextCompat.getDrawable(ServiceActivity.this, R.drawable.text_view_circular_bg));
                        } else {
                            tvCardCount.setTextColor(Color.parseColor("#0cce6b"));
                            tvCardCount.setBackground(ContextCompat.getDrawable(ServiceActivity.this, R.drawable.text_view_circular_white_bg));
                        }

                        DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrder.getId(), dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError error, DatabaseReference ref) {
                                MediaPlayer mp=MediaPlayer.create(ServiceActivity.this,R.raw.kart_okutma);
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.release();
                                    }
                                });
                                mp.start();
                            }
                        });
                    }
                }
            });

        }
        return false;
    }
}
