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

    public static String TAG = ServiceActivity.class.getName();
    private ProgressDialog dialog;

    public DailyWorkOrder dailyWorkOrder;
    DailyWorkOrderResult dailyWorkOrderResult;
    ServiceType serviceType;
    public ChildEventListener notificationsEventListener;
    public ValueEventListener dailyWorkOrderValueEventListener;
    public TextView tvCardCount, tvSpeedLimit;
    public float maxMeterPerHour = 1000;
    int serviceCapacity = 48;
    private long userId;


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
    private LinearLayout llStartArea;
    CardView cardTransferAddress;


    BottomSheetBehavior bottomSheetBehavior;
    RelativeLayout bottomSheetToolbar;

    private void disableBLEAdapter(Context context) {
        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
        }


    }

    private void enableBLEAdapter(Context context) {

        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
            while (bluetoothAdapter.getState() != BluetoothAdapter.STATE_OFF) {
                // wait until the adapter is off
            }
            bluetoothAdapter.enable();
        } else {
            bluetoothAdapter.enable();
        }
        while (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            // wait until the adapter is on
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
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // dismiss dialog
                dialog.dismiss();


                // get DailyWorkOrder
                if (dataSnapshot.exists()) {

                    dailyWorkOrder = dataSnapshot.getValue(DailyWorkOrder.class);

                    // set service name and service number from Daily Work Order
                    lblServiceName.setText(dailyWorkOrder.getName());
                    lblServiceNumber.setText("Servis No: " + dailyWorkOrder.getServiceNumber());
                    serviceType = dailyWorkOrder.getServiceType();

                    if (serviceType == ServiceType.TRANSFER) {
                        llStartArea.setVisibility(View.GONE);
                    }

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
                            bottomSheetBehavior.setPeekHeight(170);

                            Picasso.get()
                                    .load(R.drawable.school_service_icon)
                                    .into(ivServiceImg);

                            lblStartService.setText("SERVİSİ BAŞLAT");
                            lnClock.setVisibility(View.GONE);
                            rlHelpTransfer.setVisibility(View.GONE);

                            break;

                        case PERSONNEL:
                            rlTransfer.setVisibility(View.GONE);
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
                            rlTransfer.setVisibility(View.VISIBLE);
                            rlStartServiceTransfer.setVisibility(View.VISIBLE);
                            llStartService.setVisibility(View.GONE);
                            toolbarRl.setVisibility(View.GONE);
                            rlStartServiceTransfer.setVisibility(View.VISIBLE);
                            llStartArea.setVisibility(View.GONE);

                            llTransferAddress.setVisibility(View.VISIBLE);

                            ibNavigationTransfer.setVisibility(View.VISIBLE);

                            if (dailyWorkOrder != null) {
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
                            bottomSheetBehavior.setPeekHeight(bottomSheetToolbar.getHeight());

                            lblAddressTitleTransfer.setText("ALINIŞ ADRESİ");
                            lblTransferAddress.setText(((PinLocation) dailyWorkOrder.getStops().get(0)).getLocation().getPickupAddress());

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

                    prepareWiegandBluetooth(dailyWorkOrder);

                    // speed limit
                    maxMeterPerHour = dailyWorkOrder.getSpeedLimit() / 3.6f;

                    if (serviceType == ServiceType.TRANSFER) {
                        lblSpeedLimitTransfer.setText(String.valueOf(dailyWorkOrder.getSpeedLimit()));
                    } else {
                        tvSpeedLimit.setText(String.valueOf(dailyWorkOrder.getSpeedLimit()));
                    }

                    DBContext.getInstance()
                            .getDailyWorkOrderResultDAO()
                            .addListenerForSingleValueEvent(dailyWorkOrder.getId(), new
                                    ValueEventAdapter() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {
                                                dailyWorkOrderResult = dataSnapshot.getValue(DailyWorkOrderResult.class);
                                                // update variable
                                                dailyWorkOrderResult = dailyWorkOrderResult;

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

                                                    if (dailyWorkOrderResult.getCardList().size() >= dailyWorkOrder.getCapacity()) {
                                                        tvCardCount.setTextColor(Color.parseColor("#FFFFFF"));
                                                        tvCardCount.setBackground(ContextCompat.getDrawable(ServiceActivity.this, R.drawable.text_view_circular_bg));
                                                    } else {
                                                        tvCardCount.setTextColor(Color.parseColor("#0cce6b"));
                                                        tvCardCount.setBackground(ContextCompat.getDrawable(ServiceActivity.this, R.drawable.text_view_circular_white_bg));
                                                    }

                                                } else {
                                                    // no cards yet: 0/capacity
                                                    tvCardCount.setText("0/" + dailyWorkOrder.getCapacity().toString());
                                                }

                                            } else {
                                                // no result yet: 0/capacity
                                                tvCardCount.setText("0/" + dailyWorkOrder.getCapacity().toString());
                                            }


                                        }
                                    });

                } else {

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


    }

}
