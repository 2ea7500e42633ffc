package com.valdaro.vitadrive.activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import com.google.android.material.navigation.NavigationView;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.base.interfaces.SendDailyWorkOrderResultListener;
import com.valdaro.vitadrive.fragment.dailyworkorder.RingServiceFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.SchoolServiceMultipleGetInFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.SchoolServiceOneByOneGetInFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.ServiceFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.TransferServiceFragment;
import com.valdaro.vitadrive.fragment.dialog.BluetoothConnectionDialog;
import com.valdaro.vitadrive.fragment.dialog.EmergencyStatusReportDialogFragment;
import com.valdaro.vitadrive.fragment.dialog.tutorial.TutorialDialogFragment;
import com.valdaro.vitadrive.model.entity.ServiceType;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrder;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrderResult;
import com.valdaro.vitadrive.utility.Vibration;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.geojson.Point;

import java.util.ArrayList;

public class ServiceActivity extends AbstractActivity implements NavigationView.OnNavigationItemSelectedListener, SchoolServiceMultipleGetInFragment.StartServiceButtonEnabledListener, SchoolServiceMultipleGetInFragment.StartServiceButtonDisableListener,
        SchoolServiceMultipleGetInFragment.FinishServiceButtonEnabledListener, SchoolServiceMultipleGetInFragment.FinishServiceButtonDisableListener,
        SchoolServiceOneByOneGetInFragment.OneByOneStartServiceButtonEnabledListener, SchoolServiceOneByOneGetInFragment.OneByOneStartServiceButtonDisableListener, SchoolServiceOneByOneGetInFragment.OneByOneFinishServiceButtonDisableListener,
        SchoolServiceOneByOneGetInFragment.OneByOneFinishServiceButtonEnabledListener, RingServiceFragment.RingStartServiceButtonEnabledListener, RingServiceFragment.RingStartServiceButtonDisabledListener,
        RingServiceFragment.RingFinishServiceButtonEnabledListener, RingServiceFragment.RingFinishServiceButtonDisabledListener, TransferServiceFragment.TransferStartServiceButtonEnabledListener,
        TransferServiceFragment.TransferStartServiceButtonDisabledListener, TransferServiceFragment.TransferFinishServiceButtonEnabledListener, TransferServiceFragment.TransferFinishServiceButtonDisabledListener,
        TransferServiceFragment.TransferStartServiceTransferButtonEnabledListener, TransferServiceFragment.TransferStartServiceTransferButtonDisabledListener, SendDailyWorkOrderResultListener,
        PermissionsListener, BluetoothConnectionDialog.BluetoothConnectionListener {

    public static String TAG = ServiceActivity.class.getName();

    LinearLayout llStartService;

    ImageView ivStartService;

    TextView lblStartService;

    TextView lblStartTransfer;

    public TextView lblStatusName;

    RelativeLayout rlStartServiceTransfer;

    private ImageButton arrowBottom;

    boolean isStartedClickEnabled = false;

    public static String SERVICE_TYPE = "servicetype";
    public static String DAILYWORKORDER = "dailyworkorder";
    public static String LAST_LOCATION = "lastlocation";
    public static String DESTINATION_LOCATION = "destinationlocation";
    public static String POINT_MODEL = "pointmodel";
    public static String DAILYWORKORDERPOSITION = "dailyworkorderposition";

    public static String DAILYWORKORDERID = "dailyworkorderid";
    public DailyWorkOrder dailyWorkOrder;
    ServiceType serviceType;
    public Location lastLocation;
    Point destinationPoint;
    public ArrayList<Point> points = new ArrayList<>();
    int dailyWorkOrderPosition = 1;

    private long userId;
    private long extraDailyWorkOrderId;


    BluetoothManager bluetoothManager;
    BluetoothAdapter bluetoothAdapter;
    CustomScanCallBack scanCallBack;
    public static int REQUEST_ENABLE_BT = -1;
    BluetoothConnectionDialog bluetoothConnectionDialog;
    DailyWorkOrderResult dailyWorkOrderResult;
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

    private void setTextColorForMenuItem(MenuItem menuItem, int color) {
        SpannableString spanString = new SpannableString(menuItem.getTitle().toString());
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, color)), 0, spanString.length(), 0);
        menuItem.setTitle(spanString);
    }

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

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
                Intent intent1 = new Intent(getApplicationContext(), MultipleNavigationActivity.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable(POINT_MODEL, points);
                bundle.putParcelable(DAILYWORKORDER, dailyWorkOrder);
                bundle.putSerializable(SERVICE_TYPE, serviceType);
                bundle.putParcelable(LAST_LOCATION, lastLocation);
                bundle.putLong(DAILYWORKORDERID, dailyWorkOrder.getId());
                bundle.putSerializable(DESTINATION_LOCATION, destinationPoint);
                bundle.putInt(DAILYWORKORDERPOSITION, dailyWorkOrderPosition);

                intent1.putExtras(bundle);
                startActivityForResult(intent1, 53);
                dailyWorkOrderPosition++;
            }
        }
    }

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

                    if (this.dailyWorkOrder != null) {
                        if (this.dailyWorkOrder.getServiceType() == ServiceType.RING) {

                            enableBLEAdapter(this);
                        }
                    }


                    prepareWiegandBluetooth(this.dailyWorkOrder);
                }
            }

        } else {

            ServiceFragment fragment = null;

            if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
                switch (dailyWorkOrder.getGetInAction()) {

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

    @Override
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

    @Override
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

    @Override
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


    @Override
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


    @Override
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

}
