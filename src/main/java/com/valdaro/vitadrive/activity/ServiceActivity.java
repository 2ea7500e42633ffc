/*
 * Runs one daily work order on screen. A Firebase value listener on the order, attached in onStart
 * and removed in onStop, rebuilds the toolbar, bottom sheet and buttons for the order's service
 * type, reads the order's result once, and calls prepareWiegandBluetooth, which either adds one
 * service fragment at once or waits for the BLE card reader to connect before adding it. The
 * fragment reports back through the listener interfaces: its button-state callbacks end in six
 * restyling methods, and onSendDailyWorkOrderResult caches each new result, redraws the Mapbox
 * markers and updates the status texts. Card reads arrive as keystrokes in onKeyUp or as BLE
 * notifications in CustomScanCallBack; both append to the result's card list in Firebase and
 * update the count/capacity label, while LocationService broadcasts keep lastLocation current for
 * the popups, stop dialog and navigation launches.
 */
package com.valdaro.vitadrive.activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import androidx.core.content.ContextCompat;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.base.interfaces.SendDailyWorkOrderResultListener;
import com.valdaro.vitadrive.fragment.dailyworkorder.RingServiceFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.SchoolServiceMultipleGetInFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.SchoolServiceOneByOneGetInFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.TransferServiceFragment;
import com.valdaro.vitadrive.fragment.dialog.BluetoothConnectionDialog;
import com.valdaro.vitadrive.fragment.dialog.NewNotificationDialogFragment;
import com.valdaro.vitadrive.model.DBContext;
import com.valdaro.vitadrive.model.entity.Notification;
import com.valdaro.vitadrive.model.entity.PinLocation;
import com.valdaro.vitadrive.model.entity.ServiceType;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrder;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrderResult;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStatus;
import com.valdaro.vitadrive.model.utility.ChildEventAdapter;
import com.valdaro.vitadrive.model.utility.ValueEventAdapter;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.mapboxsdk.Mapbox;
import com.squareup.picasso.Picasso;
import android.location.Location;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.valdaro.vitadrive.model.entity.CardList;
import com.valdaro.vitadrive.model.entity.dailyworkorder.StopStatus;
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
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.valdaro.vitadrive.fragment.dailyworkorder.ServiceFragment;
import com.valdaro.vitadrive.fragment.dialog.EmergencyStatusReportDialogFragment;
import com.valdaro.vitadrive.fragment.dialog.tutorial.TutorialDialogFragment;
import com.valdaro.vitadrive.utility.Vibration;
import com.mapbox.geojson.Point;
import com.valdaro.vitadrive.base.interfaces.PersonnelStopPassengerAction;
import com.valdaro.vitadrive.base.interfaces.ServiceNoUseListener;
import com.valdaro.vitadrive.base.interfaces.StartServiceClickListener;
import com.valdaro.vitadrive.fragment.dialog.LoadingDialogFragment;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Toast;
import androidx.annotation.NonNull;
import com.valdaro.vitadrive.base.Notification.BaseFirebaseMessagingService;
import com.valdaro.vitadrive.service.LocationService;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.Style;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import biz.kasual.materialnumberpicker.MaterialNumberPicker;
import com.valdaro.vitadrive.model.entity.PinLocationPassenger;
import com.valdaro.vitadrive.model.entity.dailyworkorder.PassengerResultStopStatuses;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStopStatus;
import com.valdaro.vitadrive.rest.VitaREST;
import com.valdaro.vitadrive.rest.model.DailyWorkOrderResultRequestModel;
import com.valdaro.vitadrive.rest.model.PassengerStopStatusesRequestModel;
import com.valdaro.vitadrive.rest.model.PinLocationRequestModel;
import com.valdaro.vitadrive.rest.model.RESTResponse;
import com.valdaro.vitadrive.rest.model.ServiceLocationRequestModel;
import com.valdaro.vitadrive.rest.model.StopStatusesRequestModel;
import com.valdaro.vitadrive.utils.ConnectionHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import android.net.Uri;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import java.util.UUID;

/**
 * Implements one callback interface per button state of each of the four service fragments, plus
 * the result, permission, drawer and Bluetooth-dialog listeners. The fragments are told to call
 * back here by passing this to their setters in prepareWiegandBluetooth and CustomScanCallBack.
 * The per-fragment callbacks further down all collapse onto the same few button-state methods, so
 * what the button looks like depends on the order's service type, not on which fragment reported.
 */
public class ServiceActivity extends AbstractActivity
        implements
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

    // Used both as the log tag and as the tag under which the tutorial dialogs are shown.
    public static String TAG = ServiceActivity.class.getName();
    public static final String WORKDEATILSERVICENUMBER = "workdetailservicenumber";
    public static final String WORKDETAILTITLE = "workdetailtitle";
    // Progress dialog shown in postInitViews and dismissed by the first order snapshot, whether or
    // not the order exists.
    private ProgressDialog dialog;

    // The order being run, replaced on every snapshot of the order listener and again by the
    // capacity refresh in onKeyUp. It is null until the first snapshot; the button-state methods,
    // the drawer items and the marker popup read it without a null check, so they rely on that
    // snapshot having arrived.
    public DailyWorkOrder dailyWorkOrder;
    // Latest result of the order: set by the single read inside the order listener and by
    // onSendDailyWorkOrderResult. Marker colours, the stop dialog and the no-use receiver all
    // index into its status lists, and the marker popup sends the driver home while it is still
    // null.
    DailyWorkOrderResult dailyWorkOrderResult;
    // Copied from the order on each snapshot; selects the layout branch in the order listener and
    // travels to the navigation activities under SERVICE_TYPE.
    ServiceType serviceType;
    public ChildEventListener notificationsEventListener;
    public ValueEventListener dailyWorkOrderValueEventListener;
    // tvCardCount shows cards read against capacity as count/capacity; tvSpeedLimit shows the
    // order's speed limit for every service type except transfer, which has its own label.
    public TextView tvCardCount, tvSpeedLimit;
    // The default of 1000 stays until an unfinished order arrives; then it holds the order's speed
    // limit in metres per second and is passed to single-stop navigation under the MAXPERHOUR key.
    public float maxMetersPerSecond = 1000;
    // Card capacity: the denominator of the counter and the threshold at which the counter
    // switches to its full style. Starts at 48; the order listener replaces it only with a
    // positive RING capacity, while onKeyUp and onSendDailyWorkOrderResult take any non-null
    // capacity.
    int serviceCapacity = 48;
    // Read from preferences in onStart and onStop and used as the key of the notification
    // listener, so both reads must give the same value for removal to match the attach.
    private long userId;


    // Start/finish control of the non-transfer types; transfer uses rlStartServiceTransfer
    // instead. The order listener shows one of the two and hides the other for every service type
    // except PRIVATE.
    LinearLayout llStartService;
    RelativeLayout rlTransfer;

    TextView lblServiceName, lblServiceNumber, lblStartService;
    ImageView ivServiceImg;
    LinearLayout lnClock;
    RelativeLayout rlStartServiceTransfer, rlTransferNavigationAndSpeedLimit, rlHelpTransfer, toolbarRl;
    ImageButton ibHelpTransfer, ibNavigationTransfer, ibNotesTransfer;
    TextView lblTransferAddress, lblAddressTitleTransfer;
    public TextView lblSpeedLimitTransfer;
    LinearLayout llTransferAddress;
    // Start-area hint; shown only while the result waits for start location validation and the
    // order is not a transfer, toggled from the order listener, statusControl,
    // drawRoutePreviewResult and the marker popup.
    private LinearLayout llStartArea;
    CardView cardTransferAddress;


    // Peek height is chosen per service type in the order listener: 170 px for school and for
    // personnel or ring orders with passenger stops, 0 for those without, 56 for tour guide, and
    // the toolbar's measured height for transfer.
    BottomSheetBehavior bottomSheetBehavior;
    RelativeLayout bottomSheetToolbar;

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    // Kept from preInitViews because mapView.onCreate in setupViews needs the same bundle for the
    // map to restore its state.
    private Bundle savedInstanceState;

    public ServiceActivity() {
        super(R.layout.activity_service);
    }

    @Override
    protected void preInitViews(Bundle savedInstanceState) {
        super.preInitViews(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    protected void initializeViews() {
        super.initializeViews();
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        mapView = findViewById(R.id.map_view);

        toolbarRl = findViewById(R.id.toolbar_rl);
        ivServiceImg = findViewById(R.id.iv_service_img);
        lblServiceName = findViewById(R.id.lbl_service_name);
        lblServiceNumber = findViewById(R.id.lbl_service_number);
        tvCardCount = findViewById(R.id.tv_card_count);
        tvSpeedLimit = findViewById(R.id.tv_speed_limit);

        rlTransfer = findViewById(R.id.rl_transfer);
        rlHelpTransfer = findViewById(R.id.rl_help_transfer);
        ibHelpTransfer = findViewById(R.id.ib_help_transfer);
        ibNotesTransfer = findViewById(R.id.ib_notes_transfer);
        lnClock = findViewById(R.id.ln_clock);
        rlTransferNavigationAndSpeedLimit = findViewById(R.id.rl_transfer_navigation_and_speed_limit);
        ibNavigationTransfer = findViewById(R.id.ib_navigation_transfer);
        lblSpeedLimitTransfer = findViewById(R.id.lbl_speed_limit_transfer);

        llStartArea = findViewById(R.id.ll_start_area);
        rlMultipleNavigation = findViewById(R.id.rl_multiple_navigation);
        llTransferAddress = findViewById(R.id.ll_transfer_address);
        cardTransferAddress = findViewById(R.id.card_transfer_address);
        lblAddressTitleTransfer = findViewById(R.id.lbl_address_title_transfer);
        lblTransferAddress = findViewById(R.id.lbl_transfer_address);

        // BottomSheetBehavior.from throws IllegalArgumentException unless the view sits in a
        // CoordinatorLayout with a BottomSheetBehavior in its layout params, so the bottom_sheet
        // view must keep that setup in the layout.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        bottomSheetToolbar = findViewById(R.id.bottom_sheet_toolbar);
        arrowBottom = findViewById(R.id.arrow_bottom);
        ivStatusInfo = findViewById(R.id.iv_status_info);
        lblStatusName = findViewById(R.id.lbl_status_name);
        lblStatusTitle = findViewById(R.id.lbl_status_title);
        lblStatusDescription = findViewById(R.id.lbl_status_description);
        llStartService = findViewById(R.id.ll_start_service);
        ivStartService = findViewById(R.id.iv_start_service);
        lblStartService = findViewById(R.id.lbl_start_service);
        rlStartServiceTransfer = findViewById(R.id.rl_start_service_transfer);
        lblStartTransfer = findViewById(R.id.lbl_start_transfer);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        navigationView.setNavigationItemSelectedListener(this);

        // the map: markers of the route and the driver's location
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull MapboxMap map) {
                mapboxMap = map;
                // The adapter's getInfoWindow runs on every marker tap and drives stop
                // confirmation and navigation as well as the popup text.
                mapboxMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
                enableLocationComponent();
                if (dailyWorkOrder != null) {
                    drawRoutePreview(dailyWorkOrder);
                }
            }
        });
    }

    @Override
    protected void registerViewEvents() {
        super.registerViewEvents();
        findViewById(R.id.ib_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        View.OnClickListener startServiceClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibration.doClick();
                // The tap is dropped until a button-state method has set isStartedClickEnabled, a
                // listener has registered through setStartServiceClickListener and an order has
                // arrived; the true flag, the order id from preferences and the order are passed
                // on unchanged.
                if (isStartedClickEnabled && startServiceClickListener != null && dailyWorkOrder != null) {
                    startServiceClickListener.onStartServiceClickListener(true, extraDailyWorkOrderId, dailyWorkOrder);
                }
            }
        };
        // One handler serves both controls because, for a given service type, only one of them is
        // shown.
        llStartService.setOnClickListener(startServiceClick);
        rlStartServiceTransfer.setOnClickListener(startServiceClick);

        arrowBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than expanded, including collapsed, dragging or settling, leads
                // to expanded; only expanded collapses.
                bottomSheetBehavior.setState(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED
                        ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        ibHelpTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through the drawer handler so the help button opens the same emergency
                // report dialog as the drawer's help item.
                onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_help_status));
            }
        });

        // navigation through all the stops: the first leg starts as onActivityResult (53) starts each next one
        rlMultipleNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a location broadcast has arrived and the order is loaded. The
                // points list is rebuilt from getStops in their order, longitude first as
                // Point.fromLngLat expects.
                if (lastLocation != null && dailyWorkOrder != null) {
                    points.clear();
                    for (PinLocation stop : dailyWorkOrder.getStops())
                        points.add(Point.fromLngLat(stop.getLocation().getLongitude(), stop.getLocation().getLatitude()));
                    // The index is reset to 0 and the request-code-53 branch of onActivityResult
                    // is called by hand: it launches the leg to points[0] and advances the index,
                    // and each return from that navigation activity launches the next leg. With
                    // three stops the legs go to index 0, 1 and 2, and the fourth return finds 3
                    // equal to the list size and stops.
                    dailyWorkOrderPosition = 0;
                    onActivityResult(53, RESULT_OK, null);
                }
            }
        });

        ibNotesTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notes dialog needs the order's stop changes, notifications and description,
                // so it stays closed until the order is loaded.
                if (dailyWorkOrder != null) {
                    TutorialDialogFragment.newInstance(false, dailyWorkOrder.getStopChanges(), dailyWorkOrder.getNotifications(), false, false, true, dailyWorkOrder.getDescription()).show(getSupportFragmentManager(), TAG);
                }
            }
        });
    }

    // Turns the device's Bluetooth adapter off if it is on. Every caller in this class guards it
    // with a RING service-type check, and each call sits on a path that leaves this screen or
    // follows a success report from the connection dialog.
    private void disableBLEAdapter(Context context) {
        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
        }


    }

    // Brings the adapter up, cycling it off and on when it is already on. Its only caller,
    // prepareWiegandBluetooth, reaches it for RING orders while the adapter is off, so there the
    // else branch runs. BluetoothAdapter.enable is asynchronous and returns before the radio is
    // on; the scan itself starts later, from onActivityResult.
    private void enableBLEAdapter(Context context) {

        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
            bluetoothAdapter.enable();
        } else {
            bluetoothAdapter.enable();
        }
    }

    @Override
    protected void postInitViews() {
        super.postInitViews();
        // init Mapbox
        Mapbox.getInstance(this, getString(R.string.mapbox_token));

        // dialog
        dialog = ProgressDialog.show(ServiceActivity.this, "",
                "Yükleniyor. Lütfen bekleyiniz...", true);


        // ValueEventListener to get selected daily work order
        dailyWorkOrderValueEventListener = new ValueEventAdapter() {
            // Runs when the listener attaches and on every later change of the order node. An
            // existing order rebuilds the header and controls for its service type and, while
            // unfinished, sets up the reader or fragment, the speed limit and the card count; a
            // vanished order sends the driver to HomeActivity.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // dismiss dialog
                dialog.dismiss();


                // get DailyWorkOrder
                if (dataSnapshot.exists()) {

                    // Replaces the field so every other method sees the latest copy; values
                    // derived from the previous snapshot, such as serviceType, are recomputed
                    // below.
                    dailyWorkOrder = dataSnapshot.getValue(DailyWorkOrder.class);

                    // set service name and service number from Daily Work Order
                    lblServiceName.setText(dailyWorkOrder.getName());
                    lblServiceNumber.setText("Servis No: " + dailyWorkOrder.getServiceNumber());
                    serviceType = dailyWorkOrder.getServiceType();

                    if (serviceType == ServiceType.TRANSFER) {
                        llStartArea.setVisibility(View.GONE);
                    }

                    // School, personnel, tour guide and ring show the standard start control and
                    // hide the transfer controls; transfer does the reverse. PRIVATE sets only the
                    // image and label and keeps whatever visibilities the layout or a previous
                    // snapshot left.
                    switch (serviceType) {
                        case SCHOOL:
                            rlTransfer.setVisibility(View.GONE);
                            llStartService.setVisibility(View.VISIBLE);
                            toolbarRl.setVisibility(View.VISIBLE);
                            rlStartServiceTransfer.setVisibility(View.GONE);
                            llTransferAddress.setVisibility(View.GONE);
                            ibHelpTransfer.setVisibility(View.GONE);
                            ibNotesTransfer.setVisibility(View.GONE);
                            rlTransferNavigationAndSpeedLimit.setVisibility(View.GONE);
                            // setPeekHeight takes pixels, so 170 here is device pixels, not dp.
                            bottomSheetBehavior.setPeekHeight(170);

                            Picasso.get()
                                    .load(R.drawable.school_service_icon)
                                    .into(ivServiceImg);

                            // The standard label; setStartServiceButtonEnabled and the finish
                            // methods rewrite it later as the service moves on.
                            lblStartService.setText("SERVİSİ BAŞLAT");
                            lnClock.setVisibility(View.GONE);
                            rlHelpTransfer.setVisibility(View.GONE);

                            break;

                        case PERSONNEL:
                            rlTransfer.setVisibility(View.GONE);
                            // Personnel orders with passenger stops keep a visible sheet; without
                            // them the peek height is 0, so the collapsed sheet shows nothing.
                            if (dailyWorkOrder.isStops) {
                                bottomSheetBehavior.setPeekHeight(170);
                            } else {
                                bottomSheetBehavior.setPeekHeight(0);
                                bottomSheetBehavior.isHideable();
                            }

                            Picasso.get()
                                    .load(R.drawable.personel_servisi_hover)
                                    .into(ivServiceImg);

                            lblStartService.setText("SERVİSİ BAŞLAT");
                            llStartService.setVisibility(View.VISIBLE);
                            toolbarRl.setVisibility(View.VISIBLE);
                            rlStartServiceTransfer.setVisibility(View.GONE);

                            llTransferAddress.setVisibility(View.GONE);
                            ibHelpTransfer.setVisibility(View.GONE);
                            ibNotesTransfer.setVisibility(View.GONE);
                            lnClock.setVisibility(View.GONE);
                            rlTransferNavigationAndSpeedLimit.setVisibility(View.GONE);
                            rlHelpTransfer.setVisibility(View.GONE);

                            break;

                        case TOUR_GUIDE:
                            rlTransfer.setVisibility(View.GONE);
                            llStartService.setVisibility(View.VISIBLE);
                            toolbarRl.setVisibility(View.VISIBLE);
                            rlStartServiceTransfer.setVisibility(View.GONE);
                            llTransferAddress.setVisibility(View.GONE);
                            ibHelpTransfer.setVisibility(View.GONE);
                            ibNotesTransfer.setVisibility(View.GONE);
                            rlTransferNavigationAndSpeedLimit.setVisibility(View.GONE);
                            // Tour guide orders get a lower peek of 56 px.
                            bottomSheetBehavior.setPeekHeight(56);

                            Picasso.get()
                                    .load(R.drawable.rehber_hover)
                                    .into(ivServiceImg);

                            lnClock.setVisibility(View.GONE);
                            lblStartService.setText("SERVİSİ BAŞLAT");
                            rlHelpTransfer.setVisibility(View.GONE);

                            break;

                        case PRIVATE:
                            rlTransfer.setVisibility(View.GONE);

                            Picasso.get()
                                    .load(R.drawable.transfer_ozel_hover)
                                    .into(ivServiceImg);

                            lblStartService.setText("SERVİSİ BAŞLAT");

                            break;

                        case RING:
                            rlTransfer.setVisibility(View.GONE);
                            if (dailyWorkOrder.isStops) {
                                bottomSheetBehavior.setPeekHeight(170);
                            } else {
                                bottomSheetBehavior.setPeekHeight(0);
                                bottomSheetBehavior.isHideable();
                            }

                            // Only a positive capacity shows the counter and replaces
                            // serviceCapacity; a null or zero capacity leaves the counter's
                            // visibility as it was and keeps the previous capacity, 48 on first
                            // load. With capacity 30 the counter later reads like 12/30.
                            if (dailyWorkOrder.getCapacity() != null && dailyWorkOrder.getCapacity() > 0) {

                                tvCardCount.setVisibility(dailyWorkOrder.getCapacity() != null && dailyWorkOrder.getCapacity() > 0 ? View.VISIBLE : View.GONE);

                                serviceCapacity = dailyWorkOrder.getCapacity();

                                Log.e("SERVİCE CAPACİTY", "" + serviceCapacity);
                            }

                            Picasso.get()
                                    .load(R.drawable.ring_hover)
                                    .into(ivServiceImg);

                            llStartService.setVisibility(View.VISIBLE);
                            toolbarRl.setVisibility(View.VISIBLE);
                            rlStartServiceTransfer.setVisibility(View.GONE);
                            llTransferAddress.setVisibility(View.GONE);
                            ibHelpTransfer.setVisibility(View.GONE);
                            ibNotesTransfer.setVisibility(View.GONE);
                            rlTransferNavigationAndSpeedLimit.setVisibility(View.GONE);

                            lnClock.setVisibility(View.GONE);
                            lblStartService.setText("SERVİSİ BAŞLAT");
                            rlHelpTransfer.setVisibility(View.GONE);

                            break;
                        case TRANSFER:
                            // Transfer swaps the standard toolbar and start control for the
                            // transfer toolbar, address area, navigation, help, notes and clock
                            // controls.
                            rlTransfer.setVisibility(View.VISIBLE);
                            rlStartServiceTransfer.setVisibility(View.VISIBLE);
                            llStartService.setVisibility(View.GONE);
                            toolbarRl.setVisibility(View.GONE);
                            rlStartServiceTransfer.setVisibility(View.VISIBLE);
                            llStartArea.setVisibility(View.GONE);

                            llTransferAddress.setVisibility(View.VISIBLE);

                            ibNavigationTransfer.setVisibility(View.VISIBLE);

                            if (dailyWorkOrder != null) {
                                // The address card is shown only for a single-stop transfer; with
                                // several stops or a null list it is hidden.
                                if (dailyWorkOrder.getStops() != null && dailyWorkOrder.getStops().size() == 1) {
                                    cardTransferAddress.setVisibility(View.VISIBLE);
                                } else {
                                    cardTransferAddress.setVisibility(View.GONE);
                                }
                            }

                            ibHelpTransfer.setVisibility(View.VISIBLE);
                            ibNotesTransfer.setVisibility(View.VISIBLE);
                            rlTransferNavigationAndSpeedLimit.setVisibility(View.VISIBLE);
                            lnClock.setVisibility(View.VISIBLE);
                            rlHelpTransfer.setVisibility(View.VISIBLE);
                            // getHeight is the toolbar's height from the last layout pass, and 0
                            // before the first one.
                            bottomSheetBehavior.setPeekHeight(bottomSheetToolbar.getHeight());

                            lblAddressTitleTransfer.setText("ALINIŞ ADRESİ");
                            // Requires at least one stop: get(0) throws on an empty list. The
                            // label starts on the pickup address; onSendDailyWorkOrderResult and
                            // statusControl later switch it to the drop-off address.
                            lblTransferAddress.setText(dailyWorkOrder.getStops().get(0).getLocation().getPickupAddress());

                            Picasso.get()
                                    .load(R.drawable.transfer_service_icon)
                                    .into(ivServiceImg);

                            break;

                        default:
                            break;
                    }


                    // get/check dailyWorkOrderResult values then button visibilities updated
                    if (dailyWorkOrder == null || dailyWorkOrder.isFinished()) {
                        // no running daily work order
                        return;
                    }

                    if (dailyWorkOrder.getStartTime() != null) {
                        dailyWorkOrder.getDescription();
                    }

                    // Only unfinished orders get here, because a finished or null order returns
                    // just above, so no reader, fragment, speed limit or card count is set up for
                    // them. This runs on every order snapshot: each time a scan may start again
                    // or, without Bluetooth validation, a fragment is added only if the container
                    // is still empty.
                    prepareWiegandBluetooth(dailyWorkOrder);

                    // speed limit
                    maxMetersPerSecond = dailyWorkOrder.getSpeedLimit() / 3.6f;

                    // Transfer shows the limit in the transfer toolbar; the other types use the
                    // shared label.
                    if (serviceType == ServiceType.TRANSFER) {
                        lblSpeedLimitTransfer.setText(String.valueOf(dailyWorkOrder.getSpeedLimit()));
                    } else {
                        tvSpeedLimit.setText(String.valueOf(dailyWorkOrder.getSpeedLimit()));
                    }

                    // Reads the result once per order snapshot, keyed by the order id, to seed
                    // dailyWorkOrderResult, the start-area hint and the card counter before any
                    // fragment has reported a result.
                    DBContext.getInstance()
                            .getDailyWorkOrderResultDAO()
                            .addListenerForSingleValueEvent(dailyWorkOrder.getId(), new
                                    ValueEventAdapter() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {
                                                dailyWorkOrderResult = dataSnapshot.getValue(DailyWorkOrderResult.class);

                                                // visibilities of buttons updated
                                                if (dailyWorkOrderResult.getStatus() == ResultStatus
                                                        .WAITING_FOR_START_LOCATION_VALIDATION) {
                                                    if (dailyWorkOrder.getServiceType() != ServiceType.TRANSFER) {
                                                        llStartArea.setVisibility(View.VISIBLE);
                                                    } else {
                                                        llStartArea.setVisibility(View.GONE);
                                                    }
                                                } else {
                                                    llStartArea.setVisibility(View.GONE);
                                                }

                                                // cardcount
                                                if (dailyWorkOrderResult.getCardList() != null &&
                                                        dailyWorkOrderResult.getCardList().size() > 0) {


                                                    tvCardCount.setText(dailyWorkOrderResult.getCardList().size() + "/" + serviceCapacity);

                                                    Log.e("SERVİCE", "" + serviceCapacity);

                                                    if (dailyWorkOrderResult.getCardList().size() >= serviceCapacity) {
                                                        tvCardCount.setTextColor(Color.parseColor("#FFFFFF"));
                                                        tvCardCount.setBackground(ContextCompat.getDrawable(ServiceActivity.this, R.drawable.text_view_circular_bg));
                                                    } else {
                                                        tvCardCount.setTextColor(Color.parseColor("#0cce6b"));
                                                        tvCardCount.setBackground(ContextCompat.getDrawable(ServiceActivity.this, R.drawable.text_view_circular_white_bg));
                                                    }

                                                } else {
                                                    // no cards yet: 0/capacity
                                                    tvCardCount.setText("0/" + serviceCapacity);
                                                }

                                            } else {
                                                // no result yet: 0/capacity
                                                tvCardCount.setText("0/" + serviceCapacity);
                                            }


                                        }
                                    });

                } else {

                    // The node no longer exists and dailyWorkOrder still holds the previous
                    // snapshot, so a running RING order turns Bluetooth off before leaving. On the
                    // very first snapshot the field is null and the check skips.
                    if (dailyWorkOrder != null && dailyWorkOrder.getServiceType() == ServiceType.RING) {
                        disableBLEAdapter(ServiceActivity.this);
                    }

                    // go to HomeActivity
                    Intent intent = new Intent(ServiceActivity.this, HomeActivity.class);
                    userId = sPref().getLong("extra_user_id");
                    startActivity(intent);
                    ServiceActivity.this.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out); // fade transition
                    //finish current activity
                    finish();
                }


            }
        };


        // ChildEventListener to Notifications for realtime notifications
        notificationsEventListener = new ChildEventAdapter() {
            // Child events on the user's notifications node. Firebase child listeners deliver
            // every child already present when they attach and each new one afterwards, so stored
            // notifications appear again each time onStart attaches this listener; only those
            // whose isPopup is false open a dialog.
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // get notification data
                Notification notification = dataSnapshot.getValue(Notification.class);
                // if not popup notification show Dialog to enduser
                if (!notification.isPopup()) {
                    // new dialog for show
                    NewNotificationDialogFragment notificationDialogFragment =
                            NewNotificationDialogFragment.newInstance(notification);
                    // show as dialog
                    notificationDialogFragment.show(getSupportFragmentManager(), NewNotificationDialogFragment.TAG);
                }

            }
        };

        // LocationService's locations: the last one is what the service fragments check the areas against
        locationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only broadcasts that carry a location overwrite lastLocation, so it keeps the
                // last good reading and stays null until the first one.
                Location location = intent.getParcelableExtra(LocationService.EXTRA_LOCATION);
                if (location != null) {
                    lastLocation = location;
                }
            }
        };

        // a passenger won't use the service today (push message): tell the driver and mark the stop
        serviceNoUseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The message dialog opens even when no stop matches or no ServiceNoUseListener
                // has registered.
                showServiceNoUseDialogFragment(intent.getStringExtra(BaseFirebaseMessagingService.EXTRA_MESSAGE));
                // Yields -1 when the push carries no owner id.
                long ownerId = intent.getLongExtra(BaseFirebaseMessagingService.EXTRA_OWNER_ID, -1);
                // Every stop whose pin owner equals the id is reported as NOT_OK with its index,
                // so two stops of the same owner both change. Nothing is reported until a listener
                // has registered and a result with stop statuses is cached; the cached result
                // itself is not modified here.
                if (serviceNoUseListener != null && dailyWorkOrderResult != null && dailyWorkOrderResult.getStopStatuses() != null) {
                    for (int i = 0; i < dailyWorkOrderResult.getStopStatuses().size(); i++) {
                        PinLocation pinLocation = dailyWorkOrderResult.getStopStatuses().get(i).getPinLocation();
                        if (pinLocation != null && pinLocation.getOwnerId() == ownerId) {
                            serviceNoUseListener.onServiceNoUseListener(i, StopStatus.NOT_OK);
                        }
                    }
                }
            }
        };


    }




    // Null until onMapReady; both route drawers check it before drawing.
    private MapboxMap mapboxMap;
    // Card holder that both card-read paths fill before appending it to a result's card list.
    CardList cardModel = new CardList();
    // Collects reader keystrokes across onKeyUp calls; it is emptied only once 18 characters have
    // gathered.
    private final StringBuilder stringBuilder = new StringBuilder();
    // Markers currently on the map; each redraw clears the map and this list together so the
    // camera bounds cover only the latest set.
    private final List<Marker> markers = new ArrayList<>();
    // Latest location from LocationService broadcasts; null until the first arrives. Navigation
    // launches, the emergency dialog and stop confirmations read it.
    public Location lastLocation;

    // Draws the order as planned, coloured by a cached result when one exists: a start pin on the
    // first start area, one marker per stop, a finish pin on the last finish area, then a camera
    // fit. It assumes the result's status lists line up index for index with the order's stop
    // lists; a shorter status list throws IndexOutOfBoundsException at get(i). A stop whose status
    // matches none of the listed values gets no marker.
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

            // Passenger-stop orders keep their statuses as strings compared against the enum's
            // toString; plain stop orders compare enum values directly. Without a cached result
            // every stop gets the neutral flag or waypoint icon and no snippet.
            if (dailyWorkOrder.isStops) {
                if (dailyWorkOrder.getStopsPassenger() != null && dailyWorkOrder.getStopsPassenger().size() > 0) {
                    for (int i = 0; i < dailyWorkOrder.getStopsPassenger().size(); i++) {
                        LatLng latLng = new LatLng(dailyWorkOrder.getStopsPassenger().get(i).getLocation().getLatitude(), dailyWorkOrder.getStopsPassenger().get(i).getLocation().getLongitude());
                        if (dailyWorkOrderResult != null) {
                            if (dailyWorkOrderResult.getPassengerStopStatuses().get(i).getPassengerStopStatus().equals(StopStatus.NOT_OK.toString())) {
                                markers.add(mapboxMap.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .setTitle(dailyWorkOrder.getStopsPassenger().get(i).getDescription())
                                        .setSnippet(dailyWorkOrder.getStopsPassenger().get(i).getTitle())
                                        .icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.red_marker))));

                                polylineOptions.add(latLng);
                            } else if (dailyWorkOrderResult.getPassengerStopStatuses().get(i).getPassengerStopStatus().equals(StopStatus.NOT_CHECKED.toString())) {
                                markers.add(mapboxMap.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .setTitle(dailyWorkOrder.getStopsPassenger().get(i).getDescription())
                                        .setSnippet(dailyWorkOrder.getStopsPassenger().get(i).getTitle())
                                        .icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.flag_icon))));

                                polylineOptions.add(latLng);
                            } else if (dailyWorkOrderResult.getPassengerStopStatuses().get(i).getPassengerStopStatus().equals(StopStatus.OK.toString())) {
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
                        PinLocation pinLocation = dailyWorkOrder.getStops().get(i);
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
                // When several finish areas are listed, the last one is used.
                LatLng latLng = new LatLng(dailyWorkOrder.getFinishAreas().get(dailyWorkOrder.getFinishAreas().size() - 1).getLatitude(), dailyWorkOrder.getFinishAreas().get(dailyWorkOrder.getFinishAreas().size() - 1).getLongitude());
                markers.add(mapboxMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .setTitle("Bitiş")
                        .icon(IconFactory.getInstance(getApplicationContext()).fromResource(R.drawable.finish_pin))));

                polylineOptions.add(latLng);

            }
            // 15 is the padding passed to the bounds update around all markers.
            moveCameraToMarkers(15);
        }
    }

    // Fits the camera around every marker. The Mapbox bounds builder needs at least two points, so
    // with zero or one marker build() throws and the catch only prints the stack trace, leaving
    // the camera where it was.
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

    // Centres on one point at zoom 18; a null point is ignored. The map must already be ready.
    private void moveCamera(LatLng latLng) {
        if (latLng != null) {
            mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
        }
    }

    // Returns null before the first location broadcast; the stop dialog catches the resulting
    // NullPointerException and reports 0,0.
    public Location getLastLocation() {
        return lastLocation;
    }

    // Zooms to the latest location at level 17. Before any location broadcast it does nothing; if
    // the map is not ready yet the exception is caught and logged.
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
            // getUnicodeChar is 0 for keys with no character, and Enter or other control keys are
            // neither digits nor letters, so only card characters are kept.
            stringBuilder.append((char) event.getUnicodeChar());
        }
        Log.d(TAG, "onKeyUp: " + stringBuilder.toString());
        // A complete card read is 18 characters; the last one is dropped
        if (stringBuilder.toString().length() == 18) {
            String kart = stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);
            stringBuilder.setLength(0);

            // Reads the result once, keyed by the order id; the node must exist for getValue to
            // return a result. A result without a card list gets an empty one.
            DBContext.getInstance().getDailyWorkOrderResultDAO().addListenerForSingleValueEvent(dailyWorkOrder.getId(), new ValueEventAdapter() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    DailyWorkOrderResult dailyWorkOrderResult = snapshot.getValue(DailyWorkOrderResult.class);
                    if (dailyWorkOrderResult.getCardList() == null) {
                        dailyWorkOrderResult.setCardList(new ArrayList<>());
                    }
                    // This nested read only refreshes dailyWorkOrder and serviceCapacity for later
                    // reads: it completes asynchronously, so the capacity check just below uses
                    // the value serviceCapacity had before it.
                    DBContext.getInstance().getDailyWorkOrderDAO().addListenerForSingleValueEvent(dailyWorkOrder.getId(), new ValueEventAdapter() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (snapshot.exists()){
                                dailyWorkOrder = snapshot.getValue(DailyWorkOrder.class);
                                serviceCapacity = dailyWorkOrder.getCapacity() != null ? dailyWorkOrder.getCapacity() : serviceCapacity;
                                Log.e("SERVİCEDataChange", ""+serviceCapacity);
                            }
                        }
                    });
                    cardModel.setCard(kart);
                    // A card is added only if the list has no equal entry by CardList.equals and
                    // is below capacity. With capacity 48 and 48 cards a new read is dropped
                    // without a sound or counter change; a repeated card is dropped the same way.
                    if (!dailyWorkOrderResult.getCardList().contains(cardModel) && dailyWorkOrderResult.getCardList().size() < serviceCapacity) {
                        dailyWorkOrderResult.getCardList().add(cardModel);
                        String data = tvCardCount.getText().toString().split("/")[1];
                        // The counter is updated from the local list before the write finishes.
                        tvCardCount.setText(dailyWorkOrderResult.getCardList().size() + "/" + serviceCapacity);
                        if (dailyWorkOrderResult.getCardList().size() >= serviceCapacity) {
                            tvCardCount.setTextColor(Color.parseColor("#FFFFFF"));
                            tvCardCount.setBackground(ContextCompat.getDrawable(ServiceActivity.this, R.drawable.text_view_circular_bg));
                        } else {
                            tvCardCount.setTextColor(Color.parseColor("#0cce6b"));
                            tvCardCount.setBackground(ContextCompat.getDrawable(ServiceActivity.this, R.drawable.text_view_circular_white_bg));
                        }

                        // Writes the whole result back; the confirmation sound plays on completion
                        // whether or not the write reported an error, and the player releases
                        // itself when playback ends.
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
        // Returning false leaves the event unhandled, so normal key processing continues.
        return false;
    }




    ImageView ivStartService;


    TextView lblStartTransfer;

    public TextView lblStatusName;

    private ImageButton arrowBottom;

    // Gate for the start/finish tap handler. It starts false; setStartServiceButtonEnabled and
    // setFinishServiceButtonEnabled set it in both branches, while the disabled-state methods set
    // it only in their transfer branch.
    boolean isStartedClickEnabled = false;

    // Bundle keys shared with MultipleNavigationActivity and SingleNavigationActivity for the
    // extras this class puts into their intents.
    public static String SERVICE_TYPE = "servicetype";
    public static String DAILYWORKORDER = "dailyworkorder";
    public static String LAST_LOCATION = "lastlocation";
    public static String DESTINATION_LOCATION = "destinationlocation";
    public static String POINT_MODEL = "pointmodel";
    public static String DAILYWORKORDERPOSITION = "dailyworkorderposition";

    public static String DAILYWORKORDERID = "dailyworkorderid";
    // Destination of the current multi-stop leg, taken from points at dailyWorkOrderPosition.
    Point destinationPoint;
    // Stop coordinates for multi-stop navigation, rebuilt on each tap of that control; single-stop
    // launches from the marker popup pass it along too, empty if that control was never used.
    public ArrayList<Point> points = new ArrayList<>();
    // Index of the next leg to launch; the multi-stop tap resets it to 0 before the first launch.
    int dailyWorkOrderPosition = 1;

    // Order id stored in preferences and read in onStart; it keys the order listener's attach and
    // removal and is passed to the fragments, the start tap and the emergency dialog, while reads
    // of the result inside this class use dailyWorkOrder.getId().
    private long extraDailyWorkOrderId;


    // Set in prepareWiegandBluetooth and read in onActivityResult and onStop; scanCallBack is kept
    // so onStop can stop the same scan it started.
    BluetoothManager bluetoothManager;
    BluetoothAdapter bluetoothAdapter;
    CustomScanCallBack scanCallBack;
    // GATT connection to the card reader, assigned in CustomScanCallBack and closed and cleared in
    // onStop.
    BluetoothGatt bluetoothGatt;
    // Request code for the system enable-Bluetooth prompt, matched in onActivityResult.
    public static int REQUEST_ENABLE_BT = 1;
    // One dialog instance for the whole activity, so showConnectionDialog can tell whether it is
    // already showing.
    BluetoothConnectionDialog bluetoothConnectionDialog = BluetoothConnectionDialog.newInstance();
    FragmentManager fm;
    FragmentManager fragmentManager;

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        fragmentManager = getSupportFragmentManager();

        if (menuItem.getItemId() == R.id.nav_daily_change) {  /* Tutorial */
            TutorialDialogFragment.newInstance(dailyWorkOrder.isShowTutorial(), dailyWorkOrder.getStopChanges(), dailyWorkOrder.getNotifications(), false, true, false, "").show(fragmentManager, TAG);
            return true;

        } else if (menuItem.getItemId() == R.id.nav_service_notification) {  /* Tutorial */
            TutorialDialogFragment.newInstance(dailyWorkOrder.isShowTutorial(), dailyWorkOrder.getStopChanges(), dailyWorkOrder.getNotifications(), true, false, false, "").show(fragmentManager, TAG);
            return true;
        } else if (menuItem.getItemId() == R.id.nav_help_status) {  /* Driver to Control Center Message Screen - Yardım Dialog */
            Vibration.doClick();
            EmergencyStatusReportDialogFragment.newInstance(dailyWorkOrder, dailyWorkOrder.getUserId(), lastLocation != null ? lastLocation.getLatitude() : 0, lastLocation != null ? lastLocation.getLongitude() : 0, extraDailyWorkOrderId, 1, dailyWorkOrderResult).show(getSupportFragmentManager(), EmergencyStatusReportDialogFragment.TAG);

            return true;
        } else if (menuItem.getItemId() == R.id.nav_camera) { /* Camera */
            setTextColorForMenuItem(menuItem, R.color.sideBarMenuItemTintColor);
            Vibration.doClick();
            return true;
        } else if (menuItem.getItemId() == R.id.nav_heat_sensor) {
            setTextColorForMenuItem(menuItem, R.color.sideBarMenuItemTintColor);
            Vibration.doClick();
            return true;
        } else if (menuItem.getItemId() == R.id.nav_seat_sensor) {
            setTextColorForMenuItem(menuItem, R.color.sideBarMenuItemTintColor);
            Vibration.doClick();
            return true;
        } else if (menuItem.getItemId() == R.id.nav_exit) { /* Back to Home Screen */

            // Exit turns Bluetooth off for RING orders before returning home, like the other paths
            // that leave for HomeActivity.
            if (dailyWorkOrder != null) {
                if (dailyWorkOrder.getServiceType() == ServiceType.RING) {
                    disableBLEAdapter(this);
                }
            }


            startActivity(new Intent(ServiceActivity.this, HomeActivity.class));
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

            finish();
            return true;
        }
        return false;
    }

    // Wraps the whole title, from its first to its last character, in a foreground colour span
    // resolved from the resource.
    private void setTextColorForMenuItem(MenuItem menuItem, int color) {
        SpannableString spanString = new SpannableString(menuItem.getTitle().toString());
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, color)), 0, spanString.length(), 0);
        menuItem.setTitle(spanString);
    }

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    // Turns each byte into two uppercase hex digits, high nibble first. Masking with 0xFF stops
    // sign extension, so byte -1 becomes 255 and prints as FF, and {0x0A, -1} gives 0AFF. An empty
    // array gives an empty string. Card ids from the BLE reader are formatted this way.
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];

        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_ENABLE_BT) {

            if ((resultCode == RESULT_OK)) {
                // Make sure the request was successful

                scanCallBack = new CustomScanCallBack(bluetoothAdapter, bluetoothManager, this, dailyWorkOrder, getSupportFragmentManager(), extraDailyWorkOrderId, findViewById(R.id.tv_card_count));
                bluetoothAdapter.getBluetoothLeScanner().startScan(scanCallBack);
            }

        } else if (requestCode == 53) {
            if (dailyWorkOrderPosition < points.size()) {
                destinationPoint = points.get(dailyWorkOrderPosition);
                Intent navigationIntent = new Intent(getApplicationContext(), MultipleNavigationActivity.class);

                Bundle bundle = new Bundle();
                // Each leg gets the full point list, its destination and its index, along with the
                // order, service type, last location and order id.
                bundle.putSerializable(POINT_MODEL, points);
                bundle.putParcelable(DAILYWORKORDER, dailyWorkOrder);
                bundle.putSerializable(SERVICE_TYPE, serviceType);
                bundle.putParcelable(LAST_LOCATION, lastLocation);
                bundle.putLong(DAILYWORKORDERID, dailyWorkOrder.getId());
                bundle.putSerializable(DESTINATION_LOCATION, destinationPoint);
                bundle.putInt(DAILYWORKORDERPOSITION, dailyWorkOrderPosition);

                navigationIntent.putExtras(bundle);
                startActivityForResult(navigationIntent, 53);
                // Advanced after the launch so the next return picks the following point.
                dailyWorkOrderPosition++;
            }
        }
    }

    // Chooses how the service fragment arrives. With any positive bluetoothValidation the fragment
    // is added only after the card reader connects, in CustomScanCallBack; if the adapter is off
    // the user is asked to turn it on and the scan starts from onActivityResult. Without
    // validation the fragment matching getInAction is added at once. With validation on and no
    // Bluetooth adapter at all, nothing happens.
    public void prepareWiegandBluetooth(DailyWorkOrder dailyWorkOrder) {

        bluetoothManager = (BluetoothManager) getSystemService(android.content.Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        if (dailyWorkOrder.getBluetoothValidation() > 0) {

            // Without a Bluetooth adapter there is nothing to scan with or retry on
            if (bluetoothAdapter != null) {
                if (bluetoothAdapter.isEnabled()) {
                    scanCallBack = new CustomScanCallBack(bluetoothAdapter, bluetoothManager, this, dailyWorkOrder, getSupportFragmentManager(), extraDailyWorkOrderId, findViewById(R.id.tv_card_count));
                    bluetoothAdapter.getBluetoothLeScanner().startScan(scanCallBack);
                } else {

                    // For RING orders enableBLEAdapter is called as well, before the system prompt
                    // is shown.
                    if (this.dailyWorkOrder != null) {
                        if (this.dailyWorkOrder.getServiceType() == ServiceType.RING) {

                            enableBLEAdapter(this);
                        }
                    }


                    // the scan starts in onActivityResult once the adapter is on
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
                }
            }

        } else {

            ServiceFragment fragment = null;

            // Adds a fragment only while the container is empty, so repeated order snapshots do
            // not stack fragments.
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
                switch (dailyWorkOrder.getGetInAction()) {

                    // Each fragment gets this activity for its button-state and result callbacks
                    // before it is added.
                    case ONE_BY_ONE:
                        SchoolServiceOneByOneGetInFragment schoolServiceOneByOneGetInFragment = SchoolServiceOneByOneGetInFragment.newInstance(extraDailyWorkOrderId);
                        schoolServiceOneByOneGetInFragment.setStartServiceButtonEnabledListener(this);
                        schoolServiceOneByOneGetInFragment.setStartServiceButtonDisableListener(this);
                        schoolServiceOneByOneGetInFragment.setFinishServiceButtonEnabledListener(this);
                        schoolServiceOneByOneGetInFragment.setFinishServiceButtonDisableListener(this);
                        schoolServiceOneByOneGetInFragment.setSendDailyWorkOrderResultListener(this);

                        fragment = schoolServiceOneByOneGetInFragment;
                        break;

                    case MULTIPLE:
                        SchoolServiceMultipleGetInFragment schoolServiceMultipleGetInFragment = SchoolServiceMultipleGetInFragment.newInstance(extraDailyWorkOrderId);
                        schoolServiceMultipleGetInFragment.setStartServiceButtonEnabledListener(this);
                        schoolServiceMultipleGetInFragment.setStartServiceButtonDisableListener(this);
                        schoolServiceMultipleGetInFragment.setFinishServiceButtonEnabledListener(this);
                        schoolServiceMultipleGetInFragment.setFinishServiceButtonDisableListener(this);
                        schoolServiceMultipleGetInFragment.setSendDailyWorkOrderResultListener(this);

                        fragment = schoolServiceMultipleGetInFragment;
                        break;

                    case TRANSFER:
                        // The TRANSFER get-in action also sets the passenger count label from the
                        // order's stop list, which must not be null.
                        lblStatusName.setText("Yolcular" + " " + "(" + this.dailyWorkOrder.getStops().size() + ")");

                        TransferServiceFragment transferServiceFragment = TransferServiceFragment.newInstance(extraDailyWorkOrderId);
                        transferServiceFragment.setStartServiceButtonEnabledListener(this);
                        transferServiceFragment.setStartServiceButtonDisabledListener(this);
                        transferServiceFragment.setStartServiceTransferButtonDisabledListener(this);
                        transferServiceFragment.setStartServiceTransferButtonEnabledListener(this);
                        transferServiceFragment.setFinishServiceButtonEnabledListener(this);
                        transferServiceFragment.setFinishServiceButtonDisabledListener(this);
                        transferServiceFragment.setSendDailyWorkOrderResultListener(this);

                        fragment = transferServiceFragment;
                        break;

                    case IGNORE:

                        RingServiceFragment ringServiceFragment = RingServiceFragment.newInstance(extraDailyWorkOrderId);
                        ringServiceFragment.setStartServiceButtonEnabledListener(this);
                        ringServiceFragment.setStartServiceButtonDisabledListener(this);
                        ringServiceFragment.setFinishServiceButtonEnabledListener(this);
                        ringServiceFragment.setFinishServiceButtonDisabledListener(this);
                        ringServiceFragment.setSendDailyWorkOrderResultListener(this);

                        fragment = ringServiceFragment;
                        break;

                    default:
                        break;
                }

                // commit throws IllegalStateException once the activity's state has been saved.
                try {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.fragment_container, fragment, fragment.getClass().getName())
                            .commit();
                } catch (IllegalStateException e) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .commitAllowingStateLoss();
                }
            }
        }

    }

    // Shows the non-cancelable reconnect dialog unless it is already attached to a fragment
    // manager; the shared instance reports to onBluetoothConnectionListener. Failures while
    // showing are printed and otherwise ignored.
    public void showConnectionDialog() {

        try {
            fm = getSupportFragmentManager();
            bluetoothConnectionDialog.setCancelable(false);
            if (bluetoothConnectionDialog.getFragmentManager() == null) {
                bluetoothConnectionDialog.setBluetoothConnectionListener(this);
                bluetoothConnectionDialog.show(fm, "BluetoothConnectionDialog");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(ServiceActivity.this, HomeActivity.class));
        finish();
    }

    // Greys out the start control. For transfers it restyles rlStartServiceTransfer, restores the
    // passenger count label, shows the sheet arrow and sets the tap gate; for other types it
    // restyles llStartService and leaves the gate as it is.
    public void setStartServiceButtonDisabled() {

        if (dailyWorkOrder.getServiceType() == ServiceType.TRANSFER) {

            isStartedClickEnabled = true;
            rlStartServiceTransfer.setBackground(getResources().getDrawable(R.drawable.bg_start_servis));
            lblStartTransfer.setTextColor(Color.parseColor("#aa000000"));
            ivStartService.setImageResource(R.drawable.play_button);
            lblStartTransfer.setTextColor(Color.parseColor("#aa000000"));
            ivStartService.setColorFilter(Color.parseColor("#07713b"));
            lblStartTransfer.setText("TRANSFERİ BAŞLAT");
            lblStatusName.setText("Yolcular" + " " + "(" + dailyWorkOrder.getStops().size() + ")");
            arrowBottom.setVisibility(View.VISIBLE);
        } else {
            llStartService.setBackground(getResources().getDrawable(R.drawable.bg_start_servis));
            lblStartService.setTextColor(Color.parseColor("#aa000000"));
            ivStartService.setImageResource(R.drawable.play_button);
            lblStartService.setText("Servisi Başlat");
        }
    }

    // Transfer-only: the same grey styling as the transfer branch of
    // setStartServiceButtonDisabled; other service types are left untouched.
    public void setStartServiceTransferButtonDisabled() {

        if (dailyWorkOrder.getServiceType() == ServiceType.TRANSFER) {

            isStartedClickEnabled = true;
            rlStartServiceTransfer.setBackground(getResources().getDrawable(R.drawable.bg_start_servis));
            lblStartTransfer.setTextColor(Color.parseColor("#aa000000"));
            ivStartService.setImageResource(R.drawable.play_button);
            lblStartTransfer.setTextColor(Color.parseColor("#aa000000"));
            ivStartService.setColorFilter(Color.parseColor("#07713b"));
            lblStartTransfer.setText("TRANSFERİ BAŞLAT");
            lblStatusName.setText("Yolcular" + " " + "(" + dailyWorkOrder.getStops().size() + ")");
            arrowBottom.setVisibility(View.VISIBLE);
        }
    }

    // Transfer-only enabled styling with the enabled background and white label text; other
    // service types are left untouched.
    public void setStartServiceTransferButtonEnabled() {

        if (dailyWorkOrder.getServiceType() == ServiceType.TRANSFER) {

            isStartedClickEnabled = true;
            rlStartServiceTransfer.setBackground(getResources().getDrawable(R.drawable.bg_start_service_enabled));
            ivStartService.setColorFilter(getResources().getColor(android.R.color.white));
            ivStartService.setImageResource(R.drawable.play_button);
            lblStartTransfer.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));
            ivStartService.setColorFilter(Color.parseColor("#07713b"));
            lblStartTransfer.setText("TRANSFERİ BAŞLAT");
            lblStatusName.setText("Yolcular" + " " + "(" + dailyWorkOrder.getStops().size() + ")");
            arrowBottom.setVisibility(View.VISIBLE);
        }
    }


    // Enables the start control for either layout and opens the tap gate. In both branches the
    // later setColorFilter call replaces the white filter set earlier.
    public void setStartServiceButtonEnabled() {

        if (dailyWorkOrder.getServiceType() == ServiceType.TRANSFER) {

            isStartedClickEnabled = true;
            rlStartServiceTransfer.setBackground(getResources().getDrawable(R.drawable.bg_start_service_enabled));
            ivStartService.setColorFilter(getResources().getColor(android.R.color.white));
            ivStartService.setImageResource(R.drawable.play_button);
            lblStartTransfer.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));
            ivStartService.setColorFilter(Color.parseColor("#07713b"));
            lblStartTransfer.setText("TRANSFERİ BAŞLAT");
            lblStatusName.setText("Yolcular" + " " + "(" + dailyWorkOrder.getStops().size() + ")");
            arrowBottom.setVisibility(View.VISIBLE);
        } else {
            isStartedClickEnabled = true;
            llStartService.setBackground(getResources().getDrawable(R.drawable.bg_start_service_enabled));
            ivStartService.setColorFilter(getResources().getColor(android.R.color.white));
            ivStartService.setImageResource(R.drawable.play_button);
            lblStartService.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));
            ivStartService.setColorFilter(Color.parseColor("#07713b"));
            lblStartService.setText("Servisi Başlat");
        }
    }


    // For transfers the transfer control shows the finish label in grey; then, for every service
    // type, the standard control is restyled to a grey finish state with the stop icon, including
    // the hidden one of a transfer.
    public void setFinishServiceButtonDisabled() {


        if (dailyWorkOrder.getServiceType() == ServiceType.TRANSFER) {

            isStartedClickEnabled = true;
            rlStartServiceTransfer.setBackground(getResources().getDrawable(R.drawable.bg_start_servis));
            lblStartTransfer.setTextColor(Color.parseColor("#aa000000"));
            ivStartService.setImageResource(R.drawable.play_button);
            lblStartTransfer.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.black));
            ivStartService.setColorFilter(Color.parseColor("#07713b"));
            lblStartTransfer.setText("YOLCULUĞU BİTİR");
            lblStatusName.setText("Yolcular" + " " + "(" + dailyWorkOrder.getStops().size() + ")");
            arrowBottom.setVisibility(View.VISIBLE);
        }

        llStartService.setBackground(getResources().getDrawable(R.drawable.bg_start_servis));
        lblStartService.setTextColor(Color.parseColor("#aa000000"));
        ivStartService.setImageResource(R.drawable.stop_service);
        lblStartService.setText("Servisi Bitir");
    }


    TextView lblStatusTitle;

    TextView lblStatusDescription;

    private RelativeLayout rlMultipleNavigation;


    ImageView ivStatusInfo;

    // Single slots filled by the setters below; a later registration replaces the earlier one.
    // startServiceClickListener receives start/finish taps, personnelStopPassengerAction the
    // stop-dialog outcome and serviceNoUseListener the no-use reports.
    StartServiceClickListener startServiceClickListener;
    PersonnelStopPassengerAction personnelStopPassengerAction;
    ServiceNoUseListener serviceNoUseListener;



    // Enables the finish control: transfers keep the play icon with the finish-ride label, other
    // types switch to the stop icon with white label text. Both branches open the tap gate.
    public void setFinishServiceButtonEnabled() {
        if (dailyWorkOrder.getServiceType() == ServiceType.TRANSFER){
            isStartedClickEnabled = true;
            rlStartServiceTransfer.setBackground(getResources().getDrawable(R.drawable.bg_start_service_enabled));
            ivStartService.setColorFilter(getResources().getColor(android.R.color.white));
            ivStartService.setImageResource(R.drawable.play_button);
            lblStartTransfer.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));
            ivStartService.setColorFilter(Color.parseColor("#07713b"));
            lblStartTransfer.setText("YOLCULUĞU BİTİR");

            lblStatusName.setText("Yolcular (" + dailyWorkOrder.getStops().size() + ")");
            arrowBottom.setVisibility(View.VISIBLE);

        }else{
            isStartedClickEnabled = true;
            llStartService.setBackgroundResource(R.drawable.bg_start_servis);
            llStartService.setBackground(getResources().getDrawable(R.drawable.bg_start_service_enabled));
            ivStartService.setColorFilter(getResources().getColor(android.R.color.white));
            lblStartService.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));
            ivStartService.setImageResource(R.drawable.stop_service);
            lblStartService.setText("Servisi Bitir");
        }
    }

    @Override
    public void onStartServiceButtonEnableListener() {
        setStartServiceButtonEnabled();
    }

    @Override
    public void onStartServiceButtonDisableListener() {
        setStartServiceButtonDisabled();
    }

    @Override
    public void onFinishServiceButtonDisableListener() {
        setFinishServiceButtonDisabled();
    }

    @Override
    public void onFinishServiceEnabledListener() {
        setFinishServiceButtonEnabled();
    }

    @Override
    public void onOneByOneStartServiceButtonEnableListener() {
        setStartServiceButtonEnabled();
    }

    @Override
    public void onTransferStartserviceTransferButtonEnabledListener() {
        setStartServiceTransferButtonEnabled();
    }

    @Override
    public void onTransferStartserviceTransferButtonDisabledListener() {
        setStartServiceTransferButtonDisabled();
    }

    @Override
    public void onOneByOneStartServiceButtonDisableListener() {
        setStartServiceButtonDisabled();
    }

    @Override
    public void onOneByOneFinishServiceButtonDisableListener() {
        setFinishServiceButtonDisabled();
    }

    @Override
    public void onOneByOneFinishServiceEnabledListener() {
        setFinishServiceButtonEnabled();
    }

    @Override
    public void onRingStartserviceButtonEnabledListener() {
        setStartServiceButtonEnabled();
    }

    @Override
    public void onRingStartserviceButtonDisabledListener() {
        setStartServiceButtonDisabled();
    }

    @Override
    public void onRingFinishserviceButtonEnabledListener() {
        setFinishServiceButtonEnabled();
    }

    @Override
    public void onRingFinishserviceButtonDisabledListener() {
        setFinishServiceButtonDisabled();
    }

    public void setStartServiceClickListener(StartServiceClickListener startServiceClickListener) {
        this.startServiceClickListener = startServiceClickListener;
    }

    public void setPersonnelStopPassengerAction(PersonnelStopPassengerAction personnelStopPassengerAction) {
        this.personnelStopPassengerAction = personnelStopPassengerAction;
    }

    public void setServiceNoUseListener(ServiceNoUseListener serviceNoUseListener) {
        this.serviceNoUseListener = serviceNoUseListener;
    }

    @Override
    public void onTransferStartserviceButtonEnabledListener() {
        setStartServiceButtonEnabled();
    }

    @Override
    public void onTransferStartserviceButtonDisabledListener() {
        setStartServiceButtonDisabled();
    }

    @Override
    public void onTransferFinishserviceButtonEnabledListener() {
        setFinishServiceButtonEnabled();
    }

    @Override
    public void onTransferFinishserviceButtonDisabledListener() {
        setFinishServiceButtonDisabled();
    }



    @Override
    public void onSendDailyWorkOrderResult(DailyWorkOrderResult dailyWorkOrderResult) {
        if (dailyWorkOrderResult != null) {
            this.dailyWorkOrderResult = dailyWorkOrderResult;
            drawRoutePreviewResult(dailyWorkOrderResult);

            statusControl(dailyWorkOrderResult);
        }
        if (dailyWorkOrderResult == null) {
            return;
        }
        if (dailyWorkOrderResult.getStatus() == ResultStatus.STARTED_WITH_MULTIPLE_GET_IN){
            rlMultipleNavigation.setVisibility(View.GONE);
        }else if (dailyWorkOrderResult.getStatus() == ResultStatus.STARTED_WITH_ONE_BY_ONE_GET_IN){
            rlMultipleNavigation.setVisibility(View.GONE);
        }

        if (dailyWorkOrderResult.getStopStatuses() != null) {
            if (dailyWorkOrderResult.getStopStatuses().size() == 1)
                if (dailyWorkOrderResult.getStopStatuses().get(0).getStopStatus() == StopStatus.NOT_CHECKED) {
                    lblAddressTitleTransfer.setText("ALINIŞ ADRESİ");
                    lblTransferAddress.setText(dailyWorkOrder.getStops().get(0).getLocation().getPickupAddress());
                } else if (dailyWorkOrderResult.getStopStatuses().get(0).getStopStatus() == StopStatus.GET_IN ||
                        dailyWorkOrderResult.getStopStatuses().get(0).getStopStatus() == StopStatus.GET_OFF) {
                    lblAddressTitleTransfer.setText("BIRAKILIŞ ADRESİ");
                    lblTransferAddress.setText(dailyWorkOrder.getStops().get(0).getLocation().getDropOffAddress());
                }


        }
        // Refreshes capacity from the cached order; a null capacity keeps the current value.
        serviceCapacity = dailyWorkOrder.getCapacity() != null ? dailyWorkOrder.getCapacity() : serviceCapacity;


    }



    // Sets the bottom-sheet title, description, name and icon for the result's status, and for
    // FINISHED leaves the screen. A status without a branch keeps the texts from the previous
    // call. Does nothing until both the result and the order are present.
    public void statusControl(DailyWorkOrderResult dailyWorkOrderResult) {
        if (dailyWorkOrderResult != null && dailyWorkOrder != null) {

            if (dailyWorkOrderResult.getStatus() == ResultStatus.WAITING_FOR_START_TIME_VALIDATION) {
                lblStatusTitle.setText("Başlatma saatleri içinde değilsiniz.");
                // The start tolerance in minutes is formatted into the remaining-time string
                // resource; the finish branches below do the same with the finish tolerance, using
                // a transfer-specific resource for transfers.
                lblStatusDescription.setText(getString(R.string.remaining_time, dailyWorkOrder.getStartTimeToleranceInMinute()));
            } else if (dailyWorkOrderResult.getStatus() == ResultStatus.WAITING_FOR_FINISH_TIME_VALIDATION) {
                if (dailyWorkOrder.getServiceType() == ServiceType.TRANSFER) {
                    lblStatusTitle.setText("Bitirme saatleri içinde değilsiniz.");
                    lblStatusDescription.setText(getString(R.string.remaining_finish_time_transfer, dailyWorkOrder.getFinishTimeToleranceInMinute()));
                } else {
                    lblStatusTitle.setText("Bitirme saatleri içinde değilsiniz.");
                    lblStatusDescription.setText(getString(R.string.remaining_finish_time, dailyWorkOrder.getFinishTimeToleranceInMinute()));
                }
            } else if (dailyWorkOrderResult.getStatus() == ResultStatus.WAITING_FOR_START_ATTENDANCE_RECORD_VALIDATION) {
                // Taking attendance also hides the start-area hint.
                lblStatusTitle.setText("Yoklama Alın.");
                lblStatusDescription.setText("Servise başlamak için yoklama alın. Servisteki yolcuları sağa, eksik yolcuları sola doğru çekin.");
                lblStatusName.setText("Yoklama Alın");
                Picasso.get().load(R.drawable.attendance_record).into(ivStatusInfo);
                llStartArea.setVisibility(View.GONE);
            } else if (dailyWorkOrderResult.getStatus() == ResultStatus.WAITING_FOR_FINISH_LOCATION_VALIDATION) {

                lblStatusTitle.setText("Bitirme alanına gidin.");
                lblStatusDescription.setText("Servisi bitirebilmek için bitirme alanında olmanız gerekir.");

                // The address heading switches to drop-off for every service type; the address
                // text and the status name are filled only for transfers with at least one stop.
                lblAddressTitleTransfer.setText("BIRAKILIŞ ADRESİ");
                if (dailyWorkOrder.getServiceType() == ServiceType.TRANSFER) {
                    if (dailyWorkOrder.getStops() != null && dailyWorkOrder.getStops().size() != 0) {
                        lblStatusName.setText(dailyWorkOrder.getStops().get(0).getDescription());
                        lblTransferAddress.setText(dailyWorkOrder.getStops().get(0).getLocation().getDropOffAddress());
                    }
                }

            } else if (dailyWorkOrderResult.getStatus() == ResultStatus.WAITING_FOR_START_LOCATION_VALIDATION) {
                // Non-transfer orders show the start-area hint here; transfers hide it and get
                // transfer wording.
                if (dailyWorkOrder.getServiceType() != ServiceType.TRANSFER) {
                    llStartArea.setVisibility(View.VISIBLE);
                    lblStatusTitle.setText("Başlatma alanına gidin.");
                    lblStatusDescription.setText("Servisi başlatabilmek için başlatma alanında olmanız gerekir.");
                    lblStatusName.setText("Yolcu Listesi");
                }else{
                    llStartArea.setVisibility(View.GONE);
                    lblStatusTitle.setText("Başlatma alanına gidin.");
                    lblStatusDescription.setText("Transferi başlatabilmek için başlatma alanında olmanız gerekir.");

                    lblStatusName.setText("Yolcu Listesi");
                }
            } else if (dailyWorkOrderResult.getStatus() == ResultStatus.WAITING_FOR_START_TIME_VALIDATION) {
                if (dailyWorkOrder.getServiceType() == ServiceType.TRANSFER){
                    lblStatusTitle.setText("Başlatma saatinde değilsiniz");
                    lblStatusDescription.setText("Transferi başlatabilmek için başlatma saatinde olmanız gerekir.");

                    lblStatusName.setText("Yolcu Listesi");
                }else{
                    lblStatusTitle.setText("Başlatma saatinde değilsiniz");
                    lblStatusDescription.setText("Servisi başlatabilmek için başlatma saatinde olmanız gerekir.");

                    lblStatusName.setText("Yolcu Listesi");
                }

            } else if (dailyWorkOrderResult.getStatus() == ResultStatus.READY_FOR_STARTED_WITH_ONE_BY_ONE) {
                // Ready statuses show the completed texts and icon; only the one-by-one variant
                // also resets the status name and hides the start-area hint.
                lblStatusTitle.setText("Validasyonlar tamamlandı.");
                lblStatusDescription.setText("Validasyonları tamamladınız, servisi başlatabilirsiniz.");

                Picasso.get().load(R.drawable.ok_finger).into(ivStatusInfo);
                lblStatusName.setText("Yolcu Listesi");
                llStartArea.setVisibility(View.GONE);
            } else if (dailyWorkOrderResult.getStatus() == ResultStatus.READY_FOR_STARTED_WITH_MULTIPLE) {
                lblStatusTitle.setText("Yoklama tamamlandı!");
                lblStatusDescription.setText("Yoklamayı tamamladınız, servisi başlatabilirsiniz.");
                Picasso.get().load(R.drawable.ok_finger).into(ivStatusInfo);
            } else if (dailyWorkOrderResult.getStatus() == ResultStatus.READY_FOR_STARTED) {
                lblStatusTitle.setText("Validasyonlar tamamlandı.");
                lblStatusDescription.setText("Validasyonları tamamladınız, servisi başlatabilirsiniz.");
                Picasso.get().load(R.drawable.ok_finger).into(ivStatusInfo);

            } else if (dailyWorkOrderResult.getStatus() == ResultStatus.READY_FOR_MULTIPLE_GET_OFF_FINISH) {
                lblStatusTitle.setText("Validasyonlar tamamlandı.");
                lblStatusDescription.setText("Validasyonları tamamladınız, servisi başlatabilirsiniz.");
                Picasso.get().load(R.drawable.ok_finger).into(ivStatusInfo);
            } else if (dailyWorkOrderResult.getStatus() == ResultStatus.STARTED_WITH_ONE_BY_ONE_GET_IN) {
                lblStatusTitle.setText("Binişleri onaylayın.");
                lblStatusName.setText("Binişleri onaylayın");
                lblStatusDescription.setText("Servis süresince yolcular bindiği anda sağa doğru çekerek binişlerini onaylayın.");
                Picasso.get().load(R.drawable.ic_left_right_finger).into(ivStatusInfo);
            } else if (dailyWorkOrderResult.getStatus() == ResultStatus.STARTED_WITH_MULTIPLE_GET_IN) {
                lblStatusTitle.setText("İnişleri onaylayın.");
                lblStatusName.setText("İnişleri onaylayın");
                lblStatusDescription.setText("Servis süresince yolcular indiği anda sağa doğru çekerek inişlerini onaylayın.");
                Picasso.get().load(R.drawable.ic_left_right_finger).into(ivStatusInfo);
            } else if (dailyWorkOrderResult.getStatus() == ResultStatus.FINISHED) {
                // FINISHED turns Bluetooth off for RING orders and replaces this screen with
                // HomeActivity.
                if (dailyWorkOrder != null &&  dailyWorkOrder.getServiceType() == ServiceType.RING){
                    disableBLEAdapter(ServiceActivity.this);
                }

                Intent intent = new Intent(ServiceActivity.this, HomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                finish();
            }else if (dailyWorkOrderResult.getStatus() == ResultStatus.READY_FOR_STARTED_WITH_TRANSFER){
               llStartArea.setVisibility(View.GONE);
            }else if (dailyWorkOrderResult.getStatus() == ResultStatus.STARTED_WITH_TRANSFER_GET_IN){
                lblStatusTitle.setText("Biniş/İnişleri onaylayın.");
                lblStatusDescription.setText("Transfer süresince yolcular bindiği/indiği anda sağa doğru çekerek biniş/inişlerini onaylayın.");
                Picasso.get().load(R.drawable.ic_left_right_finger).into(ivStatusInfo);

            }
        }

    }



    // Shows the blurred loading dialog through the framework fragment manager; closeLoadingDialog
    // looks it up in the same manager under the same tag, so the two must stay paired.
    public void openLoadingDialog(){
        LoadingDialogFragment loadingDialogFragment = LoadingDialogFragment.newInstance(8, 4.0F, true, false);
        loadingDialogFragment.show(getFragmentManager(), "blur_loading_dialog");
    }

    // Dismisses the dialog if it is showing; when it was never opened the lookup returns null and
    // nothing happens.
    public void closeLoadingDialog(){
        LoadingDialogFragment dialog = (LoadingDialogFragment) getFragmentManager().findFragmentByTag("blur_loading_dialog");

        if (dialog != null) {
            dialog.dismiss();
        }
    }



    public BroadcastReceiver locationBroadcastReceiver;
    private MapView mapView;
    // Created only when location permission is not yet granted; onRequestPermissionsResult
    // forwards to it.
    private PermissionsManager permissionsManager;
    public BroadcastReceiver serviceNoUseReceiver;
    // First start area, recorded while the result waits for start location validation.
    LatLng startLatLng;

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
        // Location updates and no-use pushes arrive as local broadcasts, so the receivers are
        // active only between onStart and onStop.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationBroadcastReceiver, new IntentFilter(LocationService.BROADCAST_LOCATION_UPDATES));
        LocalBroadcastManager.getInstance(this).registerReceiver(serviceNoUseReceiver, new IntentFilter(BaseFirebaseMessagingService.BROADCAST_SERVICE_NO_USE));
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
        // Attaching the order listener triggers its first onDataChange, which builds the controls,
        // the reader or fragment setup and the card count.
        DBContext.getInstance().getDailyWorkOrderDAO().addValueEventListener(extraDailyWorkOrderId, dailyWorkOrderValueEventListener);
        DBContext.getInstance().getNotificationDAO().addChildEventListener(userId, notificationsEventListener);
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onStop() {
        // userId is read again from the same key; the order id kept from onStart is reused, so
        // removal matches the earlier attach.
        userId = sPref().getLong("extra_user_id");
        DBContext.getInstance().getNotificationDAO().removeChildEventListener(userId, notificationsEventListener);
        DBContext.getInstance().getDailyWorkOrderDAO().removeValueEventListener(extraDailyWorkOrderId, dailyWorkOrderValueEventListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceNoUseReceiver);
        // the card reader's scan and connection start again from onStart's work order listener
        if (bluetoothAdapter != null) {
            // cancelDiscovery stops classic discovery; the BLE scan is stopped separately through
            // the scanner with the same callback object that started it.
            bluetoothAdapter.cancelDiscovery();
            if (scanCallBack != null && bluetoothAdapter.getBluetoothLeScanner() != null) {
                bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallBack);
            }
        }
        // Closing releases the GATT client; the field is cleared so nothing uses the closed object
        // afterwards.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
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

    // Redraws markers from a result rather than from the order: coordinates, titles and snippets
    // come from the result's own status entries, so no index alignment with the order's lists is
    // needed. While the result waits for start location validation and the order is not a
    // transfer, start pins titled as the popup adapter expects are added and the hint shown; a
    // transfer also gets its finish pin at the last finish area. The camera is then fitted to the
    // markers.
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
                                    // With start areas listed, non-transfer orders record the
                                    // first one in startLatLng and show the hint; with none listed
                                    // the hint is hidden.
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
                                    // Boarded passengers are drawn at the drop-off point, as in
                                    // drawRoutePreview.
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


    // Passenger count chosen in the stop dialog's picker; reset to 0 each time the dialog opens
    // and sent with either answer.
    int addPassengerCount = 0;
    // Set when the stop dialog opens; cleared by Close and by a successful OK.
    boolean mStopDialogClick = false;

    // Shows a plain dialog with the pushed no-use message; Back and outside taps do not close it,
    // only its close label does.
    public void showServiceNoUseDialogFragment(String serviceNoUse) {
        final Dialog d = new Dialog(ServiceActivity.this);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setContentView(R.layout.fragment_service_no_use);
        d.setCancelable(false);
        TextView btnClose = d.findViewById(R.id.lbl_close);
        TextView lblServiceNoUseDesc = d.findViewById(R.id.lbl_service_no_use_desc);

        lblServiceNoUseDesc.setText(serviceNoUse);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibration.doClick();
                d.dismiss();
            }

        });

        d.show();


    }

    // Lets the driver confirm (OK) or reject (No) the passenger stop at index position of the
    // result's passenger stop statuses. Either answer changes the cached result in memory, sends a
    // request with only this stop to the REST service and, on status code 200 in the body, writes
    // the whole result to Firebase, tells personnelStopPassengerAction and closes. On any failure
    // a toast appears and the dialog stays open; the in-memory changes stay but are not written.
    public void showStopDialogFragment(int position) {

        mStopDialogClick = true;
        addPassengerCount = 0;
        final Dialog d = new Dialog(ServiceActivity.this);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setContentView(R.layout.fragment_personel_stop_info);
        d.setCancelable(false);
        Button btnClose = d.findViewById(R.id.btn_close);
        ImageButton btnPassengerCount = d.findViewById(R.id.ib_add_passenger_count);
        TextView lblStopName = d.findViewById(R.id.lbl_stop_name);
        TextView lblPassengerCount = d.findViewById(R.id.lbl_passenger_count);
        Button btnStopOk = d.findViewById(R.id.btn_stop_ok);
        Button btnStopNo = d.findViewById(R.id.btn_stop_no);
        // A one-element array so the anonymous click handler can swap in a newly built picker; a
        // plain local would have to be effectively final.
        MaterialNumberPicker[] numberPicker = {d.findViewById(R.id.number_picker)};
        // A stop without a description shows a dash.
        lblStopName.setText(dailyWorkOrderResult.getPassengerStopStatuses().get(position).getDescription() != null ? dailyWorkOrderResult.getPassengerStopStatuses().get(position).getDescription() : "-");
        btnStopOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is changed locally before the request, so a failed request leaves the
                // cached result already changed.
                dailyWorkOrderResult.getPassengerStopStatuses().get(position).setPassengerStopStatus(StopStatus.OK.toString());
                dailyWorkOrderResult.setStatus(ResultStatus.STARTED);

                if (dailyWorkOrderResult.getPassengerStopStatuses() != null && dailyWorkOrderResult.getPassengerStopStatuses().size() > 0) {


                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();

                    List<StopStatusesRequestModel> stopStatusesRequestModels = new ArrayList<>();
                    List<PassengerStopStatusesRequestModel> passengerStopStatusesModels = new ArrayList<>();

                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrder.getId());
                    dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrder.getWorkItemId());
                    dailyWorkOrderResultRequestModel.setShift(dailyWorkOrder.getShift());

                    // Built with the entity Location class, not android.location.Location.
                    com.valdaro.vitadrive.model.entity.Location locationTemp = new com.valdaro.vitadrive.model.entity.Location();
                    PassengerStopStatusesRequestModel passengerStopStatusesRequestModel = new PassengerStopStatusesRequestModel();


                    try {
                        // With no location yet getLastLocation returns null, the
                        // NullPointerException is caught and the stop is reported at 0,0. The cast
                        // to float keeps about seven significant digits.
                        locationTemp.setLatitude((float) getLastLocation().getLatitude());
                        locationTemp.setLongitude((float) getLastLocation().getLongitude());
                    } catch (Exception e) {
                        locationTemp.setLatitude(0);
                        locationTemp.setLongitude(0);
                        e.printStackTrace();
                    }

                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.STARTED);
                    passengerStopStatusesRequestModel.setPassengerStopStatus(StopStatus.OK);
                    passengerStopStatusesRequestModel.setTitle(dailyWorkOrderResult.getPassengerStopStatuses().get(position).getTitle());
                    passengerStopStatusesRequestModel.setDescription(dailyWorkOrderResult.getPassengerStopStatuses().get(position).getDescription());
                    passengerStopStatusesRequestModel.setLocation(locationTemp);

                    dailyWorkOrderResult.getPassengerStopStatuses().get(position).setLocation(locationTemp);

                    // Inner stop statuses are sent only when the order's passenger stop at the
                    // same index has stops of its own; they are copied from the result's entry at
                    // that index, which must therefore exist.
                    if (dailyWorkOrder.getStopsPassenger().get(position) != null) {
                        if (dailyWorkOrder.getStopsPassenger().get(position).getStops() != null && dailyWorkOrder.getStopsPassenger().get(position).getStops().size() > 0) {


                            for (ResultStopStatus stopStatus : dailyWorkOrderResult.getPassengerStopStatuses().get(position).getStopStatuses()) {

                                StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();
                                stopStatusesRequestModel.setStopStatus(stopStatus.getStopStatus().toString());
                                PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                                pinLocationRequestModel.setDescription(stopStatus.getPinLocation().getDescription());
                                pinLocationRequestModel.setTitle(stopStatus.getPinLocation().getTitle());
                                ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                                serviceLocationRequestModel.setLatitude((float) stopStatus.getPinLocation().getLocation().getLatitude());
                                serviceLocationRequestModel.setLongitude((float) stopStatus.getPinLocation().getLocation().getLongitude());

                                pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                                stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                                stopStatusesRequestModels.add(stopStatusesRequestModel);


                            }
                            passengerStopStatusesRequestModel.setStopStatuses(stopStatusesRequestModels);
                        }
                    }

                    // 0 unless the driver picked a count in this dialog.
                    passengerStopStatusesRequestModel.setAddedPassengerCount(addPassengerCount);
                    dailyWorkOrderResult.getPassengerStopStatuses().get(position).setAddedPassengerCount(addPassengerCount);
                    passengerStopStatusesModels.add(passengerStopStatusesRequestModel);
                    dailyWorkOrderResultRequestModel.setPassengerStopStatuses(passengerStopStatusesModels);


                    // Only a response whose body carries status code 200 counts as success; any
                    // other body or a null body shows the retry toast.
                    VitaREST.getInstance().setDailyWorkOrderResultv2Service(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            if (response.body() != null && response.body().getStatusCode() == 200) {
                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrder.getId(), dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                        mStopDialogClick = false;
                                        personnelStopPassengerAction.onPersonnelStopPassengerAction(dailyWorkOrderResult, position);
                                        d.dismiss();

                                    }
                                });
                            } else {
                                Toast.makeText(getApplicationContext(), "Bir hata oluştu tekrar dene", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {

                            Toast.makeText(getApplicationContext(), "Bir hata oluştu tekrar dene Failure", Toast.LENGTH_SHORT).show();
                        }
                    });
                }


            }

        });

        // Same flow as OK, reporting NOT_OK for the stop.
        btnStopNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dailyWorkOrderResult.getPassengerStopStatuses().get(position).setPassengerStopStatus(StopStatus.NOT_OK.toString());
                dailyWorkOrderResult.setStatus(ResultStatus.STARTED);

                if (dailyWorkOrderResult.getPassengerStopStatuses() != null && dailyWorkOrderResult.getPassengerStopStatuses().size() > 0) {


                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();

                    List<StopStatusesRequestModel> stopStatusesRequestModels = new ArrayList<>();
                    List<PassengerStopStatusesRequestModel> passengerStopStatusesModels = new ArrayList<>();

                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrder.getId());
                    dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrder.getWorkItemId());
                    dailyWorkOrderResultRequestModel.setShift(dailyWorkOrder.getShift());

                    com.valdaro.vitadrive.model.entity.Location locationTemp = new com.valdaro.vitadrive.model.entity.Location();
                    PassengerStopStatusesRequestModel passengerStopStatusesRequestModel = new PassengerStopStatusesRequestModel();


                    try {
                        locationTemp.setLatitude((float) getLastLocation().getLatitude());
                        locationTemp.setLongitude((float) getLastLocation().getLongitude());
                    } catch (Exception e) {
                        locationTemp.setLatitude(0);
                        locationTemp.setLongitude(0);
                        e.printStackTrace();
                    }

                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.STARTED);
                    passengerStopStatusesRequestModel.setPassengerStopStatus(StopStatus.NOT_OK);
                    passengerStopStatusesRequestModel.setTitle(dailyWorkOrderResult.getPassengerStopStatuses().get(position).getTitle());
                    passengerStopStatusesRequestModel.setDescription(dailyWorkOrderResult.getPassengerStopStatuses().get(position).getDescription());
                    passengerStopStatusesRequestModel.setLocation(locationTemp);

                    dailyWorkOrderResult.getPassengerStopStatuses().get(position).setLocation(locationTemp);

                    if (dailyWorkOrder.getStopsPassenger().get(position) != null) {
                        if (dailyWorkOrder.getStopsPassenger().get(position).getStops() != null && dailyWorkOrder.getStopsPassenger().get(position).getStops().size() > 0) {


                            for (ResultStopStatus stopStatus : dailyWorkOrderResult.getPassengerStopStatuses().get(position).getStopStatuses()) {

                                StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();
                                stopStatusesRequestModel.setStopStatus(stopStatus.getStopStatus().toString());
                                PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                                pinLocationRequestModel.setDescription(stopStatus.getPinLocation().getDescription());
                                pinLocationRequestModel.setTitle(stopStatus.getPinLocation().getTitle());
                                ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                                serviceLocationRequestModel.setLatitude((float) stopStatus.getPinLocation().getLocation().getLatitude());
                                serviceLocationRequestModel.setLongitude((float) stopStatus.getPinLocation().getLocation().getLongitude());

                                pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                                stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                                stopStatusesRequestModels.add(stopStatusesRequestModel);


                            }
                            passengerStopStatusesRequestModel.setStopStatuses(stopStatusesRequestModels);
                        }
                    }

                    passengerStopStatusesRequestModel.setAddedPassengerCount(addPassengerCount);
                    dailyWorkOrderResult.getPassengerStopStatuses().get(position).setAddedPassengerCount(addPassengerCount);
                    passengerStopStatusesModels.add(passengerStopStatusesRequestModel);
                    dailyWorkOrderResultRequestModel.setPassengerStopStatuses(passengerStopStatusesModels);


                    VitaREST.getInstance().setDailyWorkOrderResultv2Service(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            if (response.body() != null && response.body().getStatusCode() == 200) {
                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrder.getId(), dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                        personnelStopPassengerAction.onPersonnelStopPassengerAction(dailyWorkOrderResult, position);
                                        d.dismiss();

                                    }
                                });
                            } else {
                                Toast.makeText(getApplicationContext(), "Bir hata oluştu tekrar dene", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {

                            Toast.makeText(getApplicationContext(), "Bir hata oluştu tekrar dene Failure", Toast.LENGTH_SHORT).show();
                        }
                    });
                }


            }

        });

        btnPassengerCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds a fresh picker on every tap, limited to 1–20 with wrap-around and 1
                // preselected.
                numberPicker[0] = new MaterialNumberPicker.Builder(ServiceActivity.this)
                        .minValue(1)
                        .maxValue(20)
                        .defaultValue(1)
                        .backgroundColor(Color.WHITE)
                        .separatorColor(Color.TRANSPARENT)
                        .textColor(Color.BLACK)
                        .textSize(18)
                        .enableFocusability(false)
                        .wrapSelectorWheel(true)
                        .build();

                new AlertDialog.Builder(ServiceActivity.this)
                        .setTitle("Yolcu Sayısı")
                        .setView(numberPicker[0])
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // OK stores the pick and echoes it: choosing 3 sets
                                // addPassengerCount to 3 and the label to 3 Yolcu Aldım/Bıraktım.;
                                // Cancel keeps the previous count.
                                addPassengerCount = numberPicker[0].getValue();
                                lblPassengerCount.setText(numberPicker[0].getValue() + " Yolcu Aldım/Bıraktım.");
                                numberPicker[0].setVisibility(View.GONE);
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();


            }

        });

        // Closing leaves the stop's status and the result untouched.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStopDialogClick = false;
                d.dismiss();
            }

        });
        d.show();
    }


    // Reports a lost connection at most once a second, using ConnectionHelper's shared static
    // timestamp and online flag. Offline, the first check stores the time and a later one
    // refreshes it only after more than 1000 ms; when a check refreshes it and the flag still says
    // online, the flag flips, a toast shows and false is returned. Every other offline check
    // returns true, and a connected check sets the flag and returns true.
    public boolean isOnlineConnect() {

        if (!ConnectionHelper.isConnectedOrConnecting(getApplicationContext())) {

            // A loss is only reported when at least a second has passed since the last one
            boolean firstConnection;
            // Example: online, the link drops and the timestamp is still -1, so it becomes now and
            // the method returns false with a toast. 500 ms later the gap is under 1000, so true.
            // At 1500 ms the timestamp refreshes but the flag is already false, so true. The
            // timestamp is not reset to -1 on reconnect here, so a later drop is compared against
            // the stored time.
            if (ConnectionHelper.lastNoConnectionTs == -1) {
                ConnectionHelper.lastNoConnectionTs = System.currentTimeMillis();
                firstConnection = true;
            } else {
                long currentTime = System.currentTimeMillis();

                if ((currentTime - ConnectionHelper.lastNoConnectionTs) > 1000) {
                    ConnectionHelper.lastNoConnectionTs = System.currentTimeMillis();
                    firstConnection = true;
                } else {
                    firstConnection = false;
                }
            }

            if (firstConnection) {
                if (ConnectionHelper.isOnline) {
                    ConnectionHelper.isOnline = false;
                    Log.i("NETWORK123", "Connection lost");
                    Toast.makeText(getApplicationContext(), "Bağlantı koptu!!!", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            return true;
        } else {

            Log.i("NETWORK123", "Connected");
            ConnectionHelper.isOnline = true;
            return true;
        }


    }


    // No explanation is shown before the location permission prompt.
    @Override
    public void onExplanationNeeded(List<String> permissionsToExplain) {

    }



    // Index of the passenger stop whose marker popup opened the navigation sheet; read by the
    // sheet's confirm and maps actions.
    int selectedStopPosition = 0;




    RelativeLayout rlNavigationBg;

    // Builds the marker popup and wires its navigation actions.
    class MyInfoWindowAdapter implements MapboxMap.InfoWindowAdapter {

        /**
         * One view inflated once and reused for every marker, so listeners and visibility set for
         * one marker, such as the popup tap action or a hidden tvDate, remain when another
         * marker's popup is built unless overwritten.
         */
        private final View myContentsView;

        MyInfoWindowAdapter() {
            myContentsView = getLayoutInflater().inflate(R.layout.view_info_window, null);
        }

        @Override
        public View getInfoWindow(final Marker marker) {

            dailyWorkOrder.getServiceType();
            final TextView tvTitle = myContentsView.findViewById(R.id.title);
            final TextView tvDate = myContentsView.findViewById(R.id.tv_date);
            rlNavigationBg = myContentsView.findViewById(R.id.rl_navigation_bg);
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
                            // Matching is by title text, so two stops with the same description
                            // each open a sheet and the later index is left in
                            // selectedStopPosition.
                            if (marker.getTitle().equals(dailyWorkOrderResult.getPassengerStopStatuses().get(i).getDescription())) {
                                selectedStopPosition = i;
                                rlNavigationBg.setBackground(getResources().getDrawable(R.drawable.bg_info_window_selectable));
                                final BottomSheetDialog dialog = new BottomSheetDialog(ServiceActivity.this);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.setContentView(R.layout.view_bottomsheet_navigation);
                                final LinearLayout ll_google_maps = dialog.findViewById(R.id.ll_google_maps);
                                final LinearLayout ll_navigation = dialog.findViewById(R.id.ll_navigation);
                                final LinearLayout ll_close_nav = dialog.findViewById(R.id.ll_close_nav);
                                final TextView lbl_nav_text = dialog.findViewById(R.id.lbl_nav_text);
                                final TextView header_text = dialog.findViewById(R.id.menu_header_text);
                                final TextView lbl_nav_title_header = dialog.findViewById(R.id.lbl_nav_title_header);
                                header_text.setText("Durak Seçenekleri");
                                lbl_nav_text.setText("Durağı Onayla");
                                lbl_nav_title_header.setText("Navigasyon Kullan");
                                ll_navigation.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        // Confirming from the sheet opens the stop dialog for the
                                        // selected index.
                                        showStopDialogFragment(selectedStopPosition);

                                    }
                                });
                                ll_google_maps.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Opens whatever app the user picks from a chooser with a
                                        // query on the stop's stored location, labelled as the
                                        // drop-off address.
                                        String geoLocation = "http://maps.google.com/maps?q=loc:" + dailyWorkOrderResult.getPassengerStopStatuses().get(selectedStopPosition).getLocation().getLatitude() + "," + dailyWorkOrderResult.getPassengerStopStatuses().get(selectedStopPosition).getLocation().getLongitude() + " (Bırakılış Adresi)";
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
                        // The stop is found by comparing the marker title with each stop's pin
                        // description; entries without a pin or description are skipped.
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

                                    // A popup tap navigates to the order's stop with the same
                                    // description. It needs a location reading, passes that stop's
                                    // index and the speed limit in metres per second, and finishes
                                    // this screen.
                                    rlNavigationBg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            for (int i = 0; i < dailyWorkOrder.getStops().size(); i++) {

                                                if (marker.getTitle().equals(dailyWorkOrder.getStops().get(i).getDescription())) {
                                                    tvDate.setText(dailyWorkOrder.getStops().get(i).getTitle());

                                                    if (lastLocation != null) {
                                                        Double destinationLocationLongitude = dailyWorkOrder.getStops().get(i).getLocation().getLongitude();
                                                        Double destinationLocationLatitude = dailyWorkOrder.getStops().get(i).getLocation().getLatitude();
                                                        Point destinationLocation = Point.fromLngLat(destinationLocationLongitude, destinationLocationLatitude);

                                                        Intent intent = new Intent(getApplicationContext(), SingleNavigationActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putSerializable(POINT_MODEL, points);
                                                        bundle.putParcelable(DAILYWORKORDER, dailyWorkOrder);
                                                        bundle.putSerializable(SERVICE_TYPE, serviceType);
                                                        bundle.putParcelable(LAST_LOCATION, lastLocation);
                                                        bundle.putLong(DAILYWORKORDERID, dailyWorkOrder.getId());
                                                        bundle.putSerializable(DESTINATION_LOCATION, destinationLocation);
                                                        bundle.putInt(DAILYWORKORDERPOSITION, i);
                                                        bundle.putFloat("MAXPERHOUR", maxMetersPerSecond);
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
                                                        Double destinationLocationLongitude = dailyWorkOrder.getStops().get(i).getLocation().getLongitude();
                                                        Double destinationLocationLatitude = dailyWorkOrder.getStops().get(i).getLocation().getLatitude();
                                                        Point destinationLocation = Point.fromLngLat(destinationLocationLongitude, destinationLocationLatitude);

                                                        Intent intent = new Intent(getApplicationContext(), SingleNavigationActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putSerializable(POINT_MODEL, points);
                                                        bundle.putParcelable(DAILYWORKORDER, dailyWorkOrder);
                                                        bundle.putSerializable(SERVICE_TYPE, serviceType);
                                                        bundle.putParcelable(LAST_LOCATION, lastLocation);
                                                        bundle.putLong(DAILYWORKORDERID, dailyWorkOrder.getId());
                                                        bundle.putSerializable(DESTINATION_LOCATION, destinationLocation);
                                                        bundle.putInt(DAILYWORKORDERPOSITION, i);
                                                        bundle.putFloat("MAXPERHOUR", maxMetersPerSecond);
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
                                                    // Unchecked stops open the pickup point, boarded or
                                                    // dropped-off ones the drop-off point; other
                                                    // statuses do nothing. setClassName targets one maps
                                                    // app activity, so startActivity throws
                                                    // ActivityNotFoundException where that app is not
                                                    // installed.
                                                    if (dailyWorkOrderResult.getStopStatuses().get(i).getStopStatus() == StopStatus.NOT_CHECKED) {

                                                        String geoLocation = "http://maps.google.com/maps?q=loc:" + dailyWorkOrderResult.getStopStatuses().get(i).getPinLocation().getLocation().getLatitude() + "," + dailyWorkOrderResult.getStopStatuses().get(i).getPinLocation().getLocation().getLongitude() + " (Alınış Adresi)";
                                                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(geoLocation));
                                                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                                        startActivity(intent);
                                                    } else if (dailyWorkOrderResult.getStopStatuses().get(i).getStopStatus() == StopStatus.GET_IN || dailyWorkOrderResult.getStopStatuses().get(i).getStopStatus() == StopStatus.GET_OFF) {
                                                        String geoLocation = "http://maps.google.com/maps?q=loc:" + dailyWorkOrderResult.getStopStatuses().get(i).getPinLocation().getLocation().getDropOffLatitude() + "," + dailyWorkOrderResult.getStopStatuses().get(i).getPinLocation().getLocation().getDropOffLongitude() + " (Bırakılış Adresi)";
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
                    // Runs for every marker while the result waits for start location validation;
                    // only the start pin's popup gets a tap action. getStartAreas must be
                    // non-empty, since get(0) is read even for transfers.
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
                                                    Double destinationLocationLongitude = dailyWorkOrder.getStartAreas().get(0).getLongitude();
                                                    Double destinationLocationLatitude = dailyWorkOrder.getStartAreas().get(0).getLatitude();
                                                    Point destinationLocation = Point.fromLngLat(destinationLocationLongitude, destinationLocationLatitude);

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
                                                    bundle.putFloat("MAXPERHOUR", maxMetersPerSecond);
                                                    // Adds the StartArea flag to the extras, which the
                                                    // stop launches above do not set.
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

                    // A result without stop statuses also sends the driver home, turning Bluetooth
                    // off first for RING orders.
                    if (dailyWorkOrder != null && dailyWorkOrder.getServiceType() == ServiceType.RING) {
                        disableBLEAdapter(ServiceActivity.this);
                    }
                    Intent intent = new Intent(ServiceActivity.this,HomeActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.abc_fade_in,R.anim.abc_fade_out);
                    finish();

                }
            }
            // The same view object is returned for every marker.
            return myContentsView;

        }


    }









    // Scan callback for the BLE card reader. For each scan result, when no GATT device is
    // connected it connects to the one known reader address and stops scanning, or shows the
    // reconnect dialog for any other device; when a GATT device is already connected it adds the
    // service fragment if needed and stops scanning. The connection callback enables notifications
    // on the card characteristic and appends each notified card to the result's card list.
    private class CustomScanCallBack extends ScanCallback {

        private BluetoothAdapter bluetoothAdapter;
        private BluetoothManager bluetoothManager;
        private DailyWorkOrder order;
        private Context context;
        private FragmentManager manager;
        private long dailyWorkOrderId;
        private TextView tvCardCount;
        private ServiceActivity serviceActivity;

        /**
         * The context is cast to ServiceActivity, so only this activity may construct it; the
         * tvCardCount passed in is the view behind the activity's field of the same name.
         */
        public CustomScanCallBack(BluetoothAdapter bluetoothAdapter,
                                  BluetoothManager bluetoothManager,
                                  Context context,
                                  DailyWorkOrder dailyWorkOrder,
                                  FragmentManager fragmentManager, long dailyWorkOrderId,
                                  TextView tvCardCount) {
            this.bluetoothAdapter = bluetoothAdapter;
            this.context = context;
            this.order = dailyWorkOrder;
            this.manager = fragmentManager;
            this.dailyWorkOrderId = dailyWorkOrderId;
            this.bluetoothManager = bluetoothManager;
            serviceActivity = (ServiceActivity) context;
            this.tvCardCount = tvCardCount;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            Log.d(TAG, "onScanResult: " + result);
            BluetoothDevice device = result.getDevice();

            // getConnectedDevices counts every device with an open GATT connection on the phone,
            // not only ones opened here.
            if (bluetoothManager.getConnectedDevices(BluetoothProfile.GATT).size() == 0) {
                // Only the known card reader is connected to
                if ("A8:1B:6A:85:C9:F3".equals(device.getAddress())) {
                    // autoConnect false asks for a direct connection attempt; the returned client
                    // is kept in the activity field so onStop can close it.
                    bluetoothGatt = device.connectGatt(context, false, new BluetoothGattCallback() {
                        @Override
                        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
                            // reported on a binder thread: the dialog, views and fragments below are handled on the main thread
                            if (Looper.myLooper() != Looper.getMainLooper()) {
                                // Re-enters this same method on the main thread with the same
                                // arguments and returns, so the body below runs only there, once.
                                runOnUiThread(() -> onConnectionStateChange(gatt, status, newState));
                                return;
                            }
                            super.onConnectionStateChange(gatt, status, newState);
                            Log.d(TAG, "onConnectionStateChange:");
                            // Service discovery is requested on each state change;
                            // onServicesDiscovered then switches on card notifications.
                            gatt.discoverServices();
                            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                                showConnectionDialog();
                            }
                            if (newState == BluetoothProfile.STATE_CONNECTED) {
                                // A reconnect dismisses the dialog if it is up and, if the
                                // container is still empty, adds the fragment for the order's
                                // get-in action, the same mapping as prepareWiegandBluetooth.
                                if (bluetoothConnectionDialog.isVisible()) {
                                    bluetoothConnectionDialog.dismiss();
                                }

                                if (manager.findFragmentById(R.id.fragment_container) == null) {
                                    ServiceFragment serviceFragment = null;

                                    switch (order.getGetInAction()) {
                                        case ONE_BY_ONE:
                                            serviceFragment = SchoolServiceOneByOneGetInFragment.newInstance(dailyWorkOrderId);
                                            SchoolServiceOneByOneGetInFragment schoolServiceOneByOneGetInFragment = (SchoolServiceOneByOneGetInFragment) serviceFragment;
                                            schoolServiceOneByOneGetInFragment.setStartServiceButtonEnabledListener(ServiceActivity.this);
                                            schoolServiceOneByOneGetInFragment.setStartServiceButtonDisableListener(ServiceActivity.this);
                                            schoolServiceOneByOneGetInFragment.setFinishServiceButtonEnabledListener(ServiceActivity.this);
                                            schoolServiceOneByOneGetInFragment.setFinishServiceButtonDisableListener(ServiceActivity.this);
                                            schoolServiceOneByOneGetInFragment.setSendDailyWorkOrderResultListener(ServiceActivity.this);
                                            break;
                                        case MULTIPLE:
                                            serviceFragment = SchoolServiceMultipleGetInFragment.newInstance(dailyWorkOrderId);
                                            SchoolServiceMultipleGetInFragment schoolServiceMultipleGetInFragment = (SchoolServiceMultipleGetInFragment) serviceFragment;
                                            schoolServiceMultipleGetInFragment.setStartServiceButtonEnabledListener(ServiceActivity.this);
                                            schoolServiceMultipleGetInFragment.setStartServiceButtonDisableListener(ServiceActivity.this);
                                            schoolServiceMultipleGetInFragment.setFinishServiceButtonEnabledListener(ServiceActivity.this);
                                            schoolServiceMultipleGetInFragment.setFinishServiceButtonDisableListener(ServiceActivity.this);
                                            schoolServiceMultipleGetInFragment.setSendDailyWorkOrderResultListener(ServiceActivity.this);
                                            break;
                                        case IGNORE:
                                            serviceFragment = RingServiceFragment.newInstance(dailyWorkOrderId);
                                            RingServiceFragment ringServiceFragment = (RingServiceFragment) serviceFragment;
                                            ringServiceFragment.setStartServiceButtonEnabledListener(ServiceActivity.this);
                                            ringServiceFragment.setStartServiceButtonDisabledListener(ServiceActivity.this);
                                            ringServiceFragment.setFinishServiceButtonEnabledListener(ServiceActivity.this);
                                            ringServiceFragment.setFinishServiceButtonDisabledListener(ServiceActivity.this);
                                            ringServiceFragment.setSendDailyWorkOrderResultListener(ServiceActivity.this);
                                            break;
                                        case TRANSFER:
                                            // Transfers also refresh the passenger count label
                                            // from the activity's order.
                                            lblStatusName.setText("Yolcular (" + dailyWorkOrder.getStops().size() + ")");
                                            serviceFragment = TransferServiceFragment.newInstance(dailyWorkOrderId);
                                            TransferServiceFragment transferServiceFragment = (TransferServiceFragment) serviceFragment;
                                            transferServiceFragment.setStartServiceButtonEnabledListener(ServiceActivity.this);
                                            transferServiceFragment.setStartServiceButtonDisabledListener(ServiceActivity.this);
                                            transferServiceFragment.setStartServiceTransferButtonDisabledListener(ServiceActivity.this);
                                            transferServiceFragment.setStartServiceTransferButtonEnabledListener(ServiceActivity.this);
                                            transferServiceFragment.setFinishServiceButtonEnabledListener(ServiceActivity.this);
                                            transferServiceFragment.setFinishServiceButtonDisabledListener(ServiceActivity.this);
                                            transferServiceFragment.setSendDailyWorkOrderResultListener(ServiceActivity.this);
                                            break;
                                    }

                                    try {
                                        manager.beginTransaction()
                                                .add(R.id.fragment_container, serviceFragment, serviceFragment.getClass().getName())
                                                .commit();
                                    } catch (IllegalStateException ignored) {
                                        manager.beginTransaction().commitAllowingStateLoss();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                            super.onServicesDiscovered(gatt, status);
                            Log.d(TAG, "onServicesDiscovered: ");
                            BluetoothGattService bluetoothGattService = gatt.getService(
                                    UUID.fromString("21c50462-67cb-63a3-5c4c-82b5b9939aea"));
                            BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString("21c50462-67cb-63a3-5c4c-82b5b9939aec"));
                            gatt.setCharacteristicNotification(bluetoothGattCharacteristic,
                                    true);
                            gatt.setCharacteristicNotification(bluetoothGattCharacteristic,
                                    true);
                            BluetoothGattDescriptor bluetoothGattDescriptor = bluetoothGattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                            bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(bluetoothGattDescriptor);
                        }

                        @Override
                        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                            super.onCharacteristicChanged(gatt, characteristic);
                            Log.d(TAG, "onCharacteristicChanged: ");
                            if ("21c50462-67cb-63a3-5c4c-82b5b9939aec".equals(characteristic.getUuid().toString())) {
                                final String card = bytesToHex(characteristic.getValue());
                                Log.d(TAG, "onCharacteristicChanged: " + card);
                                DBContext.getInstance().getDailyWorkOrderResultDAO().addListenerForSingleValueEvent(serviceActivity.dailyWorkOrder.getId(), new ValueEventAdapter() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // Unlike the keyboard path every read is stored: there is
                                        // no duplicate or capacity check, and each entry gets a
                                        // timestamp. The result node must exist for getValue to
                                        // return a result.
                                        DailyWorkOrderResult dailyWorkOrderResult = dataSnapshot.getValue(DailyWorkOrderResult.class);
                                        if (dailyWorkOrderResult.getCardList() == null) {
                                            dailyWorkOrderResult.setCardList(new ArrayList<CardList>());
                                        }
                                        cardModel.setCard(card);
                                        cardModel.setTimestamp(System.currentTimeMillis());
                                        dailyWorkOrderResult.getCardList().add(cardModel);
                                        DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(serviceActivity.dailyWorkOrder.getId(), dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                // Capacity only picks the sound: with capacity 48
                                                // the 48th card plays the accept sound and the 49th
                                                // the reject sound while still being stored, so the
                                                // counter shows 49/48.
                                                final MediaPlayer mediaPlayer = MediaPlayer.create(serviceActivity, dailyWorkOrderResult.getCardList().size() <= serviceCapacity ? R.raw.kart_okutma : R.raw.card_reject);
                                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                    @Override
                                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                                        mediaPlayer.release();
                                                    }
                                                });
                                                mediaPlayer.start();
                                                tvCardCount.setText(dailyWorkOrderResult.getCardList().size() + "/" + serviceCapacity);
                                                if (dailyWorkOrderResult.getCardList().size() >= serviceCapacity) {
                                                    tvCardCount.setTextColor(Color.parseColor("#FFFFFF"));
                                                    tvCardCount.setBackground(ContextCompat.getDrawable(serviceActivity, R.drawable.text_view_circular_bg));
                                                } else {
                                                    tvCardCount.setTextColor(Color.parseColor("#0cce6b"));
                                                    tvCardCount.setBackground(ContextCompat.getDrawable(serviceActivity, R.drawable.text_view_circular_white_bg));
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }

                        @Override
                        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                            // Reads the card characteristic once the descriptor write has
                            // completed; Android allows one outstanding GATT operation per
                            // connection, so a read issued earlier would be refused.
                            super.onDescriptorWrite(gatt, descriptor, status);
                            Log.d(TAG, "onDescriptorWrite: ");
                            if ("00002902-0000-1000-8000-00805f9b34fb".equals(descriptor.getUuid().toString())) {
                                BluetoothGattService bluetoothGattService = gatt.getService(
                                        UUID.fromString("21c50462-67cb-63a3-5c4c-82b5b9939aea"));
                                BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString("21c50462-67cb-63a3-5c4c-82b5b9939aec"));
                                boolean readCharacteristic = gatt.readCharacteristic(bluetoothGattCharacteristic);
                                Log.d(TAG, "onDescriptorWrite: " + readCharacteristic);
                            }
                        }
                    });
                    // Stops scanning once a connection attempt is under way, so later results for
                    // the same reader do not start more connections.
                    bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                } else {
                    // Any other device seen while nothing is connected brings up the reconnect
                    // dialog; showConnectionDialog skips it when it is already showing.
                    showConnectionDialog();
                }
            } else {

                // Some GATT device is already connected, so the reader is treated as present: the
                // fragment is added if the container is empty and scanning stops.
                if (manager.findFragmentById(R.id.fragment_container) == null) {
                    ServiceFragment serviceFragment = null;

                    switch (order.getGetInAction()) {
                        case ONE_BY_ONE:
                            serviceFragment = SchoolServiceOneByOneGetInFragment.newInstance(dailyWorkOrderId);
                            SchoolServiceOneByOneGetInFragment schoolServiceOneByOneGetInFragment = (SchoolServiceOneByOneGetInFragment) serviceFragment;
                            schoolServiceOneByOneGetInFragment.setStartServiceButtonEnabledListener(ServiceActivity.this);
                            schoolServiceOneByOneGetInFragment.setStartServiceButtonDisableListener(ServiceActivity.this);
                            schoolServiceOneByOneGetInFragment.setFinishServiceButtonEnabledListener(ServiceActivity.this);
                            schoolServiceOneByOneGetInFragment.setFinishServiceButtonDisableListener(ServiceActivity.this);
                            schoolServiceOneByOneGetInFragment.setSendDailyWorkOrderResultListener(ServiceActivity.this);
                            break;
                        case MULTIPLE:
                            serviceFragment = SchoolServiceMultipleGetInFragment.newInstance(dailyWorkOrderId);
                            SchoolServiceMultipleGetInFragment schoolServiceMultipleGetInFragment = (SchoolServiceMultipleGetInFragment) serviceFragment;
                            schoolServiceMultipleGetInFragment.setStartServiceButtonEnabledListener(ServiceActivity.this);
                            schoolServiceMultipleGetInFragment.setStartServiceButtonDisableListener(ServiceActivity.this);
                            schoolServiceMultipleGetInFragment.setFinishServiceButtonEnabledListener(ServiceActivity.this);
                            schoolServiceMultipleGetInFragment.setFinishServiceButtonDisableListener(ServiceActivity.this);
                            schoolServiceMultipleGetInFragment.setSendDailyWorkOrderResultListener(ServiceActivity.this);
                            break;
                        case IGNORE:
                            serviceFragment = RingServiceFragment.newInstance(dailyWorkOrderId);
                            RingServiceFragment ringServiceFragment = (RingServiceFragment) serviceFragment;
                            ringServiceFragment.setStartServiceButtonEnabledListener(ServiceActivity.this);
                            ringServiceFragment.setStartServiceButtonDisabledListener(ServiceActivity.this);
                            ringServiceFragment.setFinishServiceButtonEnabledListener(ServiceActivity.this);
                            ringServiceFragment.setFinishServiceButtonDisabledListener(ServiceActivity.this);
                            ringServiceFragment.setSendDailyWorkOrderResultListener(ServiceActivity.this);
                            break;
                        case TRANSFER:
                            lblStatusName.setText("Yolcular (" + dailyWorkOrder.getStops().size() + ")");
                            serviceFragment = TransferServiceFragment.newInstance(dailyWorkOrderId);
                            TransferServiceFragment transferServiceFragment = (TransferServiceFragment) serviceFragment;
                            transferServiceFragment.setStartServiceButtonEnabledListener(ServiceActivity.this);
                            transferServiceFragment.setStartServiceButtonDisabledListener(ServiceActivity.this);
                            transferServiceFragment.setStartServiceTransferButtonDisabledListener(ServiceActivity.this);
                            transferServiceFragment.setStartServiceTransferButtonEnabledListener(ServiceActivity.this);
                            transferServiceFragment.setFinishServiceButtonEnabledListener(ServiceActivity.this);
                            transferServiceFragment.setFinishServiceButtonDisabledListener(ServiceActivity.this);
                            transferServiceFragment.setSendDailyWorkOrderResultListener(ServiceActivity.this);
                            break;
                    }

                    try {
                        manager.beginTransaction()
                                .add(R.id.fragment_container, serviceFragment, serviceFragment.getClass().getName())
                                .commit();
                    } catch (IllegalStateException ignored) {
                        manager.beginTransaction().commitAllowingStateLoss();
                    }

                }
                bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
            }
        }
    }
}
