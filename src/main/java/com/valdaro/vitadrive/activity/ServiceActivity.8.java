package com.valdaro.vitadrive.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.base.interfaces.SendDailyWorkOrderResultListener;
import com.valdaro.vitadrive.fragment.dailyworkorder.RingServiceFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.SchoolServiceMultipleGetInFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.SchoolServiceOneByOneGetInFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.ServiceFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.TransferServiceFragment;
import com.valdaro.vitadrive.fragment.dialog.BluetoothConnectionDialog;
import com.valdaro.vitadrive.model.DBContext;
import com.valdaro.vitadrive.model.entity.CardList;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrder;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrderResult;
import com.valdaro.vitadrive.model.utility.ValueEventAdapter;
import com.mapbox.android.core.permissions.PermissionsListener;

import java.util.ArrayList;
import java.util.UUID;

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

    BluetoothConnectionDialog bluetoothConnectionDialog;
    CardList cardModel;

    BluetoothManager bluetoothManager;
    BluetoothAdapter bluetoothAdapter;

    public TextView tvCardCount, lblStatusName;
    int serviceCapacity = 48;

    public DailyWorkOrder dailyWorkOrder;
    DailyWorkOrderResult dailyWorkOrderResult;


    private class CustomScanCallBack extends ScanCallback {

        private BluetoothAdapter bluetoothAdapter;
        private BluetoothManager bluetoothManager;
        private DailyWorkOrder order;
        private Context context;
        private FragmentManager manager;
        private long intentExtra;
        private TextView tvCardCount;
        private ServiceActivity serviceActivity;

        public CustomScanCallBack(BluetoothAdapter bluetoothAdapter,
                                  BluetoothManager bluetoothManager,
                                  Context context,
                                  DailyWorkOrder dailyWorkOrder,
                                  FragmentManager fragmentManager, long intentExtra,
                                  TextView tvCardCount) {
            this.bluetoothAdapter = bluetoothAdapter;
            this.context = context;
            this.order = dailyWorkOrder;
            this.manager = fragmentManager;
            this.intentExtra = intentExtra;
            this.bluetoothManager = bluetoothManager;
            serviceActivity = (ServiceActivity) context;
            this.tvCardCount = tvCardCount;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            Log.d(TAG, "onScanResult: " + result);
            BluetoothDevice device = result.getDevice();

            if (bluetoothManager.getConnectedDevices(BluetoothProfile.GATT).size() == 0) {
                // Only the known card reader is connected to
                if ("A8:1B:6A:85:C9:F3".equals(device.getAddress())) {
                    device.connectGatt(context, false, new BluetoothGattCallback() {
                        @Override
                        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                            super.onConnectionStateChange(gatt, status, newState);
                            Log.d(TAG, "onConnectionStateChange:");
                            gatt.discoverServices();
                            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                                showConnectionDialog();
                            }
                            if (newState == BluetoothProfile.STATE_CONNECTED) {
                                if (bluetoothConnectionDialog.isVisible()) {
                                    bluetoothConnectionDialog.dismiss();
                                }

                                if (manager.findFragmentById(R.id.fragment_container) == null) {
                                    ServiceFragment schoolServiceFragment = null;

                                    switch (order.getGetInAction()) {
                                        case ONE_BY_ONE:
                                            schoolServiceFragment = SchoolServiceOneByOneGetInFragment.newInstance(intentExtra);
                                            SchoolServiceOneByOneGetInFragment schoolServiceOneByOneGetInFragment = (SchoolServiceOneByOneGetInFragment) schoolServiceFragment;
                                            schoolServiceOneByOneGetInFragment.setStartServiceButtonEnabledListener(ServiceActivity.this);
                                            schoolServiceOneByOneGetInFragment.setStartServiceButtonDisableListener(ServiceActivity.this);
                                            schoolServiceOneByOneGetInFragment.setFinishServiceButtonEnabledListener(ServiceActivity.this);
                                            schoolServiceOneByOneGetInFragment.setFinishServiceButtonDisableListener(ServiceActivity.this);
                                            schoolServiceOneByOneGetInFragment.setSendDailyWorkOrderResultListener(ServiceActivity.this);
                                            break;
                                        case MULTIPLE:
                                            schoolServiceFragment = SchoolServiceMultipleGetInFragment.newInstance(intentExtra);
                                            SchoolServiceMultipleGetInFragment schoolServiceMultipleGetInFragment = (SchoolServiceMultipleGetInFragment) schoolServiceFragment;
                                            schoolServiceMultipleGetInFragment.setStartServiceButtonEnabledListener(ServiceActivity.this);
                                            schoolServiceMultipleGetInFragment.setStartServiceButtonDisableListener(ServiceActivity.this);
                                            schoolServiceMultipleGetInFragment.setFinishServiceButtonEnabledListener(ServiceActivity.this);
                                            schoolServiceMultipleGetInFragment.setFinishServiceButtonDisableListener(ServiceActivity.this);
                                            schoolServiceMultipleGetInFragment.setSendDailyWorkOrderResultListener(ServiceActivity.this);
                                            break;
                                        case IGNORE:
                                            schoolServiceFragment = RingServiceFragment.newInstance(intentExtra);
                                            RingServiceFragment ringServiceFragment = (RingServiceFragment) schoolServiceFragment;
                                            ringServiceFragment.setStartServiceButtonEnabledListener(ServiceActivity.this);
                                            ringServiceFragment.setStartServiceButtonDisabledListener(ServiceActivity.this);
                                            ringServiceFragment.setFinishServiceButtonEnabledListener(ServiceActivity.this);
                                            ringServiceFragment.setFinishServiceButtonDisabledListener(ServiceActivity.this);
                                            ringServiceFragment.setSendDailyWorkOrderResultListener(ServiceActivity.this);
                                            break;
                                        case TRANSFER:
                                            lblStatusName.setText("Yolcular (" + dailyWorkOrder.getStops().size() + ")");
                                            schoolServiceFragment = TransferServiceFragment.newInstance(intentExtra);
                                            TransferServiceFragment transferServiceFragment = (TransferServiceFragment) schoolServiceFragment;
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
                                                .add(R.id.fragment_container, schoolServiceFragment, schoolServiceFragment.getClass().getName())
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
                                                final MediaPlayer mediaPlayer = MediaPlayer.create(serviceActivity, dailyWorkOrderResult.getCardList().size() <= serviceActivity.dailyWorkOrder.getCapacity() ? R.raw.kart_okutma : R.raw.card_reject);
                                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                    @Override
                                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                                        mediaPlayer.release();
                                                    }
                                                });
                                                mediaPlayer.start();
                                                tvCardCount.setText(dailyWorkOrderResult.getCardList().size() + "/" + serviceCapacity);
                                                if (dailyWorkOrderResult.getCardList().size() >= serviceActivity.dailyWorkOrder.getCapacity()) {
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
                    bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                } else {
                    showConnectionDialog();
                }
            } else {

                if (manager.findFragmentById(R.id.fragment_container) == null) {
                    ServiceFragment schoolServiceFragment = null;

                    switch (order.getGetInAction()) {
                        case ONE_BY_ONE:
                            schoolServiceFragment = SchoolServiceOneByOneGetInFragment.newInstance(intentExtra);
                            SchoolServiceOneByOneGetInFragment schoolServiceOneByOneGetInFragment = (SchoolServiceOneByOneGetInFragment) schoolServiceFragment;
                            schoolServiceOneByOneGetInFragment.setStartServiceButtonEnabledListener(ServiceActivity.this);
                            schoolServiceOneByOneGetInFragment.setStartServiceButtonDisableListener(ServiceActivity.this);
                            schoolServiceOneByOneGetInFragment.setFinishServiceButtonEnabledListener(ServiceActivity.this);
                            schoolServiceOneByOneGetInFragment.setFinishServiceButtonDisableListener(ServiceActivity.this);
                            schoolServiceOneByOneGetInFragment.setSendDailyWorkOrderResultListener(ServiceActivity.this);
                            break;
                        case MULTIPLE:
                            schoolServiceFragment = SchoolServiceMultipleGetInFragment.newInstance(intentExtra);
                            SchoolServiceMultipleGetInFragment schoolServiceMultipleGetInFragment = (SchoolServiceMultipleGetInFragment) schoolServiceFragment;
                            schoolServiceMultipleGetInFragment.setStartServiceButtonEnabledListener(ServiceActivity.this);
                            schoolServiceMultipleGetInFragment.setStartServiceButtonDisableListener(ServiceActivity.this);
                            schoolServiceMultipleGetInFragment.setFinishServiceButtonEnabledListener(ServiceActivity.this);
                            schoolServiceMultipleGetInFragment.setFinishServiceButtonDisableListener(ServiceActivity.this);
                            schoolServiceMultipleGetInFragment.setSendDailyWorkOrderResultListener(ServiceActivity.this);
                            break;
                        case IGNORE:
                            schoolServiceFragment = RingServiceFragment.newInstance(intentExtra);
                            RingServiceFragment ringServiceFragment = (RingServiceFragment) schoolServiceFragment;
                            ringServiceFragment.setStartServiceButtonEnabledListener(ServiceActivity.this);
                            ringServiceFragment.setStartServiceButtonDisabledListener(ServiceActivity.this);
                            ringServiceFragment.setFinishServiceButtonEnabledListener(ServiceActivity.this);
                            ringServiceFragment.setFinishServiceButtonDisabledListener(ServiceActivity.this);
                            ringServiceFragment.setSendDailyWorkOrderResultListener(ServiceActivity.this);
                            break;
                        case TRANSFER:
                            lblStatusName.setText("Yolcular (" + dailyWorkOrder.getStops().size() + ")");
                            schoolServiceFragment = TransferServiceFragment.newInstance(intentExtra);
                            TransferServiceFragment transferServiceFragment = (TransferServiceFragment) schoolServiceFragment;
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
                                .add(R.id.fragment_container, schoolServiceFragment, schoolServiceFragment.getClass().getName())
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
