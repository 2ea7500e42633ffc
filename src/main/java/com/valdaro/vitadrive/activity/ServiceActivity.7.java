package com.valdaro.vitadrive.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.base.interfaces.SendDailyWorkOrderResultListener;
import com.valdaro.vitadrive.fragment.dailyworkorder.RingServiceFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.SchoolServiceMultipleGetInFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.SchoolServiceOneByOneGetInFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.TransferServiceFragment;
import com.valdaro.vitadrive.fragment.dialog.BluetoothConnectionDialog;
import com.valdaro.vitadrive.model.entity.ServiceType;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrder;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrderResult;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStatus;
import com.valdaro.vitadrive.model.entity.dailyworkorder.StopStatus;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ServiceActivity extends AbstractActivity

        implements NavigationView.OnNavigationItemSelectedListener,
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


    public DailyWorkOrder dailyWorkOrder;
    DailyWorkOrderResult dailyWorkOrderResult;
    private LinearLayout llStartArea;
    ImageView ivStatusInfo;
    TextView lblStatusDescription;
    TextView lblStatusTitle;
    ServiceType serviceType;
    public float maxMeterPerHour = 1000f;
    LatLng startLatLng;
    public ArrayList<Point> points = new ArrayList<>();
    int po = 0;



    private ProgressDialog dialog;
    public static String DAILYWORKORDER = "dailyworkorder";
    public static String DAILYWORKORDERID = "dailyworkorderid";
    public static String DAILYWORKORDERPOSITION = "dailyworkorderposition";
    public static String DESTINATION_LOCATION = "destinationlocation";
    public static String SERVICE_TYPE = "servicetype";
    public static String POINT_MODEL = "pointmodel";
    public static String LAST_LOCATION = "lastlocation";
    public Location lastLocation;
    public TextView lblStatusName;

    RelativeLayout rlNavigationBg;

    // Builds the marker popup and wires its navigation actions.
    class MyInfoWindowAdapter implements MapboxMap.InfoWindowAdapter {

        private final View myContentsView;

        MyInfoWindowAdapter() {
            myContentsView = getLayoutInflater().inflate(R.layout.view_info_window, null);
        }

        @Override
        public View getInfoWindow(final Marker marker) {

            dailyWorkOrder.getServiceType();
            ServiceType enumType = ServiceType.RING;
            final TextView tvTitle = ((TextView) myContentsView.findViewById(R.id.title));
            final TextView tvDate = ((TextView) myContentsView.findViewById(R.id.tv_date));
            rlNavigationBg = ((RelativeLayout) myContentsView.findViewById(R.id.rl_navigation_bg));
            tvTitle.setText(marker.getTitle());
            tvDate.setText(marker.getSnippet());

            if (dailyWorkOrderResult == null) {
                if (dailyWorkOrder != null && dailyWorkOrder.getServiceType() == ServiceType.RING) {
                    disableBLEAdapter(ServiceActivity.this);
                }
                Intent intent = new Intent(ServiceActivity.this,HomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.abc_fade_in,R.anim.abc_fade_out);
                finish();
                return myContentsView;
            }
            if (dailyWorkOrder.isStops) {
                if (dailyWorkOrderResult.getPassengerStopStatuses() != null && dailyWorkOrderResult.getPassengerStopStatuses().size() > 0) {
                    for (int i = 0; i < dailyWorkOrderResult.getPassengerStopStatuses().size(); i++) {
                        if (dailyWorkOrderResult.getPassengerStopStatuses().get(i) != null &&
                                dailyWorkOrderResult.getPassengerStopStatuses().get(i).getDescription() != null &&
                                dailyWorkOrderResult.getPassengerStopStatuses().get(i).getDescription().length() > 0) {
                            if (marker.getTitle().equals(dailyWorkOrderResult.getPassengerStopStatuses().get(i).getDescription())) {
                                po = i;
                                rlNavigationBg.setBackground(getResources().getDrawable(R.drawable.bg_info_window_selectable));
                                final BottomSheetDialog dialog = new BottomSheetDialog(ServiceActivity.this);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.setContentView(R.layout.view_bottomsheet_navigation);
                                final LinearLayout ll_google_maps = (LinearLayout) dialog.findViewById(R.id.ll_google_maps);
                                final LinearLayout ll_navigation = (LinearLayout) dialog.findViewById(R.id.ll_navigation);
                                final LinearLayout ll_close_nav = (LinearLayout) dialog.findViewById(R.id.ll_close_nav);
                                final TextView lbl_nav_text = (TextView) dialog.findViewById(R.id.lbl_nav_text);
                                final TextView header_text = (TextView) dialog.findViewById(R.id.menu_header_text);
                                final TextView lbl_nav_title_header = (TextView) dialog.findViewById(R.id.lbl_nav_title_header);
                                header_text.setText("Durak Seçenekleri");
                                lbl_nav_text.setText("Durağı Onayla");
                                lbl_nav_title_header.setText("Navigasyon Kullan");
                                ll_navigation.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        showStopDialogFragment(po);

                                    }
                                });
                                ll_google_maps.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        String geoLocation = "http://maps.google.com/maps?q=loc:" + dailyWorkOrderResult.getPassengerStopStatuses().get(po).getLocation().getLatitude() + "," + dailyWorkOrderResult.getPassengerStopStatuses().get(po).getLocation().getLongitude() + " (Bırakılış Adresi)";
                                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoLocation));
                                        startActivity(Intent.createChooser(intent, "Bir uygulama seçin"));

                                    }
                                });

                                ll_close_nav.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });

                                dialog.show();
                            }
                        }
                    }
                }
            } else {
                if (dailyWorkOrderResult.getStopStatuses() != null) {
                    for (int i = 0; i < dailyWorkOrderResult.getStopStatuses().size(); i++) {
                        if (dailyWorkOrderResult.getStopStatuses() != null && dailyWorkOrderResult.getStopStatuses().size() != 0 && dailyWorkOrderResult.getStopStatuses().get(i).getPinLocation() != null && dailyWorkOrderResult.getStopStatuses().get(i).getPinLocation().getDescription() != null && marker.getTitle().equals(dailyWorkOrderResult.getStopStatuses().get(i).getPinLocation().getDescription())) {

                            if (dailyWorkOrderResult.getStatus() != null) {
                                if (dailyWorkOrderResult.getStatus() == ResultStatus.WAITING_FOR_START_ATTENDANCE_RECORD_VALIDATION) {

                                    lblStatusDescription.setText("Servise başlamak için yoklama alın. Servisteki yolcuları sağa, eksik yolcuları sola doğru çekin.");
                                    Picasso.get().load(R.drawable.attendance_record).into(ivStatusInfo);
                                    lblStatusName.setText("Yoklama Alın");
                                    llStartArea.setVisibility(View.GONE);

                                } else if (dailyWorkOrderResult.getStatus() == ResultStatus.STARTED_WITH_ONE_BY_ONE_GET_IN) {
                                    lblStatusTitle.setText("Binişleri onaylayın.");
                                    lblStatusName.setText("Binişleri onaylayın");
                                    lblStatusDescription.setText("Servis süresince yolcular bindiği anda sağa doğru çekerek binişlerini onaylayın.");
                                    Picasso.get().load(R.drawable.ic_left_right_finger).into(ivStatusInfo);
                                    rlNavigationBg.setBackground(getResources().getDrawable(R.drawable.bg_info_window_selectable));

                                    rlNavigationBg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            for (int i = 0; i < dailyWorkOrder.getStops().size(); i++) {

                                                if (marker.getTitle().equals(dailyWorkOrder.getStops().get(i).getDescription())) {
                                                    tvDate.setText(dailyWorkOrder.getStops().get(i).getTitle());

                                                    if (lastLocation != null) {
                                                        Double destinationLocationLatitude = dailyWorkOrder.getStops().get(i).getLocation().getLongitude();
                                                        Double destinationLocationLongitude = dailyWorkOrder.getStops().get(i).getLocation().getLatitude();
                                                        Point destinationLocation = Point.fromLngLat(destinationLocationLatitude, destinationLocationLongitude);

                                                        Intent intent = new Intent(getApplicationContext(), SingleNavigationActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putSerializable(POINT_MODEL, points);
                                                        bundle.putParcelable(DAILYWORKORDER, dailyWorkOrder);
                                                        bundle.putSerializable(SERVICE_TYPE, serviceType);
                                                        bundle.putParcelable(LAST_LOCATION, lastLocation);
                                                        bundle.putLong(DAILYWORKORDERID, dailyWorkOrder.getId());
                                                        bundle.putSerializable(DESTINATION_LOCATION, destinationLocation);
                                                        bundle.putInt(DAILYWORKORDERPOSITION, 0);
                                                        bundle.putFloat("MAXPERHOUR", maxMeterPerHour);
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
                                                        finish();
                                                    }

                                                }

                                            }

                                        }

                                    });

                                } else if (dailyWorkOrderResult.getStatus() == ResultStatus.STARTED_WITH_MULTIPLE_GET_IN) {
                                    llStartArea.setVisibility(View.GONE);
                                    lblStatusTitle.setText("İnişleri onaylayın.");
                                    lblStatusName.setText("İnişleri onaylayın");
                                    lblStatusDescription.setText("Servis süresince yolcular indiği anda sağa doğru çekerek inişlerini onaylayın.");
                                    Picasso.get().load(R.drawable.ic_left_right_finger).into(ivStatusInfo);
                                    rlNavigationBg.setBackground(getResources().getDrawable(R.drawable.bg_info_window_selectable));

                                    rlNavigationBg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            for (int i = 0; i < dailyWorkOrder.getStops().size(); i++) {

                                                if (marker.getTitle().equals(dailyWorkOrder.getStops().get(i).getDescription())) {
                                                    tvDate.setText(dailyWorkOrder.getStops().get(i).getTitle());

                                                    if (lastLocation != null) {
                                                        Double destinationLocationLatitude = dailyWorkOrder.getStops().get(i).getLocation().getLongitude();
                                                        Double destinationLocationLongitude = dailyWorkOrder.getStops().get(i).getLocation().getLatitude();
                                                        Point destinationLocation = Point.fromLngLat(destinationLocationLatitude, destinationLocationLongitude);

                                                        Intent intent = new Intent(getApplicationContext(), SingleNavigationActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putSerializable(POINT_MODEL, points);
                                                        bundle.putParcelable(DAILYWORKORDER, dailyWorkOrder);
                                                        bundle.putSerializable(SERVICE_TYPE, serviceType);
                                                        bundle.putParcelable(LAST_LOCATION, lastLocation);
                                                        bundle.putLong(DAILYWORKORDERID, dailyWorkOrder.getId());
                                                        bundle.putSerializable(DESTINATION_LOCATION, destinationLocation);
                                                        bundle.putInt(DAILYWORKORDERPOSITION, i);
                                                        bundle.putFloat("MAXPERHOUR", maxMeterPerHour);
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
                                                        finish();
                                                    }

                                                }

                                            }
                                        }
                                    });

                                } else if (dailyWorkOrderResult.getStatus() == ResultStatus.STARTED_WITH_TRANSFER_GET_IN) {
                                    llStartArea.setVisibility(View.GONE);
                                    lblStatusTitle.setText("Binişleri/İnişleri onaylayın.");
                                    lblStatusDescription.setText("Servis süresince yolcular bindiği/indiği anda sağa doğru çekerek inişlerini onaylayın.");
                                    Picasso.get().load(R.drawable.ic_left_right_finger).into(ivStatusInfo);
                                    rlNavigationBg.setBackground(getResources().getDrawable(R.drawable.bg_info_window_selectable));

                                    rlNavigationBg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            for (int i = 0; i < dailyWorkOrder.getStops().size(); i++) {

                                                if (marker.getTitle().equals(dailyWorkOrder.getStops().get(i).getDescription())) {
                                                    tvDate.setText(dailyWorkOrder.getStops().get(i).getTitle());
                                                    if (dailyWorkOrderResult.getStopStatuses().get(i).getStopStatus() == StopStatus.NOT_CHECKED) {

                                                        String geoLocation = "http://maps.google.com/maps?q=loc:" + dailyWorkOrderResult.getStopStatuses().get(i).getPinLocation().getLocation().getLatitude() + "," + dailyWorkOrderResult.getStopStatuses().get(i).getPinLocation().getLocation().getLongitude() + " (Alınış Adresi)";
                                                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(geoLocation));
                                                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                                        startActivity(intent);
                                                    } else if (dailyWorkOrderResult.getStopStatuses().get(i).getStopStatus() == StopStatus.GET_IN || dailyWorkOrderResult.getStopStatuses().get(i).getStopStatus() == StopStatus.GET_OFF) {
                                                        String geoLocation = "http://maps.google.com/maps?q=loc:" + dailyWorkOrderResult.getStopStatuses().get(i).getPinLocation().getLocation().getDropOffLatitude() + "," + dailyWorkOrderResult.getStopStatuses().get(i).getPinLocation().getLocation().getDropOffLatitude() + " (Bırakılış Adresi)";
                                                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(geoLocation));

                                                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                                        startActivity(intent);
                                                    }

                                                }

                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                    if (dailyWorkOrderResult.getStatus() == ResultStatus.WAITING_FOR_START_LOCATION_VALIDATION) {
                        if (dailyWorkOrder.getStartAreas() != null) {
                           if(dailyWorkOrder.getServiceType() != ServiceType.TRANSFER){
                               llStartArea.setVisibility(View.VISIBLE);
                           }
                            startLatLng = new LatLng(dailyWorkOrder.getStartAreas().get(0).getLatitude(), dailyWorkOrder.getStartAreas().get(0).getLongitude());

                            if (marker.getTitle().equals("Başlangıç Noktası")) {
                                rlNavigationBg.setBackground(getResources().getDrawable(R.drawable.bg_info_window_selectable));
                                rlNavigationBg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        for (int i = 0; i < dailyWorkOrder.getStops().size(); i++) {

                                            if (marker.getTitle().equals("Başlangıç Noktası")) {
                                                tvDate.setVisibility(View.GONE);

                                                if (lastLocation != null) {
                                                    Double destinationLocationLatitude = dailyWorkOrder.getStartAreas().get(0).getLongitude();
                                                    Double destinationLocationLongitude = dailyWorkOrder.getStartAreas().get(0).getLatitude();
                                                    Point destinationLocation = Point.fromLngLat(destinationLocationLatitude, destinationLocationLongitude);

                                                    startLatLng = new LatLng(dailyWorkOrder.getStartAreas().get(0).getLatitude(), dailyWorkOrder.getStartAreas().get(0).getLongitude());

                                                    Intent intent = new Intent(getApplicationContext(), SingleNavigationActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putSerializable(POINT_MODEL, points);
                                                    bundle.putParcelable(DAILYWORKORDER, dailyWorkOrder);
                                                    bundle.putSerializable(SERVICE_TYPE, serviceType);
                                                    bundle.putParcelable(LAST_LOCATION, lastLocation);
                                                    bundle.putLong(DAILYWORKORDERID, dailyWorkOrder.getId());
                                                    bundle.putSerializable(DESTINATION_LOCATION, destinationLocation);
                                                    bundle.putInt(DAILYWORKORDERPOSITION, i);
                                                    bundle.putFloat("MAXPERHOUR", maxMeterPerHour);
                                                    bundle.putBoolean("StartArea", true);
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            }

                                        }

                                    }
                                });

                            }
                        }
                    }
                } else {

                    if (dailyWorkOrder != null && dailyWorkOrder.getServiceType() == ServiceType.RING) {
                        disableBLEAdapter(ServiceActivity.this);
                    }
                    Intent intent = new Intent(ServiceActivity.this,HomeActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.abc_fade_in,R.anim.abc_fade_out);
                    finish();

                }
            }
            return myContentsView;

        }


    }

}
