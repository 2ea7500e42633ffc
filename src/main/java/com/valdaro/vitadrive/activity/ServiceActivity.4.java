package com.valdaro.vitadrive.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.google.android.material.navigation.NavigationView;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.base.interfaces.PersonnelStopPassengerAction;
import com.valdaro.vitadrive.base.interfaces.SendDailyWorkOrderResultListener;
import com.valdaro.vitadrive.base.interfaces.ServiceNoUseListener;
import com.valdaro.vitadrive.base.interfaces.StartServiceClickListener;
import com.valdaro.vitadrive.fragment.dailyworkorder.RingServiceFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.SchoolServiceMultipleGetInFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.SchoolServiceOneByOneGetInFragment;
import com.valdaro.vitadrive.fragment.dailyworkorder.TransferServiceFragment;
import com.valdaro.vitadrive.fragment.dialog.BluetoothConnectionDialog;
import com.valdaro.vitadrive.fragment.dialog.LoadingDialogFragment;
import com.valdaro.vitadrive.model.entity.ServiceType;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrder;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrderResult;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStatus;
import com.valdaro.vitadrive.model.entity.dailyworkorder.StopStatus;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.squareup.picasso.Picasso;

public class ServiceActivity extends AbstractActivity implements NavigationView.OnNavigationItemSelectedListener,
        SchoolServiceMultipleGetInFragment.StartServiceButtonEnabledListener,SchoolServiceMultipleGetInFragment.StartServiceButtonDisableListener,
        SchoolServiceMultipleGetInFragment.FinishServiceButtonEnabledListener,SchoolServiceMultipleGetInFragment.FinishServiceButtonDisableListener,
        SchoolServiceOneByOneGetInFragment.OneByOneStartServiceButtonEnabledListener,SchoolServiceOneByOneGetInFragment.OneByOneStartServiceButtonDisableListener
        ,SchoolServiceOneByOneGetInFragment.OneByOneFinishServiceButtonDisableListener,
        SchoolServiceOneByOneGetInFragment.OneByOneFinishServiceButtonEnabledListener,
        RingServiceFragment.RingStartServiceButtonEnabledListener, RingServiceFragment.RingStartServiceButtonDisabledListener,
        RingServiceFragment.RingFinishServiceButtonEnabledListener, RingServiceFragment.RingFinishServiceButtonDisabledListener,
        TransferServiceFragment.TransferStartServiceButtonEnabledListener,
        TransferServiceFragment.TransferStartServiceButtonDisabledListener,
        TransferServiceFragment.TransferFinishServiceButtonEnabledListener,
        TransferServiceFragment.TransferFinishServiceButtonDisabledListener,
        TransferServiceFragment.TransferStartServiceTransferButtonEnabledListener,
        TransferServiceFragment.TransferStartServiceTransferButtonDisabledListener,
        SendDailyWorkOrderResultListener, PermissionsListener, BluetoothConnectionDialog.BluetoothConnectionListener {
    public DailyWorkOrder dailyWorkOrder;
    public TextView lblStatusName;
    DailyWorkOrderResult dailyWorkOrderResult;
    ImageView ivStartService;
    TextView lblTransferAddress;

    RelativeLayout rlStartServiceTransfer;

    LinearLayout llStartService;
    TextView lblAddressTitleTransfer;
    TextView lblStartTransfer;
    TextView lblStatusTitle;

    TextView lblStartService;
    TextView lblStatusDescription;
    private ImageButton arrowBottom;

    private RelativeLayout rlMultipleNavigation;
    private LinearLayout llStartArea;
    boolean isStartedClickEnabled = false;


    ImageView ivStatusInfo;

    StartServiceClickListener startServiceClickListener;
    PersonnelStopPassengerAction personnelStopPassengerAction;
    ServiceNoUseListener serviceNoUseListener;
    int serviceCapacity = 48;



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
        serviceCapacity = dailyWorkOrder.getCapacity();


    }



    public void statusControl(DailyWorkOrderResult dailyWorkOrderResult) {
        if (dailyWorkOrderResult != null && dailyWorkOrder != null) {

            if (dailyWorkOrderResult.getStatus() == ResultStatus.WAITING_FOR_START_TIME_VALIDATION) {
                lblStatusTitle.setText("Başlatma saatleri içinde değilsiniz.");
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
                lblStatusTitle.setText("Yoklama Alın.");
                lblStatusDescription.setText("Servise başlamak için yoklama alın. Servisteki yolcuları sağa, eksik yolcuları sola doğru çekin.");
                lblStatusName.setText("Yoklama Alın");
                Picasso.get().load(R.drawable.attendance_record).into(ivStatusInfo);
                llStartArea.setVisibility(View.GONE);
            } else if (dailyWorkOrderResult.getStatus() == ResultStatus.WAITING_FOR_FINISH_LOCATION_VALIDATION) {

                lblStatusTitle.setText("Bitirme alanına gidin.");
                lblStatusDescription.setText("Servisi bitirebilmek için bitirme alanında olmanız gerekir.");

                lblAddressTitleTransfer.setText("BIRAKILIŞ ADRESİ");
                if (dailyWorkOrder.getServiceType() == ServiceType.TRANSFER) {
                    if (dailyWorkOrder.getStops() != null && dailyWorkOrder.getStops().size() != 0) {
                        lblStatusName.setText(dailyWorkOrder.getStops().get(0).getDescription());
                        lblTransferAddress.setText(dailyWorkOrder.getStops().get(0).getLocation().getDropOffAddress());
                    }
                }

            } else if (dailyWorkOrderResult.getStatus() == ResultStatus.WAITING_FOR_START_LOCATION_VALIDATION) {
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



    public void openLoadingDialog(){
        LoadingDialogFragment loadingDialogFragment = LoadingDialogFragment.newInstance(8, 4.0F, true, false);
        loadingDialogFragment.show(getFragmentManager(), "blur_loading_dialog");
    }

    public void closeLoadingDialog(){
        LoadingDialogFragment dialog = (LoadingDialogFragment) getFragmentManager().findFragmentByTag("blur_loading_dialog");

        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
