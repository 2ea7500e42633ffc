package com.valdaro.vitadrive.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.base.interfaces.PersonnelStopPassengerAction;
import com.valdaro.vitadrive.base.interfaces.SendDailyWorkOrderResultListener;
import com.valdaro.vitadrive.fragment.dailyworkorder.RingServiceFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.SchoolServiceMultipleGetInFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.SchoolServiceOneByOneGetInFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.TransferServiceFragment;
import com.valdaro.vitadrive.fragment.dialog.BluetoothConnectionDialog;
import com.valdaro.vitadrive.model.DBContext;
import com.valdaro.vitadrive.model.entity.PinLocationPassenger;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrder;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrderResult;
import com.valdaro.vitadrive.model.entity.dailyworkorder.PassengerResultStopStatuses;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStatus;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStopStatus;
import com.valdaro.vitadrive.model.entity.dailyworkorder.StopStatus;
import com.valdaro.vitadrive.rest.VitaREST;
import com.valdaro.vitadrive.rest.model.DailyWorkOrderResultRequestModel;
import com.valdaro.vitadrive.rest.model.PassengerStopStatusesRequestModel;
import com.valdaro.vitadrive.rest.model.PinLocationRequestModel;
import com.valdaro.vitadrive.rest.model.RESTResponse;
import com.valdaro.vitadrive.rest.model.ServiceLocationRequestModel;
import com.valdaro.vitadrive.rest.model.StopStatusesRequestModel;
import com.valdaro.vitadrive.utility.Vibration;
import com.valdaro.vitadrive.utils.ConnectionHelper;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceActivity extends AbstractActivity implements NavigationView.OnNavigationItemSelectedListener, SchoolServiceMultipleGetInFragment.StartServiceButtonEnabledListener, SchoolServiceMultipleGetInFragment.StartServiceButtonDisableListener, SchoolServiceMultipleGetInFragment.FinishServiceButtonEnabledListener, SchoolServiceMultipleGetInFragment.FinishServiceButtonDisableListener, SchoolServiceOneByOneGetInFragment.OneByOneStartServiceButtonEnabledListener, SchoolServiceOneByOneGetInFragment.OneByOneStartServiceButtonDisableListener, SchoolServiceOneByOneGetInFragment.OneByOneFinishServiceButtonDisableListener, SchoolServiceOneByOneGetInFragment.OneByOneFinishServiceButtonEnabledListener, RingServiceFragment.RingStartServiceButtonEnabledListener, RingServiceFragment.RingStartServiceButtonDisabledListener, RingServiceFragment.RingFinishServiceButtonEnabledListener, RingServiceFragment.RingFinishServiceButtonDisabledListener, TransferServiceFragment.TransferStartServiceButtonEnabledListener, TransferServiceFragment.TransferStartServiceButtonDisabledListener, TransferServiceFragment.TransferFinishServiceButtonEnabledListener, TransferServiceFragment.TransferFinishServiceButtonDisabledListener, TransferServiceFragment.TransferStartServiceTransferButtonEnabledListener, TransferServiceFragment.TransferStartServiceTransferButtonDisabledListener, SendDailyWorkOrderResultListener, PermissionsListener, BluetoothConnectionDialog.BluetoothConnectionListener {

    DailyWorkOrderResult dailyWorkOrderResult;
    public DailyWorkOrder dailyWorkOrder;
    PersonnelStopPassengerAction personnelStopPassengerAction;
    int addPassengerCount = 0;
    boolean mStopDialogClick = false;

    public void showServiceNoUseDialogFragment(String serviceNoUse) {
        final Dialog d = new Dialog(ServiceActivity.this);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setContentView(R.layout.fragment_service_no_use);
        d.setCancelable(false);
        TextView btnClose = (TextView) d.findViewById(R.id.lbl_close);
        TextView lblServiceNoUseDesc = (TextView) d.findViewById(R.id.lbl_service_no_use_desc);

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

    public void showStopDialogFragment(int position) {

        mStopDialogClick = true;
        final Dialog d = new Dialog(ServiceActivity.this);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setContentView(R.layout.fragment_personel_stop_info);
        d.setCancelable(false);
        Button btnClose = (Button) d.findViewById(R.id.btn_close);
        ImageButton btnPassengerCount = (ImageButton) d.findViewById(R.id.ib_add_passenger_count);
        TextView lblStopName = (TextView) d.findViewById(R.id.lbl_stop_name);
        TextView lblPassengerCount = (TextView) d.findViewById(R.id.lbl_passenger_count);
        Button btnStopOk = (Button) d.findViewById(R.id.btn_stop_ok);
        Button btnStopNo = (Button) d.findViewById(R.id.btn_stop_no);
        MaterialNumberPicker[] numberPicker = {(MaterialNumberPicker) d.findViewById(R.id.number_picker)};
        lblStopName.setText(dailyWorkOrderResult.getPassengerStopStatuses().get(position).getDescription() != null ? dailyWorkOrderResult.getPassengerStopStatuses().get(position).getDescription() : "-");
        btnStopOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dailyWorkOrderResult.getPassengerStopStatuses().get(position).setPassengerStopStatus(StopStatus.OK.toString());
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
                    passengerStopStatusesRequestModel.setPassengerStopStatus(StopStatus.OK);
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

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStopDialogClick = false;
                d.dismiss();
            }

        });
        d.show();
    }


    public boolean isOnlineConnect() {

        if (!ConnectionHelper.isConnectedOrConnecting(getApplicationContext())) {

            // A loss is only reported when at least a second has passed since the last one
            boolean firstConnection;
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

    class MyInfoWindowAdapter implements MapboxMap.InfoWindowAdapter {

        private final View myContentsView;

        MyInfoWindowAdapter() {
            myContentsView = getLayoutInflater().inflate(
                    R.layout.view_info_window, null);
        }

    }

    @Override
    public void onExplanationNeeded(List<String> permissionsToExplain) {

    }
}
