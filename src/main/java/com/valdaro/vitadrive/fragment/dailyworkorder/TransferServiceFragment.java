/*
 * Drives one transfer-type daily work order through the status sequence held in the inherited
 * dailyWorkOrderResult: waiting for the start time, checking the start area, picking passengers up
 * by swiping rows, checking the finish area, waiting for the finish time, confirming and
 * completing. doAction is the single entry point. It switches on the current status, rebinds the
 * stop list, reports the status to the server and, when the reply arrives, writes the next status
 * through the DAO; that write's completion calls doAction again, so the flow steps forward one
 * state per round trip. The hosting ServiceActivity sends button presses in through
 * onStartServiceClickListener, which sets isStartServiceClick, and that flag gates the area checks
 * and both confirmations. Button state goes back to the host through six small listener interfaces
 * and SendDailyWorkOrderResultListener, and two countdown timers delay the time-validation states.
 */
package com.valdaro.vitadrive.fragment.dailyworkorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.activity.ServiceActivity;
import com.valdaro.vitadrive.adapter.dailyworkorder.GetInRecyclerViewAdapter;
import com.valdaro.vitadrive.base.interfaces.ItemClickPutPosition;
import com.valdaro.vitadrive.base.interfaces.RedoClick;
import com.valdaro.vitadrive.base.interfaces.SendDailyWorkOrderResultListener;
import com.valdaro.vitadrive.base.interfaces.StartServiceClickListener;
import com.valdaro.vitadrive.callback.ServiceRouteSwipeCallback;
import com.valdaro.vitadrive.model.DBContext;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrder;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStatus;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStopStatus;
import com.valdaro.vitadrive.model.entity.dailyworkorder.StopStatus;
import com.valdaro.vitadrive.rest.VitaREST;
import com.valdaro.vitadrive.rest.model.DailyWorkOrderResultRequestModel;
import com.valdaro.vitadrive.rest.model.PinLocationRequestModel;
import com.valdaro.vitadrive.rest.model.RESTResponse;
import com.valdaro.vitadrive.rest.model.ServiceLocationRequestModel;
import com.valdaro.vitadrive.rest.model.StopStatusesRequestModel;
import com.valdaro.vitadrive.utility.Vibration;
import com.valdaro.vitadrive.utility.adapter.CountDownTimerAdapter;
import com.valdaro.vitadrive.utility.view.MessageBox;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives the activity's main button through StartServiceClickListener, row taps through
 * ItemClickPutPosition, and redo clicks through RedoClick, whose handler is empty. The host must
 * be a ServiceActivity, because onAttach and many callbacks cast the activity to that type and
 * would throw ClassCastException otherwise.
 */
public class TransferServiceFragment extends ServiceFragment implements StartServiceClickListener, ItemClickPutPosition, RedoClick {

    /**
     * Log tag for the Log.e calls in this class; it is the fully qualified class name.
     */
    public static final String TAG = TransferServiceFragment.class.getName();
    /**
     * Passed unchanged to every GetInRecyclerViewAdapter built in this class. Nothing in this
     * class assigns it, so it keeps the int default of 0 unless code in the same package sets it.
     */
    int approacItemPosition;
    /**
     * Key for every DAO write of the result. doAction overwrites it with the order's id, and
     * onStartServiceClickListener with the id the activity passes, so the most recent caller
     * decides which record later writes go to.
     */
    long dailyWorkOrderId;
    /**
     * Button-state callbacks set by the host, either through the setters below or directly because
     * they are public. doAction calls them on entering a status to turn the activity's start,
     * start-transfer and finish buttons on or off. Each call sits behind a null check, so nothing
     * happens until the host has registered them.
     */
    public TransferStartServiceButtonEnabledListener transferStartServiceButtonEnabledListener;
    public TransferStartServiceButtonDisabledListener transferStartServiceButtonDisabledListener;
    public TransferStartServiceTransferButtonEnabledListener transferStartServiceTransferButtonEnabledListener;
    public TransferStartServiceTransferButtonDisabledListener transferStartServiceTransferButtonDisabledListener;
    public TransferFinishServiceButtonEnabledListener transferFinishServiceButtonEnabledListener;
    public TransferFinishServiceButtonDisabledListener transferFinishServiceButtonDisabledListener;
    /**
     * Receives the current result each time a state is entered and after each saved swipe. Whether
     * it is null also decides, in WAITING_FOR_FINISH_LOCATION_VALIDATION, if the finish button is
     * enabled or the activity is finished instead.
     */
    SendDailyWorkOrderResultListener sendDailyWorkOrderResultListener;
    /**
     * The order being driven. Each doAction call replaces it, and the dialogs read it when they
     * re-enter doAction.
     */
    private DailyWorkOrder dailyWorkOrder;
    /**
     * One timer for each time-validation state. Each timer is cancelled before it is replaced, so
     * re-entering the same state, for example after a button press, does not leave two timers
     * running that would both advance the status when they expire.
     */
    private CountDownTimer countDownTimerForStartTimeValidation, countDownTimerForFinishTimeValidation;
    /**
     * isStartServiceClick records a press of the activity's main button. It gates the start-area
     * check, the READY_FOR_STARTED_WITH_TRANSFER report, the finish-area check and the finish
     * dialog, and it is cleared after the start is saved, after a swipe is saved, and when the
     * finish dialog opens or closes. mFinishedDialogClick stays true while the finish dialog is
     * up, so repeated reports do not open a second copy.
     */
    private boolean isStartServiceClick = false, mFinishedDialogClick = false, mStartedDialogClick = false;
    /**
     * Read on every gesture by the swipe callback's isItemViewSwipeEnabled. It becomes false once
     * every stop is settled, which freezes the list. Nothing in this class sets it back to true.
     */
    boolean isSwipeEnable = true;
    /**
     * Set when the stop-contact dialog opens and cleared by that dialog's buttons.
     */
    private boolean navigationDialogShown = false;

    /**
     * Stores the order id in the arguments Bundle under EXTRA_ORDER_ID. The platform keeps
     * fragment arguments across re-creation and rebuilds fragments through the no-argument
     * constructor, so the id survives where constructor parameters would not.
     */
    public static TransferServiceFragment newInstance(long dailyWorkOrderId) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_ORDER_ID, dailyWorkOrderId);
        TransferServiceFragment transferServiceFragment = new TransferServiceFragment();
        transferServiceFragment.setArguments(bundle);
        return transferServiceFragment;
    }

    /**
     * Called by the activity through onStartServiceClickListener, by both dialogs, and by its own
     * DAO completion callbacks. Each call rebinds the two contact buttons and then runs exactly
     * one case for the current status. A status only changes inside asynchronous callbacks, so a
     * single call never passes through two states at once.
     */
    @Override
    public void doAction(final DailyWorkOrder dailyWorkOrder) {
        // The field is set first so that the dialogs and other methods, which read the field, use
        // the same order that the callbacks below capture as the final parameter.
        this.dailyWorkOrder = dailyWorkOrder;
        dailyWorkOrderId = dailyWorkOrder.getId();
        // The header shows both the result and the order, so it is refreshed only once a result
        // exists.
        if (dailyWorkOrder != null && dailyWorkOrderResult != null) {
            updateHeader(dailyWorkOrderResult, dailyWorkOrder);
        }

        // The listeners are reassigned on every doAction call, and each click reads the status at
        // click time. Contact is refused only while the status is
        // WAITING_FOR_START_TIME_VALIDATION. The number comes from the order's first stop, so an
        // order with no stops makes get(0) throw IndexOutOfBoundsException on click.
        ibMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dailyWorkOrderResult.getStatus() != ResultStatus.WAITING_FOR_START_TIME_VALIDATION) {
                    if (dailyWorkOrder.getStops().get(0).getPhoneNumber() != null && !dailyWorkOrder.getStops().get(0).getPhoneNumber().isEmpty()) {
                        // The stored number is prefixed with "0" and wrapped in a smsto: URI.
                        // ACTION_SENDTO opens a composer addressed to that number and does not
                        // send anything by itself.
                        Uri uri = Uri.parse("smsto:0" + dailyWorkOrder.getStops().get(0).getPhoneNumber());

                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                        startActivity(sendIntent);
                    } else {
                        Toast.makeText(getBaseActivity(), "Sisteme kaydedilmiş bir telefon numarası bulunamadı.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "Yolcu ile ancak transfer saatleri içerisinde iletişim kurabilirsiniz.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Uses the same status gate and first-stop number as the message button. ACTION_DIAL only
        // fills in the dialer, so the driver still has to place the call.
        ibPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dailyWorkOrderResult.getStatus() != ResultStatus.WAITING_FOR_START_TIME_VALIDATION) {
                    if (dailyWorkOrder.getStops().get(0).getPhoneNumber() != null && !dailyWorkOrder.getStops().get(0).getPhoneNumber().isEmpty()) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:0" + dailyWorkOrder.getStops().get(0).getPhoneNumber()));
                        startActivity(intent);
                    } else {
                        Toast.makeText(getBaseActivity(), "Sisteme kaydedilmiş bir telefon numarası bulunamadı.", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getContext(), "Yolcu ile ancak transfer saatleri içerisinde iletişim kurabilirsiniz.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Most cases follow the same pattern: toggle the host's buttons, rebind the stop list,
        // report the current status with every stop to the server, and on the reply write the next
        // status through the DAO, whose completion re-enters doAction. The states run in this
        // order: INITIAL, WAITING_FOR_START_TIME_VALIDATION,
        // WAITING_FOR_START_LOCATION_VALIDATION, READY_FOR_STARTED_WITH_TRANSFER,
        // STARTED_WITH_TRANSFER_GET_IN, WAITING_FOR_FINISH_LOCATION_VALIDATION,
        // WAITING_FOR_FINISH_TIME_VALIDATION, READY_FOR_TRANSFER_GET_OFF_FINISH, FINISHED. Any
        // other status falls to default and does nothing.
        switch (dailyWorkOrderResult.getStatus()) {
            case INITIAL:
                // Hands the result to the host and turns the transfer start button off, since no
                // start is possible before the time checks.
                if (sendDailyWorkOrderResultListener != null && transferStartServiceButtonDisabledListener != null) {

                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    transferStartServiceTransferButtonDisabledListener.onTransferStartserviceTransferButtonDisabledListener();
                }

                // A new adapter is built on every entry, so the rows always reflect the current
                // stop statuses. This fragment is passed in as the row callback.
                rvRouteList.setAdapter(new GetInRecyclerViewAdapter(getBaseActivity(), dailyWorkOrderResult.getStopStatuses(), approacItemPosition, this, false, null));

                // The request carries the order id, the work item id, the status being reported
                // and one entry per stop.
                final DailyWorkOrderResultRequestModel requestModel = new DailyWorkOrderResultRequestModel();
                final List<StopStatusesRequestModel> stopStatusesRequestModels = new ArrayList<>();

                requestModel.setId(dailyWorkOrder.getId());
                requestModel.setWorkItemId(dailyWorkOrder.getWorkItemId());
                requestModel.setStatus(ResultStatus.INITIAL);


                // Copies each stop into request form. The pin coordinates are narrowed from double
                // to float; a float between 32 and 64 has a step of about 3.8e-6 degrees, roughly
                // 0.4 m of latitude. The status is sent as the enum's toString, and unlike the
                // single-stop swipe requests no phone number is copied.
                for (ResultStopStatus item : dailyWorkOrderResult.getStopStatuses()) {
                    final PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                    final ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                    final StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();

                    serviceLocationRequestModel.setLatitude((float) item.getPinLocation().getLocation().getLatitude());
                    serviceLocationRequestModel.setLongitude((float) item.getPinLocation().getLocation().getLongitude());

                    pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                    pinLocationRequestModel.setDescription(item.getPinLocation().getDescription());
                    pinLocationRequestModel.setTitle(item.getPinLocation().getTitle());

                    stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                    stopStatusesRequestModel.setStopStatus(item.getStopStatus().toString());
                    stopStatusesRequestModels.add(stopStatusesRequestModel);
                }

                requestModel.setStopStatuses(stopStatusesRequestModels);

                // Any reply that reaches onResponse advances the status, whatever its HTTP code or
                // body. Only a transport failure, handled in onFailure, leaves the status
                // unchanged; it shows a retry toast and nothing here resends the request.
                VitaREST.getInstance().setDailyWorkOrderResultTransferService(requestModel, new retrofit2.Callback<RESTResponse<Boolean>>() {
                    @Override
                    public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                        // The status changes in memory first and is then persisted. The DAO
                        // completion re-enters doAction, so WAITING_FOR_START_TIME_VALIDATION runs
                        // only after the write has finished, and it runs even when databaseError
                        // is set.
                        dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_START_TIME_VALIDATION);
                        DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                doAction(dailyWorkOrder);
                            }

                        });

                    }

                    @Override
                    public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                        Toast.makeText(getBaseActivity(), "Bir hata oluştu tekrar dene", Toast.LENGTH_SHORT).show();
                    }
                });

                break;
            // Same report as INITIAL, but carrying this status. From this state on the passenger
            // info block is hidden.
            case WAITING_FOR_START_TIME_VALIDATION:
                lnTransferUserInfo.setVisibility(View.GONE);
                if (sendDailyWorkOrderResultListener != null && transferStartServiceButtonDisabledListener != null) {
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    transferStartServiceTransferButtonDisabledListener.onTransferStartserviceTransferButtonDisabledListener();
                }
                rvRouteList.setAdapter(new GetInRecyclerViewAdapter(getBaseActivity(), dailyWorkOrderResult.getStopStatuses(), approacItemPosition, this, false, null));
                final DailyWorkOrderResultRequestModel requestModelWaitingForStartTimeValidation = new DailyWorkOrderResultRequestModel();
                final List<StopStatusesRequestModel> stopStatusesRequestModelsWaitingForStartTimeValidation = new ArrayList<>();

                requestModelWaitingForStartTimeValidation.setId(dailyWorkOrder.getId());
                requestModelWaitingForStartTimeValidation.setWorkItemId(dailyWorkOrder.getWorkItemId());
                requestModelWaitingForStartTimeValidation.setStatus(ResultStatus.WAITING_FOR_START_TIME_VALIDATION);


                for (ResultStopStatus item : dailyWorkOrderResult.getStopStatuses()) {
                    final PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                    final ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                    final StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();

                    serviceLocationRequestModel.setLatitude((float) item.getPinLocation().getLocation().getLatitude());
                    serviceLocationRequestModel.setLongitude((float) item.getPinLocation().getLocation().getLongitude());

                    pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                    pinLocationRequestModel.setDescription(item.getPinLocation().getDescription());
                    pinLocationRequestModel.setTitle(item.getPinLocation().getTitle());

                    stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                    stopStatusesRequestModel.setStopStatus(item.getStopStatus().toString());
                    stopStatusesRequestModelsWaitingForStartTimeValidation.add(stopStatusesRequestModel);
                }

                requestModelWaitingForStartTimeValidation.setStopStatuses(stopStatusesRequestModelsWaitingForStartTimeValidation);

                VitaREST.getInstance().setDailyWorkOrderResultTransferService(requestModelWaitingForStartTimeValidation, new retrofit2.Callback<RESTResponse<Boolean>>() {
                    @Override
                    public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                        // With no start time on the order, the time check is skipped and the
                        // status moves straight to WAITING_FOR_START_LOCATION_VALIDATION.
                        if (dailyWorkOrder.getStartTime() == null) {
                            dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_START_LOCATION_VALIDATION);
                            DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    doAction(dailyWorkOrder);
                                }
                            });
                        } else {
                            // Cancelling before replacing keeps a repeat entry into this state
                            // from leaving an older timer that would advance the status a second
                            // time.
                            if (countDownTimerForStartTimeValidation != null) {
                                countDownTimerForStartTimeValidation.cancel();
                            }
                            // The delay is startTime - tolerance * 60000 - now, in milliseconds,
                            // with a tick every second, so the timer fires when the tolerance
                            // window before the start opens. Example: start 09:00, tolerance 15
                            // minutes, now 08:30 gives 1,800,000 - 900,000 = 900,000 ms, so
                            // onFinish runs at 08:45.
                            countDownTimerForStartTimeValidation = new CountDownTimerAdapter(dailyWorkOrder.getStartTime() - (dailyWorkOrder.getStartTimeToleranceInMinute() * 60000) - System.currentTimeMillis(), 1000) {
                                @Override
                                public void onFinish() {
                                    // When the timer expires the status advances and is persisted,
                                    // and doAction then runs the start-location case.
                                    dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_START_LOCATION_VALIDATION);
                                    DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                            doAction(dailyWorkOrder);
                                        }
                                    });
                                }
                            }.start();
                        }
                    }

                    @Override
                    public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                        Toast.makeText(getBaseActivity(), "Bir hata oluştu tekrar dene", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            // Reports this status and, on the reply, decides whether the driver may start. An
            // order without start areas becomes READY_FOR_STARTED_WITH_TRANSFER at once. Otherwise
            // the area check runs only while isStartServiceClick is set, so entering this state
            // without a button press just waits.
            case WAITING_FOR_START_LOCATION_VALIDATION:

                lnTransferUserInfo.setVisibility(View.GONE);
                // Turns the transfer start button on, so the driver's press can trigger the area
                // check below.
                if (sendDailyWorkOrderResultListener != null && transferStartServiceButtonEnabledListener != null) {
                    transferStartServiceTransferButtonEnabledListener.onTransferStartserviceTransferButtonEnabledListener();
                }
                rvRouteList.setAdapter(new GetInRecyclerViewAdapter(getBaseActivity(), dailyWorkOrderResult.getStopStatuses(), approacItemPosition, this, false, null));
                final DailyWorkOrderResultRequestModel requestModelWaitingForStartLocationValidation = new DailyWorkOrderResultRequestModel();
                final List<StopStatusesRequestModel> stopStatusesRequestModelsWaitingForStartLocationValidation = new ArrayList<>();
                requestModelWaitingForStartLocationValidation.setId(dailyWorkOrder.getId());
                requestModelWaitingForStartLocationValidation.setWorkItemId(dailyWorkOrder.getWorkItemId());
                requestModelWaitingForStartLocationValidation.setStatus(ResultStatus.WAITING_FOR_START_LOCATION_VALIDATION);


                for (ResultStopStatus item : dailyWorkOrderResult.getStopStatuses()) {
                    final PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                    final ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                    final StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();

                    serviceLocationRequestModel.setLatitude((float) item.getPinLocation().getLocation().getLatitude());
                    serviceLocationRequestModel.setLongitude((float) item.getPinLocation().getLocation().getLongitude());

                    pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                    pinLocationRequestModel.setDescription(item.getPinLocation().getDescription());
                    pinLocationRequestModel.setTitle(item.getPinLocation().getTitle());

                    stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                    stopStatusesRequestModel.setStopStatus(item.getStopStatus().toString());
                    stopStatusesRequestModelsWaitingForStartLocationValidation.add(stopStatusesRequestModel);
                }

                requestModelWaitingForStartLocationValidation.setStopStatuses(stopStatusesRequestModelsWaitingForStartLocationValidation);

                VitaREST.getInstance().setDailyWorkOrderResultTransferService(requestModelWaitingForStartLocationValidation, new retrofit2.Callback<RESTResponse<Boolean>>() {
                    @Override
                    public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                        if (dailyWorkOrder.getStartAreas() != null && dailyWorkOrder.getStartAreas().size() != 0) {
                            if (isStartServiceClick) {
                                // The location is read from the hosting ServiceActivity. With no
                                // fix yet the driver sees a toast, the result is handed to the
                                // host, and the status stays until the next press.
                                if (((ServiceActivity) getBaseActivity()).getLastLocation() != null) {
                                    Log.e(TAG, "" + ((ServiceActivity) getBaseActivity()).getLastLocation());
                                    // distanceBetween writes the distance in metres to index 0 and
                                    // the bearing to index 1 when the array holds two slots. Only
                                    // the first start area is compared. Example: with a tolerance
                                    // of 100 m, 85.3 m passes and the status becomes
                                    // READY_FOR_STARTED_WITH_TRANSFER, while 120 m shows the
                                    // snackbar and the status stays.
                                    float[] distanceToStartArea = new float[2];
                                    android.location.Location.distanceBetween(((ServiceActivity) getBaseActivity()).getLastLocation().getLatitude(),
                                            ((ServiceActivity) getBaseActivity()).getLastLocation().getLongitude(),
                                            dailyWorkOrder.getStartAreas().get(0).getLatitude(),
                                            dailyWorkOrder.getStartAreas().get(0).getLongitude(),
                                            distanceToStartArea);

                                    if (distanceToStartArea[0] <= dailyWorkOrder.getStartAreaToleranceInMeter()) {
                                        dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_STARTED_WITH_TRANSFER);
                                        DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                doAction(dailyWorkOrder);
                                            }
                                        });

                                    } else {
                                        // The snackbar appears only while the status is still
                                        // WAITING_FOR_START_LOCATION_VALIDATION. The status is
                                        // left as it is, so the driver can move closer and press
                                        // again.
                                        if (dailyWorkOrderResult.getStatus() == ResultStatus.WAITING_FOR_START_LOCATION_VALIDATION) {
                                            MessageBox.SnackBar.showStatusSnackbar(getBaseActivity(), R.drawable.nav_red_info, "Başlatma alanına gidin.", "Transferi başlatabilmek için başlatma alanında olmanız gerekir.");
                                        }
                                    }
                                } else {
                                    Toast.makeText(getContext(), "Konumunuz Alınamıyor...", Toast.LENGTH_SHORT).show();
                                    if (sendDailyWorkOrderResultListener != null && transferStartServiceButtonEnabledListener != null) {
                                        sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                                    }
                                }
                            }
                        } else {
                            // Without start areas there is nothing to check, so the start is
                            // allowed straight away.
                            dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_STARTED_WITH_TRANSFER);
                            DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    doAction(dailyWorkOrder);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                        Toast.makeText(getBaseActivity(), "Bir hata oluştu tekrar dene", Toast.LENGTH_SHORT).show();
                    }
                });


                break;
            // The start is reported only while isStartServiceClick is set. After a passed area
            // check the flag is still set from that same press, so the flow continues straight to
            // STARTED_WITH_TRANSFER_GET_IN. After a skipped area check (no start areas) it waits
            // here for a press.
            case READY_FOR_STARTED_WITH_TRANSFER:

                lnTransferUserInfo.setVisibility(View.GONE);
                if (sendDailyWorkOrderResultListener != null && transferStartServiceButtonEnabledListener != null) {
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    transferStartServiceTransferButtonEnabledListener.onTransferStartserviceTransferButtonEnabledListener();
                }
                rvRouteList.setAdapter(new GetInRecyclerViewAdapter(getBaseActivity(), dailyWorkOrderResult.getStopStatuses(), approacItemPosition, this, false, null));
                if (isStartServiceClick) {
                    DailyWorkOrderResultRequestModel requestModelReadyForTransferStarted = new DailyWorkOrderResultRequestModel();
                    List<StopStatusesRequestModel> stopStatusesRequestModelsReadyForTransferStarted = new ArrayList<>();
                    requestModelReadyForTransferStarted.setId(dailyWorkOrder.getId());
                    requestModelReadyForTransferStarted.setWorkItemId(dailyWorkOrder.getWorkItemId());
                    requestModelReadyForTransferStarted.setStatus(ResultStatus.READY_FOR_STARTED_WITH_TRANSFER);

                    for (ResultStopStatus item : dailyWorkOrderResult.getStopStatuses()) {
                        PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                        ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                        StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();

                        serviceLocationRequestModel.setLatitude((float) item.getPinLocation().getLocation().getLatitude());
                        serviceLocationRequestModel.setLongitude((float) item.getPinLocation().getLocation().getLongitude());

                        pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                        pinLocationRequestModel.setDescription(item.getPinLocation().getDescription());
                        pinLocationRequestModel.setTitle(item.getPinLocation().getTitle());

                        stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                        stopStatusesRequestModel.setStopStatus(item.getStopStatus().toString());
                        stopStatusesRequestModelsReadyForTransferStarted.add(stopStatusesRequestModel);
                    }

                    requestModelReadyForTransferStarted.setStopStatuses(stopStatusesRequestModelsReadyForTransferStarted);

                    VitaREST.getInstance().setDailyWorkOrderResultTransferService(requestModelReadyForTransferStarted, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            // Once the server has answered, the pickup phase begins.
                            dailyWorkOrderResult.setStatus(ResultStatus.STARTED_WITH_TRANSFER_GET_IN);
                            DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    // The flag is cleared only after the write completes, so
                                    // states that test it later need a new press.
                                    isStartServiceClick = false;
                                    doAction(dailyWorkOrder);
                                }
                            });
                        }

                        @Override
                        public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                            Toast.makeText(getBaseActivity(), "Bir hata oluştu tekrar dene", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                break;
            // Pickup phase. It tells the activity the service has started, turns the finish button
            // off and lets the driver mark each passenger by swiping rows. An ItemTouchHelper is
            // attached every time this case runs.
            case STARTED_WITH_TRANSFER_GET_IN:

                lnTransferUserInfo.setVisibility(View.GONE);
                ((ServiceActivity) getBaseActivity()).serviceStarted();

                if (transferStartServiceButtonEnabledListener != null && sendDailyWorkOrderResultListener != null) {
                    transferFinishServiceButtonDisabledListener.onTransferFinishserviceButtonDisabledListener();
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                }
                rvRouteList.setAdapter(new GetInRecyclerViewAdapter(getBaseActivity(), dailyWorkOrderResult.getStopStatuses(), approacItemPosition, this, false, null));

                // Handles swipes in both directions. A right swipe moves a stop forward:
                // NOT_CHECKED or NOT_ATTENDED to GET_IN, and GET_IN to GET_OFF. A left swipe asks
                // for confirmation and then marks the stop NOT_ATTENDED. Each accepted swipe sends
                // that one stop to the server and, if the body's status code is 200, persists the
                // whole result.
                ServiceRouteSwipeCallback simpleCallback = new ServiceRouteSwipeCallback(getBaseActivity(), ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {

                    @Override
                    public boolean isItemViewSwipeEnabled() {
                        if (isSwipeEnable) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, final int swipeDir) {
                        // The layout position is used directly as an index into the stop list, so
                        // the adapter must show the stops in list order with no extra rows.
                        // stopStatus is that same list element, so changes through either
                        // reference are the same change.
                        final int viewHolderPosition = viewHolder.getLayoutPosition();
                        final ResultStopStatus stopStatus = dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition);

                        // The callback was built with the absolute LEFT and RIGHT flags, so
                        // swipeDir arrives as one of those two values.
                        if (swipeDir == ItemTouchHelper.LEFT) {
                            // Left swipe asks for confirmation before marking the passenger as not attended
                            if (stopStatus.getStopStatus() != StopStatus.GET_OFF && stopStatus.getStopStatus() != StopStatus.NOT_ATTENDED) {
                                // The dialog is built on getActivity(). Stops already GET_OFF or
                                // NOT_ATTENDED skip it and are rejected below.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("Binmedi!");
                                builder.setMessage(dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).getPinLocation().getDescription() + " adlı yolcuyu binmedi olarak işaretlemek istediğinize emin misiniz?");
                                builder.setNegativeButton("İPTAL", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // Cancel clears the row's swipe flag and redraws the row,
                                        // so it slides back with its status untouched.
                                        dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).setSwipe(false);
                                        rvRouteList.getAdapter().notifyItemChanged(viewHolderPosition);
                                        dialogInterface.dismiss();
                                    }
                                });
                                builder.setPositiveButton("BİNMEDİ", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // The status is set before the request is sent, so the row
                                        // shows NOT_ATTENDED at once; a failed request below sets
                                        // it back.
                                        stopStatus.setStopStatus(StopStatus.NOT_ATTENDED);
                                        dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).setStopStatus(StopStatus.NOT_ATTENDED);
                                        rvRouteList.getAdapter().notifyItemChanged(viewHolderPosition);

                                        // Builds a single-stop request. Unlike the state reports,
                                        // it holds only this stop, uses the device's last location
                                        // instead of the stop's pin, and includes the phone
                                        // number. Any exception while reading the location, such
                                        // as a null last location, falls back to 0,0.
                                        DailyWorkOrderResultRequestModel requestModel = new DailyWorkOrderResultRequestModel();
                                        List<StopStatusesRequestModel> stopStatusesRequestModels = new ArrayList<>();
                                        requestModel.setId(dailyWorkOrder.getId());
                                        requestModel.setWorkItemId(dailyWorkOrder.getWorkItemId());
                                        PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                                        ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                                        StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();
                                        try {
                                            serviceLocationRequestModel.setLatitude((float) ((ServiceActivity) getBaseActivity()).getLastLocation().getLatitude());
                                            serviceLocationRequestModel.setLongitude((float) ((ServiceActivity) getBaseActivity()).getLastLocation().getLongitude());
                                        } catch (Exception ex) {
                                            serviceLocationRequestModel.setLatitude(0);
                                            serviceLocationRequestModel.setLongitude(0);
                                            ex.printStackTrace();
                                        }
                                        pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                                        pinLocationRequestModel.setDescription(dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).getPinLocation().getDescription());
                                        pinLocationRequestModel.setTitle(dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).getPinLocation().getTitle());
                                        pinLocationRequestModel.setPhoneNumber(dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).getPinLocation().getPhoneNumber());
                                        requestModel.setStatus(ResultStatus.STARTED_WITH_TRANSFER_GET_IN);
                                        stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                                        // Only these three statuses map to a string. In this
                                        // branch the status is always NOT_ATTENDED at this point.
                                        if (stopStatus.getStopStatus() == StopStatus.GET_IN) {
                                            stopStatusesRequestModel.setStopStatus("GET_IN");
                                        } else if (stopStatus.getStopStatus() == StopStatus.GET_OFF) {
                                            stopStatusesRequestModel.setStopStatus("GET_OFF");
                                        } else if (stopStatus.getStopStatus() == StopStatus.NOT_ATTENDED) {
                                            stopStatusesRequestModel.setStopStatus("NOT_ATTENDED");
                                        }
                                        stopStatusesRequestModels.add(stopStatusesRequestModel);
                                        requestModel.setStopStatuses(stopStatusesRequestModels);
                                        VitaREST.getInstance().setDailyWorkOrderResultTransferService(requestModel, new Callback<RESTResponse<Boolean>>() {
                                            @Override
                                            public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                                                // Success needs a non-null body whose status code is
                                                // 200. Any other reply, including an HTTP error with
                                                // no body, sets the stop to NOT_CHECKED, redraws the
                                                // row and shows a toast.
                                                if (response.body() != null && response.body().getStatusCode() == 200) {
                                                    DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                        @Override
                                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                            // After the write the host gets the result and the
                                                            // press flag is cleared. If no stop is still
                                                            // NOT_CHECKED or GET_IN, swiping is frozen and the
                                                            // order moves to
                                                            // WAITING_FOR_FINISH_LOCATION_VALIDATION, which is
                                                            // persisted before doAction runs.
                                                            sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                                                            isStartServiceClick = false;
                                                            if (checkAllStopStatusesOk(dailyWorkOrderResult.getStopStatuses())) {
                                                                isSwipeEnable = false;
                                                                dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_FINISH_LOCATION_VALIDATION);
                                                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                                    @Override
                                                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                                        doAction(dailyWorkOrder);
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).setStopStatus(StopStatus.NOT_CHECKED);
                                                    rvRouteList.getAdapter().notifyItemChanged(viewHolderPosition);
                                                    Toast.makeText(getContext(), "Bir hata oluştu tekrar dene", Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                                                // A transport failure also sets the stop to
                                                // NOT_CHECKED, so the driver can swipe it again.
                                                dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).setStopStatus(StopStatus.NOT_CHECKED);
                                                rvRouteList.getAdapter().notifyItemChanged(viewHolderPosition);
                                                Toast.makeText(getContext(), "Bir hata oluştu tekrar dene Failure", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                });
                                builder.show();
                            } else {
                                // The stop is already GET_OFF or NOT_ATTENDED, so the left swipe
                                // is rejected and the row is restored.
                                dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).setSwipe(false);
                                rvRouteList.getAdapter().notifyItemChanged(viewHolderPosition);
                                Toast.makeText(getBaseActivity(), "Bu yolcu için daha önce işlem yaptınız...", Toast.LENGTH_SHORT).show();
                            }
                        } else if (stopStatus.getStopStatus() != StopStatus.NOT_CHECKED && stopStatus.getStopStatus() != StopStatus.GET_IN && stopStatus.getStopStatus() != StopStatus.NOT_ATTENDED) {
                            dailyWorkOrderResult.getStopStatuses().get(viewHolder.getLayoutPosition()).setSwipe(false);
                            rvRouteList.getAdapter().notifyItemChanged(viewHolder.getLayoutPosition());
                            Toast.makeText(getBaseActivity(), "Bu yolcu için daha önce işlem yaptınız...", Toast.LENGTH_SHORT).show();
                        } else {
                            // Here swipeDir is always RIGHT, so each ternary takes its first
                            // value. Traced: NOT_CHECKED becomes GET_IN, GET_IN becomes GET_OFF,
                            // and NOT_ATTENDED becomes GET_IN.
                            if (stopStatus.getStopStatus() == StopStatus.NOT_CHECKED) {
                                stopStatus.setStopStatus(swipeDir == ItemTouchHelper.RIGHT ? StopStatus.GET_IN : StopStatus.NOT_ATTENDED);
                                stopStatus.setStopStatus(StopStatus.GET_IN);
                            } else if (stopStatus.getStopStatus() == StopStatus.GET_IN) {
                                stopStatus.setStopStatus(swipeDir == ItemTouchHelper.RIGHT ? StopStatus.GET_OFF : StopStatus.NOT_ATTENDED);
                            } else if (stopStatus.getStopStatus() == StopStatus.GET_OFF) {
                                isSwipeEnable = false;
                            } else if (stopStatus.getStopStatus() == StopStatus.NOT_ATTENDED) {
                                stopStatus.setStopStatus(swipeDir == ItemTouchHelper.RIGHT ? StopStatus.GET_IN : StopStatus.NOT_ATTENDED);
                            }

                            // One timestamp is used for the change. GET_IN records the pickup time
                            // and place, and GET_OFF records the drop-off time and place; either
                            // falls back to 0.0 coordinates when the last location cannot be read.
                            Date date = new Date();
                            if (stopStatus.getStopStatus() == StopStatus.GET_IN) {
                                dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).setPickupDate(date.getTime());
                                dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).setStopStatus(StopStatus.GET_IN);
                                try {
                                    dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).setPickupAddressLatitude(((ServiceActivity) getBaseActivity()).getLastLocation().getLatitude());
                                    dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).setPickupAddressLongitude(((ServiceActivity) getBaseActivity()).getLastLocation().getLongitude());
                                } catch (Exception ex) {
                                    dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).setPickupAddressLatitude(0.0);
                                    dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).setPickupAddressLongitude(0.0);
                                    ex.printStackTrace();
                                }
                            } else if (stopStatus.getStopStatus() == StopStatus.GET_OFF) {
                                dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).setDropOffDate(date.getTime());
                                try {
                                    dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).setDropOffAddressLatitude(((ServiceActivity) getBaseActivity()).getLastLocation().getLatitude());
                                    dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).setDropOffAddressLongitude(((ServiceActivity) getBaseActivity()).getLastLocation().getLongitude());
                                } catch (Exception ex) {
                                    dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).setDropOffAddressLatitude(0.0);
                                    dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).setDropOffAddressLongitude(0.0);
                                    ex.printStackTrace();
                                }
                                dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).setStopStatus(StopStatus.GET_OFF);
                            } else if (stopStatus.getStopStatus() == StopStatus.NOT_ATTENDED) {
                                dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).setStopStatus(StopStatus.NOT_ATTENDED);
                            }

                            // The sound depends on the swipe direction. MediaPlayer.create can
                            // return null, and the catch absorbs the resulting exception, so a
                            // sound problem does not stop the stop from being saved below.
                            try {
                                MediaPlayer mediaPlayer = MediaPlayer.create(getBaseActivity(), swipeDir == ItemTouchHelper.RIGHT ? R.raw.yoklama_yolcu_var : R.raw.yoklama_yolcu_yok);
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                } else {
                                    mediaPlayer.start();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // The row is redrawn before the request is sent, so the new status
                            // shows at once; a failed request sets it back to NOT_CHECKED.
                            rvRouteList.getAdapter().notifyItemChanged(viewHolderPosition);

                            // Same single-stop request as the left swipe: device location with a
                            // 0,0 fallback, the stop's title, description and phone number, and a
                            // mapped status string.
                            DailyWorkOrderResultRequestModel requestModel = new DailyWorkOrderResultRequestModel();
                            List<StopStatusesRequestModel> stopStatusesRequestModels = new ArrayList<>();
                            requestModel.setId(dailyWorkOrder.getId());
                            requestModel.setWorkItemId(dailyWorkOrder.getWorkItemId());
                            PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                            ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                            StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();
                            try {
                                serviceLocationRequestModel.setLatitude((float) ((ServiceActivity) getBaseActivity()).getLastLocation().getLatitude());
                                serviceLocationRequestModel.setLongitude((float) ((ServiceActivity) getBaseActivity()).getLastLocation().getLongitude());
                            } catch (Exception ex) {
                                serviceLocationRequestModel.setLatitude(0);
                                serviceLocationRequestModel.setLongitude(0);
                                ex.printStackTrace();
                            }
                            pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                            pinLocationRequestModel.setDescription(dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).getPinLocation().getDescription());
                            pinLocationRequestModel.setTitle(dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).getPinLocation().getTitle());
                            pinLocationRequestModel.setPhoneNumber(dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).getPinLocation().getPhoneNumber());
                            requestModel.setStatus(ResultStatus.STARTED_WITH_TRANSFER_GET_IN);
                            stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                            if (stopStatus.getStopStatus() == StopStatus.GET_IN) {
                                stopStatusesRequestModel.setStopStatus("GET_IN");
                            } else if (stopStatus.getStopStatus() == StopStatus.GET_OFF) {
                                stopStatusesRequestModel.setStopStatus("GET_OFF");
                            } else if (stopStatus.getStopStatus() == StopStatus.NOT_ATTENDED) {
                                stopStatusesRequestModel.setStopStatus("NOT_ATTENDED");
                            }
                            stopStatusesRequestModels.add(stopStatusesRequestModel);
                            requestModel.setStopStatuses(stopStatusesRequestModels);
                            VitaREST.getInstance().setDailyWorkOrderResultTransferService(requestModel, new Callback<RESTResponse<Boolean>>() {
                                @Override
                                public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                                    // On a 200 body the whole result is persisted, and the
                                    // completion checks whether every stop is settled. Example:
                                    // three stops GET_OFF, NOT_ATTENDED and GET_OFF pass
                                    // checkAllStopStatusesOk, so swiping is frozen and the status
                                    // becomes WAITING_FOR_FINISH_LOCATION_VALIDATION. With one
                                    // stop still GET_IN, the order stays in the pickup phase.
                                    if (response.body() != null && response.body().getStatusCode() == 200) {
                                        DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                if (sendDailyWorkOrderResultListener != null) {
                                                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                                                }
                                                isStartServiceClick = false;
                                                if (checkAllStopStatusesOk(dailyWorkOrderResult.getStopStatuses())) {
                                                    isSwipeEnable = false;
                                                    dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_FINISH_LOCATION_VALIDATION);
                                                    DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                        @Override
                                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                            doAction(dailyWorkOrder);
                                                        }
                                                    });
                                                }
                                            }
                                        });

                                    } else {
                                        // An unsuccessful reply sets the stop to NOT_CHECKED,
                                        // whatever the swipe had set, and redraws the row.
                                        dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).setStopStatus(StopStatus.NOT_CHECKED);
                                        rvRouteList.getAdapter().notifyItemChanged(viewHolderPosition);
                                        Toast.makeText(getContext(), "Bir hata oluştu tekrar dene", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                                    dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).setStopStatus(StopStatus.NOT_CHECKED);
                                    rvRouteList.getAdapter().notifyItemChanged(viewHolderPosition);
                                    Toast.makeText(getContext(), "Bir hata oluştu tekrar dene Failure", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                };
                // Connects the swipe callback to the stop list.
                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
                itemTouchHelper.attachToRecyclerView(rvRouteList);
                break;
            // Finish-area check. The finish button is enabled only when both the result listener
            // and the finish-enabled listener are set; otherwise the activity is finished at once.
            // Either way the report below is still sent.
            case WAITING_FOR_FINISH_LOCATION_VALIDATION:

                lnTransferUserInfo.setVisibility(View.GONE);

                if (sendDailyWorkOrderResultListener != null && transferFinishServiceButtonEnabledListener != null) {
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    transferFinishServiceButtonEnabledListener.onTransferFinishserviceButtonEnabledListener();
                }else {
                    getBaseActivity().finish();
                }
                rvRouteList.setAdapter(new GetInRecyclerViewAdapter(getBaseActivity(), dailyWorkOrderResult.getStopStatuses(), approacItemPosition, this, false, null));
                final DailyWorkOrderResultRequestModel requestModelWaitingForFinishLocationValidation = new DailyWorkOrderResultRequestModel();
                final List<StopStatusesRequestModel> stopStatusesRequestModelsWaitingForFinishLocationValidation = new ArrayList<>();

                requestModelWaitingForFinishLocationValidation.setId(dailyWorkOrder.getId());
                requestModelWaitingForFinishLocationValidation.setWorkItemId(dailyWorkOrder.getWorkItemId());
                requestModelWaitingForFinishLocationValidation.setStatus(ResultStatus.WAITING_FOR_FINISH_LOCATION_VALIDATION);


                for (ResultStopStatus item : dailyWorkOrderResult.getStopStatuses()) {
                    final PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                    final ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                    final StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();

                    serviceLocationRequestModel.setLatitude((float) item.getPinLocation().getLocation().getLatitude());
                    serviceLocationRequestModel.setLongitude((float) item.getPinLocation().getLocation().getLongitude());

                    pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                    pinLocationRequestModel.setDescription(item.getPinLocation().getDescription());
                    pinLocationRequestModel.setTitle(item.getPinLocation().getTitle());

                    stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                    stopStatusesRequestModel.setStopStatus(item.getStopStatus().toString());
                    stopStatusesRequestModelsWaitingForFinishLocationValidation.add(stopStatusesRequestModel);
                }

                requestModelWaitingForFinishLocationValidation.setStopStatuses(stopStatusesRequestModelsWaitingForFinishLocationValidation);


                VitaREST.getInstance().setDailyWorkOrderResultTransferService(requestModelWaitingForFinishLocationValidation, new retrofit2.Callback<RESTResponse<Boolean>>() {
                    @Override
                    public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                        // The reply stores the same status again, and the area check runs only
                        // after that write completes.
                        dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_FINISH_LOCATION_VALIDATION);
                        DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {


                                // Follows the start-area rules. No finish areas advances at once;
                                // otherwise a button press and a fix within
                                // getFinishAreaToleranceInMeter of the first finish area are
                                // needed. Example: with a tolerance of 50 m, 42 m moves to
                                // WAITING_FOR_FINISH_TIME_VALIDATION, while 60 m shows the
                                // snackbar.
                                if (dailyWorkOrder.getFinishAreas() != null && dailyWorkOrder.getFinishAreas().size() != 0) {
                                    if (isStartServiceClick) {
                                        if (((ServiceActivity) getBaseActivity()).getLastLocation() != null) {
                                            Log.e(TAG, "" + ((ServiceActivity) getBaseActivity()).getLastLocation());
                                            float[] distanceToFinishArea = new float[2];
                                            android.location.Location.distanceBetween(((ServiceActivity) getBaseActivity()).getLastLocation().getLatitude(),
                                                    ((ServiceActivity) getBaseActivity()).getLastLocation().getLongitude(),
                                                    dailyWorkOrder.getFinishAreas().get(0).getLatitude(),
                                                    dailyWorkOrder.getFinishAreas().get(0).getLongitude(),
                                                    distanceToFinishArea);

                                            if (distanceToFinishArea[0] <= dailyWorkOrder.getFinishAreaToleranceInMeter()) {
                                                dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_FINISH_TIME_VALIDATION);
                                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                    @Override
                                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                        doAction(dailyWorkOrder);
                                                    }
                                                });

                                            } else {
                                                // The snackbar appears only while the status is
                                                // unchanged. The driver has to press again once
                                                // inside the area.
                                                if (dailyWorkOrderResult.getStatus() == ResultStatus.WAITING_FOR_FINISH_LOCATION_VALIDATION) {
                                                    MessageBox.SnackBar.showStatusSnackbar(getBaseActivity(), R.drawable.nav_red_info, "Bitirme alanına gidin.", "Transferi bitirebilmek için bitirme alanında olmanız gerekir.");
                                                }
                                            }
                                        } else {
                                            // Without a fix the status stays, and a later press
                                            // repeats the check.
                                            Toast.makeText(getContext(), "Konumunuz Alınamıyor...", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    // Without finish areas the time check follows directly.
                                    dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_FINISH_TIME_VALIDATION);
                                    DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                            doAction(dailyWorkOrder);
                                        }
                                    });
                                }
                            }
                        });

                    }

                    @Override
                    public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                        Toast.makeText(getBaseActivity(), "Bir hata oluştu tekrar dene", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            // Finish-time wait. The finish button is off while the timer runs, and the report is
            // sent before the timer is armed.
            case WAITING_FOR_FINISH_TIME_VALIDATION:

                lnTransferUserInfo.setVisibility(View.GONE);

                if (sendDailyWorkOrderResultListener != null && transferFinishServiceButtonDisabledListener != null) {
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    transferFinishServiceButtonDisabledListener.onTransferFinishserviceButtonDisabledListener();
                }
                rvRouteList.setAdapter(new GetInRecyclerViewAdapter(getBaseActivity(), dailyWorkOrderResult.getStopStatuses(), approacItemPosition, this, false, null));
                final DailyWorkOrderResultRequestModel requestModelWaitingForFinishTimeValidation = new DailyWorkOrderResultRequestModel();
                final List<StopStatusesRequestModel> stopStatusesRequestModelsWaitingForFinishTimeValidation = new ArrayList<>();

                requestModelWaitingForFinishTimeValidation.setId(dailyWorkOrder.getId());
                requestModelWaitingForFinishTimeValidation.setWorkItemId(dailyWorkOrder.getWorkItemId());
                requestModelWaitingForFinishTimeValidation.setStatus(ResultStatus.WAITING_FOR_FINISH_TIME_VALIDATION);


                for (ResultStopStatus item : dailyWorkOrderResult.getStopStatuses()) {
                    final PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                    final ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                    final StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();

                    serviceLocationRequestModel.setLatitude((float) item.getPinLocation().getLocation().getLatitude());
                    serviceLocationRequestModel.setLongitude((float) item.getPinLocation().getLocation().getLongitude());

                    pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                    pinLocationRequestModel.setDescription(item.getPinLocation().getDescription());
                    pinLocationRequestModel.setTitle(item.getPinLocation().getTitle());

                    stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                    stopStatusesRequestModel.setStopStatus(item.getStopStatus().toString());
                    stopStatusesRequestModelsWaitingForFinishTimeValidation.add(stopStatusesRequestModel);
                }

                requestModelWaitingForFinishTimeValidation.setStopStatuses(stopStatusesRequestModelsWaitingForFinishTimeValidation);


                VitaREST.getInstance().setDailyWorkOrderResultTransferService(requestModelWaitingForFinishTimeValidation, new retrofit2.Callback<RESTResponse<Boolean>>() {
                    @Override
                    public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                        dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_FINISH_TIME_VALIDATION);
                        DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                // With no finish time on the order, the wait is skipped and the
                                // status becomes READY_FOR_TRANSFER_GET_OFF_FINISH.
                                if (dailyWorkOrder.getFinishTime() == null) {
                                    dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_TRANSFER_GET_OFF_FINISH);
                                    DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                            doAction(dailyWorkOrder);
                                        }
                                    });
                                } else {
                                    if (countDownTimerForFinishTimeValidation != null) {
                                        countDownTimerForFinishTimeValidation.cancel();
                                    }
                                    // The delay is finishTime - tolerance * 60000 - now, in
                                    // milliseconds. Example: finish 17:00, tolerance 10 minutes,
                                    // now 16:40 gives 1,200,000 - 600,000 = 600,000 ms, so the
                                    // status advances at 16:50.
                                    countDownTimerForFinishTimeValidation = new CountDownTimerAdapter(dailyWorkOrder.getFinishTime() - (dailyWorkOrder.getFinishTimeToleranceInMinute() * 60000) - System.currentTimeMillis(), 1000) {
                                        @Override
                                        public void onFinish() {
                                            dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_TRANSFER_GET_OFF_FINISH);
                                            DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                    doAction(dailyWorkOrder);
                                                }
                                            });
                                        }
                                    }.start();
                                }
                            }
                        });

                    }

                    @Override
                    public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                        Toast.makeText(getContext(), "Bir hata oluştu tekrar dene", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            // Final confirmation stage. The report is sent on every entry, but the finish dialog
            // opens only when the reply finds a button press pending and no finish dialog already
            // open.
            case READY_FOR_TRANSFER_GET_OFF_FINISH:

                lnTransferUserInfo.setVisibility(View.GONE);

                if (sendDailyWorkOrderResultListener != null && transferFinishServiceButtonEnabledListener != null) {
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    transferFinishServiceButtonEnabledListener.onTransferFinishserviceButtonEnabledListener();
                }
                rvRouteList.setAdapter(new GetInRecyclerViewAdapter(getBaseActivity(), dailyWorkOrderResult.getStopStatuses(), approacItemPosition, this, false, null));

                DailyWorkOrderResultRequestModel requestModelReadyForTransferFinished = new DailyWorkOrderResultRequestModel();
                final List<StopStatusesRequestModel> stopStatusesRequestModelsReadyForTransferFinished = new ArrayList<>();

                requestModelReadyForTransferFinished.setId(dailyWorkOrder.getId());
                requestModelReadyForTransferFinished.setWorkItemId(dailyWorkOrder.getWorkItemId());
                requestModelReadyForTransferFinished.setStatus(ResultStatus.READY_FOR_TRANSFER_GET_OFF_FINISH);


                for (ResultStopStatus item : dailyWorkOrderResult.getStopStatuses()) {
                    final PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                    final ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                    final StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();

                    serviceLocationRequestModel.setLatitude((float) item.getPinLocation().getLocation().getLatitude());
                    serviceLocationRequestModel.setLongitude((float) item.getPinLocation().getLocation().getLongitude());

                    pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                    pinLocationRequestModel.setDescription(item.getPinLocation().getDescription());
                    pinLocationRequestModel.setTitle(item.getPinLocation().getTitle());

                    stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                    stopStatusesRequestModel.setStopStatus(item.getStopStatus().toString());
                    stopStatusesRequestModelsReadyForTransferFinished.add(stopStatusesRequestModel);
                }

                requestModelReadyForTransferFinished.setStopStatuses(stopStatusesRequestModelsReadyForTransferFinished);

                VitaREST.getInstance().setDailyWorkOrderResultTransferService(requestModelReadyForTransferFinished, new Callback<RESTResponse<Boolean>>() {
                    @Override
                    public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                        // The flag is cleared right after the dialog opens, so a later re-entry
                        // without a new press does not open it again.
                        if (isStartServiceClick) {
                            if (!mFinishedDialogClick) {
                                showFinishedDialogFragment();
                                isStartServiceClick = false;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                        Toast.makeText(getContext(), "Bir hata oluştu tekrar dene", Toast.LENGTH_SHORT).show();
                    }
                });

                break;
            // Within this class FINISHED is set only by the finish dialog's OK button, and only in
            // memory. The status is persisted here, after the server has replied.
            case FINISHED:

                lnTransferUserInfo.setVisibility(View.GONE);

                rvRouteList.setAdapter(new GetInRecyclerViewAdapter(getBaseActivity(), dailyWorkOrderResult.getStopStatuses(), approacItemPosition, this, false, null));
                DailyWorkOrderResultRequestModel requestModelFinished = new DailyWorkOrderResultRequestModel();
                List<StopStatusesRequestModel> stopStatusesRequestModelsFinished = new ArrayList<>();

                requestModelFinished.setId(dailyWorkOrder.getId());
                requestModelFinished.setWorkItemId(dailyWorkOrder.getWorkItemId());
                requestModelFinished.setStatus(ResultStatus.FINISHED);

                for (ResultStopStatus item : dailyWorkOrderResult.getStopStatuses()) {
                    PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                    ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                    StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();

                    serviceLocationRequestModel.setLatitude((float) item.getPinLocation().getLocation().getLatitude());
                    serviceLocationRequestModel.setLongitude((float) item.getPinLocation().getLocation().getLongitude());

                    pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                    pinLocationRequestModel.setDescription(item.getPinLocation().getDescription());
                    pinLocationRequestModel.setTitle(item.getPinLocation().getTitle());

                    stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                    stopStatusesRequestModel.setStopStatus(item.getStopStatus().toString());
                    stopStatusesRequestModelsFinished.add(stopStatusesRequestModel);
                }

                requestModelFinished.setStopStatuses(stopStatusesRequestModelsFinished);


                VitaREST.getInstance().setDailyWorkOrderResultTransferService(requestModelFinished, new Callback<RESTResponse<Boolean>>() {
                    @Override
                    public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                        // Plays the end sound if the player could be created, then shows the
                        // activity's loading dialog while the data is stored. Any exception on
                        // this path is caught and logged.
                        try {
                            MediaPlayer mediaPlayer = MediaPlayer.create(getBaseActivity(), R.raw.is_bitimi);
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            } else if (mediaPlayer != null) {
                                mediaPlayer.start();
                            }
                            ((ServiceActivity) getActivity()).openLoadingDialog();
                            // The final result is written first. Its completion then deletes both
                            // the order and its result by order id, closes the loading dialog and
                            // finishes the activity. The delete calls here take no completion
                            // listener, so the activity finishes without waiting for them.
                            DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                                    DBContext.getInstance().getDailyWorkOrderDAO().delete(dailyWorkOrder.getId());
                                    DBContext.getInstance().getDailyWorkOrderResultDAO().delete(dailyWorkOrder.getId());

                                    try {
                                        ((ServiceActivity) getActivity()).closeLoadingDialog();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    getBaseActivity().finish();
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                        Toast.makeText(getBaseActivity(), "Bir hata oluştu tekrar dene", Toast.LENGTH_SHORT).show();
                    }
                });

                break;

            default:
                break;

        }
    }

    /**
     * Returns true when no stop is still NOT_CHECKED or GET_IN, so every passenger has been
     * dropped off, marked NOT_ATTENDED or otherwise settled. The loop stops at the first unsettled
     * stop, and an empty list gives true. Example: [GET_OFF, NOT_ATTENDED] gives true; [GET_OFF,
     * GET_IN] gives false at the second element.
     */
    private boolean checkAllStopStatusesOk(List<ResultStopStatus> stopStatuses) {
        boolean isAllOk = true;
        for (ResultStopStatus item : stopStatuses) {
            if (item.getStopStatus() == StopStatus.NOT_CHECKED || item.getStopStatus() == StopStatus.GET_IN) {
                isAllOk = false;
                break;
            }
        }

        return isAllOk;
    }

    /**
     * Plain setters the host uses to register button callbacks; each replaces any earlier listener
     * of the same kind.
     */
    public void setFinishServiceButtonEnabledListener(TransferFinishServiceButtonEnabledListener transferFinishServiceButtonEnabledListener) {
        this.transferFinishServiceButtonEnabledListener = transferFinishServiceButtonEnabledListener;
    }

    public void setFinishServiceButtonDisabledListener(TransferFinishServiceButtonDisabledListener transferFinishServiceButtonDisabledListener) {
        this.transferFinishServiceButtonDisabledListener = transferFinishServiceButtonDisabledListener;
    }

    public void setStartServiceButtonEnabledListener(TransferStartServiceButtonEnabledListener transferStartServiceButtonEnabledListener) {
        this.transferStartServiceButtonEnabledListener = transferStartServiceButtonEnabledListener;
    }

    public void setStartServiceButtonDisabledListener(TransferStartServiceButtonDisabledListener transferStartServiceButtonDisabledListener) {
        this.transferStartServiceButtonDisabledListener = transferStartServiceButtonDisabledListener;
    }

    public void setStartServiceTransferButtonDisabledListener(TransferStartServiceTransferButtonDisabledListener transferStartServiceTransferButtonDisabledListener) {
        this.transferStartServiceTransferButtonDisabledListener = transferStartServiceTransferButtonDisabledListener;
    }

    public void setStartServiceTransferButtonEnabledListener(TransferStartServiceTransferButtonEnabledListener transferStartServiceTransferButtonEnabledListener) {
        this.transferStartServiceTransferButtonEnabledListener = transferStartServiceTransferButtonEnabledListener;
    }

    public void setSendDailyWorkOrderResultListener(SendDailyWorkOrderResultListener sendDailyWorkOrderResultListener) {
        this.sendDailyWorkOrderResultListener = sendDailyWorkOrderResultListener;
    }

    /**
     * A row tap opens the contact dialog only for NOT_CHECKED and GET_IN stops; taps on settled
     * stops do nothing. position must be a valid index into the stop list.
     */
    @Override
    public void onItemClickPutPosition(int position) {
        if (dailyWorkOrderResult.getStopStatuses().get(position).getStopStatus() == StopStatus.NOT_CHECKED || dailyWorkOrderResult.getStopStatuses().get(position).getStopStatus() == StopStatus.GET_IN) {
            showNavigationDialog(position);
        }
    }

    /**
     * Called by ServiceActivity when its main button is pressed. It stores the activity's order
     * id, records the press for the states that act on it, tells the base class whether the press
     * counts through startBtnClick, and then re-runs the current state.
     */
    @Override
    public void onStartServiceClickListener(boolean isStartService, long extraDailyWorkOrderId, DailyWorkOrder extraDailyWorkOrder) {
        dailyWorkOrderId = extraDailyWorkOrderId;
        // Both branches record the press and report it as active. Together they cover every state
        // that tests isStartServiceClick, plus STARTED_WITH_TRANSFER_GET_IN, where a swipe clears
        // it.
        if (dailyWorkOrderResult.getStatus() == ResultStatus.READY_FOR_STARTED_WITH_TRANSFER || dailyWorkOrderResult.getStatus() == ResultStatus.READY_FOR_TRANSFER_GET_OFF_FINISH) {
            this.isStartServiceClick = isStartService;
            Log.e(TAG, "Button tıklandı");
            startBtnClick(true);
        } else if (dailyWorkOrderResult.getStatus() == ResultStatus.WAITING_FOR_FINISH_LOCATION_VALIDATION || dailyWorkOrderResult.getStatus() == ResultStatus.WAITING_FOR_START_LOCATION_VALIDATION || dailyWorkOrderResult.getStatus() == ResultStatus.STARTED_WITH_TRANSFER_GET_IN) {
            this.isStartServiceClick = isStartService;
            Log.e(TAG, "Button tıklandı");
            startBtnClick(true);
        } else {
            // In any other status the press is reported as inactive, and isStartServiceClick keeps
            // its previous value.
            startBtnClick(false);
        }
        // doAction always runs afterwards with the activity's order, so the current state can act
        // on the new flag at once, for example by running the area check.
        doAction(extraDailyWorkOrder);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((ServiceActivity) context).setStartServiceClickListener(this);
    }

    /**
     * One-method callbacks the host implements to turn its start button on.
     */
    public interface TransferStartServiceButtonEnabledListener {
        void onTransferStartserviceButtonEnabledListener();
    }

    /**
     * Callback for turning the start button off.
     */
    public interface TransferStartServiceButtonDisabledListener {
        void onTransferStartserviceButtonDisabledListener();
    }

    /**
     * Callback for turning the transfer start button on; doAction calls it in the start-location
     * and ready-to-start states.
     */
    public interface TransferStartServiceTransferButtonEnabledListener {
        void onTransferStartserviceTransferButtonEnabledListener();
    }

    /**
     * Callback for turning the transfer start button off; doAction calls it before the time check
     * has passed.
     */
    public interface TransferStartServiceTransferButtonDisabledListener {
        void onTransferStartserviceTransferButtonDisabledListener();
    }

    /**
     * Callback for turning the finish button on, once the finish area or the finish time allows
     * it.
     */
    public interface TransferFinishServiceButtonEnabledListener {
        void onTransferFinishserviceButtonEnabledListener();
    }

    /**
     * Callback for turning the finish button off, during pickup and during the finish-time wait.
     */
    public interface TransferFinishServiceButtonDisabledListener {
        void onTransferFinishserviceButtonDisabledListener();
    }

    /**
     * Builds a non-cancelable contact dialog for one stop, showing its address, name and avatar,
     * with buttons for close, a messaging app, SMS, phone and map navigation. Only close dismisses
     * it; the other buttons start an activity and leave the dialog open.
     */
    private void showNavigationDialog(final int position) {
        navigationDialogShown = true;
        final Dialog dialog = new Dialog(getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.fragment_transfer_menu);
        dialog.setCancelable(false);

        TextView lbl_address_title = (TextView) dialog.findViewById(R.id.lbl_address_title);
        TextView lbl_address_description = (TextView) dialog.findViewById(R.id.lbl_address_description);

        LinearLayout ll_message = (LinearLayout) dialog.findViewById(R.id.ll_message);
        LinearLayout ll_whatsapp = (LinearLayout) dialog.findViewById(R.id.ll_whatsapp);
        LinearLayout ll_navigation = (LinearLayout) dialog.findViewById(R.id.ll_navigation);
        LinearLayout ll_phone = (LinearLayout) dialog.findViewById(R.id.ll_phone);


        TextView lbl_close = (TextView) dialog.findViewById(R.id.lbl_close);
        TextView lbl_student_name = (TextView) dialog.findViewById(R.id.lbl_student_name);
        CircleImageView iv_student = (CircleImageView) dialog.findViewById(R.id.iv_student);

        // A NOT_CHECKED stop shows its pickup address, while GET_IN and GET_OFF show the drop-off
        // address. For any other status the labels keep their layout text.
        if (dailyWorkOrderResult.getStopStatuses().get(position).getStopStatus() == StopStatus.NOT_CHECKED) {
            lbl_address_title.setText("ALINIŞ ADRESİ");
            lbl_address_description.setText(dailyWorkOrderResult.getStopStatuses().get(position).getPinLocation().getLocation().getPickupAddress());
        } else if (dailyWorkOrderResult.getStopStatuses().get(position).getStopStatus() == StopStatus.GET_IN || dailyWorkOrderResult.getStopStatuses().get(position).getStopStatus() == StopStatus.GET_OFF) {
            lbl_address_title.setText("BIRAKILIŞ ADRESİ");
            lbl_address_description.setText(dailyWorkOrderResult.getStopStatuses().get(position).getPinLocation().getLocation().getDropOffAddress());
        }

        lbl_student_name.setText(dailyWorkOrderResult.getStopStatuses().get(position).getPinLocation().getDescription());
        // Picasso loads the avatar asynchronously and shows the error_avatar drawable both while
        // loading and when the URL fails.
        Picasso.get()
                .load(dailyWorkOrderResult.getStopStatuses().get(position).getPinLocation().getAvatarUrl())
                .placeholder(R.drawable.error_avatar)
                .error(R.drawable.error_avatar)
                .into(iv_student);

        lbl_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigationDialogShown = false;
                Vibration.doClick();
                dialog.dismiss();
            }
        });

        // Sends a plain-text share intent restricted by setPackage to a single messaging app, with
        // a jid extra built from a fixed prefix, the stored number and a fixed suffix. If that app
        // is not installed, startActivity throws and the catch shows a toast.
        ll_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dailyWorkOrderResult.getStopStatuses().get(position).getPinLocation().getPhoneNumber() != null && !dailyWorkOrderResult.getStopStatuses().get(position).getPinLocation().getPhoneNumber().isEmpty()) {
                    navigationDialogShown = false;
                    try {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, "  ");
                        intent.putExtra("jid", 90 + dailyWorkOrderResult.getStopStatuses().get(position).getPinLocation().getPhoneNumber() + "@s.whatsapp.net");
                        intent.setPackage("com.whatsapp");
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getBaseActivity(), "Kullanıcı WhatsApp kullanmıyor... ", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getBaseActivity(), "Sisteme kaydedilmiş bir telefon numarası bulunamadı.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Same smsto: composer as the header's message button, but addressed to this stop's own
        // number.
        ll_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dailyWorkOrderResult.getStopStatuses().get(position).getPinLocation().getPhoneNumber() != null && !dailyWorkOrderResult.getStopStatuses().get(position).getPinLocation().getPhoneNumber().isEmpty()) {
                    navigationDialogShown = false;
                    Uri uri = Uri.parse("smsto:0" + dailyWorkOrderResult.getStopStatuses().get(position).getPinLocation().getPhoneNumber());

                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(sendIntent);
                } else {
                    Toast.makeText(getBaseActivity(), "Sisteme kaydedilmiş bir telefon numarası bulunamadı.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Dials this stop's number. The shown flag is cleared even when there is no number.
        ll_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigationDialogShown = false;
                if (dailyWorkOrderResult.getStopStatuses().get(position).getPinLocation().getPhoneNumber() != null && !dailyWorkOrderResult.getStopStatuses().get(position).getPinLocation().getPhoneNumber().isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:0" + dailyWorkOrderResult.getStopStatuses().get(position).getPinLocation().getPhoneNumber()));
                    startActivity(intent);
                } else {
                    Toast.makeText(getBaseActivity(), "Sisteme kaydedilmiş bir telefon numarası bulunamadı.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Opens a map URL with the pickup coordinates for NOT_CHECKED, or the drop-off coordinates
        // for GET_IN and GET_OFF, through a chooser so the driver picks the app. For any other
        // status the button does nothing.
        ll_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            navigationDialogShown = false;
                if (dailyWorkOrderResult.getStopStatuses().get(position).getStopStatus() == StopStatus.NOT_CHECKED) {
                    String uri = "http://maps.google.com/maps?q=loc:" + dailyWorkOrderResult.getStopStatuses().get(position).getPinLocation().getLocation().getLatitude() + "," + dailyWorkOrderResult.getStopStatuses().get(position).getPinLocation().getLocation().getLongitude() + " (Alınış Adresi)";
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(Intent.createChooser(intent, "Bir uygulama seçin"));
                } else if (dailyWorkOrderResult.getStopStatuses().get(position).getStopStatus() == StopStatus.GET_IN || dailyWorkOrderResult.getStopStatuses().get(position).getStopStatus() == StopStatus.GET_OFF) {
                    String uri = "http://maps.google.com/maps?q=loc:" + dailyWorkOrderResult.getStopStatuses().get(position).getPinLocation().getLocation().getDropOffLatitude() + "," + dailyWorkOrderResult.getStopStatuses().get(position).getPinLocation().getLocation().getDropOffLongitude() + " (Bırakılış Adresi)";
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(Intent.createChooser(intent, "Bir uygulama seçin"));
                }


            }
        });

        dialog.show();
    }

    /**
     * Asks the driver to confirm the pickup. VAZGEÇ sets STARTED_WITH_TRANSFER_GET_IN in memory
     * only, clears both flags and re-runs doAction. BAŞLAT marks the first stop OK and moves to
     * WAITING_FOR_FINISH_LOCATION_VALIDATION, persisting before doAction runs and the dialog
     * closes.
     */
    public void showStartedServiceDialogFragment() {
        mStartedDialogClick = true;
        final Dialog dialog = new Dialog(getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.fragment_finish_service_dialog);
        dialog.setCancelable(false);
        TextView lbl_close = (TextView) dialog.findViewById(R.id.lbl_close);
        TextView lbl_ok = (TextView) dialog.findViewById(R.id.lbl_ok);
        TextView tv_arrival_info = (TextView) dialog.findViewById(R.id.tv_arrival_info);
        TextView tv_arrival_desc = (TextView) dialog.findViewById(R.id.tv_arrival_desc);
        ImageView iv_finished_dialog = (ImageView) dialog.findViewById(R.id.iv_finished_dialog);
        lbl_ok.setText("BAŞLAT");
        lbl_close.setText("VAZGEÇ");
        iv_finished_dialog.setImageResource(R.drawable.ic_user);
        tv_arrival_info.setText("YOLCU ALIMINI ONAYLA");
        tv_arrival_desc.setText("Yolcu alımını onaylayıp transferi başlatmak istediğinize emin misiniz?");
        lbl_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibration.doClick();
                dailyWorkOrderResult.setStatus(ResultStatus.STARTED_WITH_TRANSFER_GET_IN);
                isStartServiceClick = false;
                mStartedDialogClick = false;
                doAction(dailyWorkOrder);
                dialog.dismiss();
            }
        });

        lbl_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dailyWorkOrderResult.getStopStatuses().get(0).setStopStatus(StopStatus.OK);
                dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_FINISH_LOCATION_VALIDATION);
                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        doAction(dailyWorkOrder);
                        dialog.dismiss();
                    }
                });
            }
        });

        dialog.show();
    }

    /**
     * Persists READY_FOR_TRANSFER_GET_OFF_FINISH without waiting for the write, then opens the
     * finish confirmation. mFinishedDialogClick blocks a second copy while this one is open.
     */
    public void showFinishedDialogFragment() {
        dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_TRANSFER_GET_OFF_FINISH);
        DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

            }
        });
        mFinishedDialogClick = true;
        final Dialog dialog = new Dialog(getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.fragment_finish_service_dialog);
        dialog.setCancelable(false);
        TextView lbl_close = (TextView) dialog.findViewById(R.id.lbl_close);
        TextView lbl_ok = (TextView) dialog.findViewById(R.id.lbl_ok);
        TextView tv_arrival_info = (TextView) dialog.findViewById(R.id.tv_arrival_info);
        TextView tv_arrival_desc = (TextView) dialog.findViewById(R.id.tv_arrival_desc);
        tv_arrival_info.setText("YOLCULUĞU BİTİR");
        tv_arrival_desc.setText("Transferi bitirmek istediğinize emin misiniz?");
        // Closing clears both flags and re-runs doAction. The report is sent again, but with no
        // press pending the dialog does not reopen.
        lbl_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibration.doClick();
                dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_TRANSFER_GET_OFF_FINISH);
                isStartServiceClick = false;
                mFinishedDialogClick = false;
                doAction(dailyWorkOrder);
                dialog.dismiss();
            }
        });

        // OK sets FINISHED in memory and re-runs doAction. The FINISHED case persists it, deletes
        // the records and closes the activity once the server replies.
        lbl_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dailyWorkOrderResult.setStatus(ResultStatus.FINISHED);
                dialog.dismiss();
                doAction(dailyWorkOrder);
            }
        });

        dialog.show();
    }

    /**
     * Redo clicks from the list have no effect here.
     */
    @Override
    public void onRedoClick(int position) {
    }
}
