/*
 * Drives a ring-service work order through a chain of result statuses, from INITIAL through
 * start-time, start-location, finish-location and finish-time checks to FINISHED, and lets the
 * driver mark passenger stops along the way. doAction is the hub: each case passes the current
 * result to the host, posts that status with the stop list to the server, and on the reply sets
 * the next status, saves the result locally and calls doAction again. A countdown, a location poll
 * and the host's start/finish button click gate the waiting steps. Stop swipes and stop dialogs
 * send single-stop updates through a second endpoint, and the final send deletes both local
 * records and closes the activity.
 */
package com.valdaro.vitadrive.fragment.dailyworkorder;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.activity.SendMessageActivity;
import com.valdaro.vitadrive.activity.ServiceActivity;
import com.valdaro.vitadrive.activity.SingleNavigationActivity;
import com.valdaro.vitadrive.adapter.dailyworkorder.PersonelStopListRecyclerViewAdapter;
import com.valdaro.vitadrive.base.interfaces.PersonelPassengerSwipeListener;
import com.valdaro.vitadrive.base.interfaces.PersonelStopOptionButtonClickInterface;
import com.valdaro.vitadrive.base.interfaces.PersonelStopPassengerActionListener;
import com.valdaro.vitadrive.base.interfaces.PersonnelStopPassengerAction;
import com.valdaro.vitadrive.base.interfaces.SendDailyWorkOrderResultListener;
import com.valdaro.vitadrive.base.interfaces.StartServiceClickListener;
import com.valdaro.vitadrive.model.DBContext;
import com.valdaro.vitadrive.model.entity.Location;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrder;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrderResult;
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
import com.valdaro.vitadrive.utility.adapter.CountDownTimerAdapter;
import com.mapbox.geojson.Point;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host ServiceActivity calls onStartServiceClickListener and onPersonnelStopPassengerAction,
 * and registers this fragment for both in onAttach. The stop list adapter receives this fragment
 * three times and calls back for row swipes, the per-stop option button and the per-passenger
 * action. Fields such as dailyWorkOrderResult, rvRouteList, progressBar and the plain
 * dailyWorkOrder used outside doAction are not declared here and come from ServiceFragment.
 */
public class RingServiceFragment extends ServiceFragment implements StartServiceClickListener, PersonelPassengerSwipeListener, PersonelStopOptionButtonClickInterface, PersonelStopPassengerActionListener, PersonnelStopPassengerAction {

    /**
     * Key for every local save through getDailyWorkOrderResultDAO().setValue. doAction sets it
     * from the order it receives, and onStartServiceClickListener overwrites it with the id the
     * host passes, so both must name the same order or saves land under another key.
     */
    long dailyWorkOrderId;
    /**
     * The order most recently passed to doAction. The start click, the finished dialog buttons and
     * the navigation sheet reuse it, so it must be set by a first doAction call before any of
     * those run.
     */
    private DailyWorkOrder dailyWorkOrders;

    /**
     * At most one countdown of each kind is live: the time-validation branches cancel the old one
     * before creating a new one, and onStop and onDestroy cancel both so a late onFinish cannot
     * move the status after the fragment stops.
     */
    private CountDownTimer countDownTimerForStartTimeValidation;
    private CountDownTimer countDownTimerForFinishTimeValidation;

    public static final String TAG = RingServiceFragment.class.getName();

    /**
     * Each stays null until its setter is called. Most doAction cases null-check the listener
     * before calling it; in WAITING_FOR_FINISH_LOCATION_VALIDATION a missing listener makes the
     * fragment finish its activity instead of updating the button.
     */
    RingStartServiceButtonEnabledListener ringStartServiceButtonEnabledListener;
    RingStartServiceButtonDisabledListener ringStartServiceButtonDisabledListener;
    RingFinishServiceButtonEnabledListener ringFinishServiceButtonEnabledListener;
    RingFinishServiceButtonDisabledListener ringFinishServiceButtonDisabledListener;

    /**
     * Receives the current result at the top of each doAction case, before the server request, so
     * the host sees the status being entered rather than the next one.
     */
    SendDailyWorkOrderResultListener sendDailyWorkOrderResultListener;

    /**
     * Not final because a cancelled java.util.Timer rejects new tasks; the start-location case
     * cancels it and stores a fresh Timer here before scheduling the poll.
     */
    private Timer timerForStartLocationValidation = new Timer();
    private final Timer timerForFinishLocationValidation = new Timer();
    /**
     * Set only by onStartServiceClickListener, and only while the status is READY_FOR_STARTED,
     * WAITING_FOR_FINISH_LOCATION_VALIDATION or READY_FOR_MULTIPLE_GET_OFF_FINISH. Those three
     * cases act on their server reply only when it is true; it is cleared after the start is
     * pushed, after the finished dialog opens and by that dialog's close button.
     */
    private boolean isStartServiceClick = false;
    boolean isSwipeEnable = true;
    /**
     * True while the finished dialog is up; READY_FOR_MULTIPLE_GET_OFF_FINISH checks it so
     * repeated replies do not stack dialogs. Only the dialog's close button sets it back to false.
     */
    public boolean mFinishedDialogClick = false;
    /**
     * True while the stop dialog is open; onPersonelStopOptionButtonClickInterface refuses to open
     * the option sheet meanwhile. Cleared by the close button or after an answer is saved locally.
     */
    public boolean mStopDialogClick = false;
    /**
     * Set when the contact dialog opens and cleared by its close label and by the contact and
     * navigation actions.
     */
    public boolean mNavigationDialogShown = false;
    /**
     * Passenger count picked in the stop dialog. showStopDialogFragment resets it to 0 on each
     * open, so an answer sent without confirming the picker reports 0.
     */
    int addPassengerCount = 0;

    /**
     * Stores the id under the inherited EXTRA_ORDER_ID key in the fragment arguments, which the
     * framework keeps across recreation, rather than in a field.
     */
    public static RingServiceFragment newInstance(long dailyWorkOrderId) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_ORDER_ID, dailyWorkOrderId);

        RingServiceFragment ringServiceFragment = new RingServiceFragment();
        ringServiceFragment.setArguments(bundle);
        return ringServiceFragment;
    }

    /**
     * Runs one step of the status machine for the given order. It is re-entered from its own save
     * callbacks, from the countdowns and location poll, from the start click and from the finished
     * dialog, and every entry posts the current status again. A step that waits for a click or a
     * timer therefore ends without changing the status, and the next doAction call repeats that
     * step's request.
     */
    @Override
    public void doAction(final DailyWorkOrder dailyWorkOrder) {
        // The order and its id are kept in fields so the later re-entries from callbacks and
        // dialogs work on the same order.
        dailyWorkOrders = dailyWorkOrder;
        dailyWorkOrderId = dailyWorkOrder.getId();
        Log.e(TAG, "RingServiceFragment");
        // The header and stop list are refreshed only when both the result and the order exist;
        // the status switch below runs regardless.
        if (dailyWorkOrderResult != null && dailyWorkOrder != null) {
            updateHeader(dailyWorkOrderResult, dailyWorkOrder);
            // In stops mode the list is rebuilt from the result's passenger stop statuses, but
            // only when the order itself has passenger stops; when the order is not in stops mode
            // the list is hidden.
            if (dailyWorkOrder.isStops) {
                if (dailyWorkOrderResult != null && dailyWorkOrder.getStopsPassenger() != null && dailyWorkOrder.getStopsPassenger().size() > 0) {
                    // A new adapter on every doAction call redraws the whole list after each
                    // transition, so the rows always show the latest local result.
                    rvRouteList.setAdapter(new PersonelStopListRecyclerViewAdapter(getContext(), dailyWorkOrderResult.getPassengerStopStatuses(), this, this, this));
                }

            } else {
                rvRouteList.setVisibility(View.GONE);
            }
        }
        // Each case below re-sends the status it is named after, then decides the next status in
        // the request's callback; the local status changes only there, in a timer, in the poll or
        // in a dialog.
        switch (dailyWorkOrderResult.getStatus()) {
            // INITIAL disables the start button, posts INITIAL and moves to
            // WAITING_FOR_START_TIME_VALIDATION on any server reply.
            case INITIAL:
                if (sendDailyWorkOrderResultListener != null && ringStartServiceButtonDisabledListener != null) {
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    ringStartServiceButtonDisabledListener.onRingStartserviceButtonDisabledListener();
                }

                if (dailyWorkOrders != null && dailyWorkOrderResult != null) {

                    // The first three cases send id, work item id and status without the shift;
                    // the shift is added from READY_FOR_STARTED on.
                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                    List<StopStatusesRequestModel> stopStatusesRequestModels = new ArrayList<>();
                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
                    dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrders.getWorkItemId());
                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.INITIAL);

                    // Stops are copied only when the list exists: a null list leaves the field
                    // unset in the request, and an empty list sends an empty list.
                    if (dailyWorkOrderResult.getStopStatuses() != null) {
                        for (ResultStopStatus resultStopStatus :
                                dailyWorkOrderResult.getStopStatuses()) {
                            PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                            ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                            StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();
                            // A stop whose pin has no location throws inside the getters; the
                            // catch sends latitude and longitude 0 for that stop instead of
                            // dropping it. The lines after the try still read the pin itself, so
                            // only a missing location, not a missing pin, is covered.
                            try {
                                serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                                serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                            } catch (Exception e) {
                                serviceLocationRequestModel.setLatitude(0);
                                serviceLocationRequestModel.setLongitude(0);
                                e.printStackTrace();
                            }
                            pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                            pinLocationRequestModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                            pinLocationRequestModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                            pinLocationRequestModel.setOwnerId(resultStopStatus.getPinLocation().getOwnerId());
                            stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                            // The server receives the stop status as the enum's string form, and
                            // the same conversion is used in every payload builder in this class.
                            stopStatusesRequestModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                            stopStatusesRequestModels.add(stopStatusesRequestModel);
                        }
                        dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesRequestModels);
                    }
                    Log.e("WORKORDERRESULT", dailyWorkOrderResultRequestModel.getId() + "");

                    // The progress bar stays visible until either callback hides it, so one
                    // request at a time shows in the UI.
                    progressBar.setVisibility(View.VISIBLE);

                    // Retrofit calls onResponse for any HTTP reply, so this step advances even
                    // when the server answers with an error code or an empty body.
                    VitaREST.getInstance().setDailyWorkOrderResult(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            progressBar.setVisibility(View.GONE);
                            // The status is set in memory before saving; the save's completion
                            // calls doAction again, which lands in the next case and chains the
                            // steps.
                            dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_START_TIME_VALIDATION);
                            DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                    doAction(dailyWorkOrder);
                                }
                            });
                        }

                        @Override
                        public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                            // On a network failure the status stays as it was, so this request is
                            // repeated only when doAction is next called, for example by the start
                            // click.
                            Log.e("ErrorDaily", t.getMessage());
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            // Posts the status, then either skips to the location check or waits for the start
            // time minus its tolerance.
            case WAITING_FOR_START_TIME_VALIDATION:
                if (sendDailyWorkOrderResultListener != null && ringStartServiceButtonDisabledListener != null) {
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    ringStartServiceButtonDisabledListener.onRingStartserviceButtonDisabledListener();
                }

                if (dailyWorkOrders != null && dailyWorkOrderResult != null) {

                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                    List<StopStatusesRequestModel> stopStatusesRequestModels = new ArrayList<>();
                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
                    dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrders.getWorkItemId());
                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.WAITING_FOR_START_TIME_VALIDATION);


                    if (dailyWorkOrderResult.getStopStatuses() != null) {
                        for (ResultStopStatus resultStopStatus :
                                dailyWorkOrderResult.getStopStatuses()) {
                            PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                            ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                            StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();
                            try {
                                serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                                serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                            } catch (Exception e) {
                                serviceLocationRequestModel.setLatitude(0);
                                serviceLocationRequestModel.setLongitude(0);
                                e.printStackTrace();
                            }
                            pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                            pinLocationRequestModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                            pinLocationRequestModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                            pinLocationRequestModel.setOwnerId(resultStopStatus.getPinLocation().getOwnerId());
                            stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                            stopStatusesRequestModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                            stopStatusesRequestModels.add(stopStatusesRequestModel);
                        }

                        dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesRequestModels);
                    }
                    Log.e("WORKORDERRESULT", dailyWorkOrderResultRequestModel.getId() + "");

                    progressBar.setVisibility(View.VISIBLE);

                    VitaREST.getInstance().setDailyWorkOrderResult(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            progressBar.setVisibility(View.GONE);
                            // An order without a start time has no time gate and goes straight to
                            // start-location validation after the reply.
                            if (dailyWorkOrder.getStartTime() == null) {
                                dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_START_LOCATION_VALIDATION);
                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                        doAction(dailyWorkOrder);
                                    }
                                });
                            } else {
                                // Cancelling the previous countdown keeps repeated doAction calls
                                // in this state from stacking several timers that would each fire
                                // onFinish.
                                if (countDownTimerForStartTimeValidation != null)
                                    countDownTimerForStartTimeValidation.cancel();

                                // Moves on once the start time minus its tolerance is reached.
                                countDownTimerForStartTimeValidation = new CountDownTimerAdapter(dailyWorkOrder.getStartTime() - ((dailyWorkOrder.getStartTimeToleranceInMinute() * 60) * 1000) - System.currentTimeMillis(), 1000) {
                                    // Only onFinish is overridden here. Example: start time 08:00
                                    // with tolerance 15 gives 15 * 60 * 1000 = 900000 ms, so the
                                    // timer fires at 07:45; at 07:40 the delay is 300000 ms. If
                                    // 07:45 has passed the delay is zero or negative, and
                                    // CountDownTimer.start calls onFinish straight away.
                                    @Override
                                    public void onFinish() {
                                        dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_START_LOCATION_VALIDATION);
                                        DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                                doAction(dailyWorkOrder);
                                            }
                                        });
                                    }
                                }.start();
                            }
                        }

                        @Override
                        public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                            Log.e("ErrorDaily", t.getMessage());
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
                break;
            // Posts the status, then either moves on at once or polls the device location until it
            // reaches a start area.
            case WAITING_FOR_START_LOCATION_VALIDATION:

                if (sendDailyWorkOrderResultListener != null && ringStartServiceButtonDisabledListener != null) {
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    ringStartServiceButtonDisabledListener.onRingStartserviceButtonDisabledListener();
                }

                if (dailyWorkOrders != null && dailyWorkOrderResult != null) {

                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                    List<StopStatusesRequestModel> stopStatusesRequestModels = new ArrayList<>();
                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
                    dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrders.getWorkItemId());
                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.WAITING_FOR_START_LOCATION_VALIDATION);

                    if (dailyWorkOrderResult.getStopStatuses() != null) {
                        for (ResultStopStatus resultStopStatus :
                                dailyWorkOrderResult.getStopStatuses()) {
                            PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                            ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                            StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();
                            try {
                                serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                                serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                            } catch (Exception e) {
                                serviceLocationRequestModel.setLatitude(0);
                                serviceLocationRequestModel.setLongitude(0);
                                e.printStackTrace();
                            }
                            pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                            pinLocationRequestModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                            pinLocationRequestModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                            pinLocationRequestModel.setOwnerId(resultStopStatus.getPinLocation().getOwnerId());
                            stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                            stopStatusesRequestModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                            stopStatusesRequestModels.add(stopStatusesRequestModel);
                        }

                        dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesRequestModels);
                    }
                    progressBar.setVisibility(View.VISIBLE);

                    VitaREST.getInstance().setDailyWorkOrderResult(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            progressBar.setVisibility(View.GONE);
                            // No start areas means no location gate, so a null or empty list moves
                            // straight to READY_FOR_STARTED.
                            if (dailyWorkOrder.getStartAreas() == null || dailyWorkOrder.getStartAreas().size() == 0) {
                                dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_STARTED);
                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                        doAction(dailyWorkOrder);
                                    }
                                });
                            } else {
                                try {
                                    // Polls the last known location until it lies inside one of the start areas, on a new timer (onStop cancels the last).
                                    timerForStartLocationValidation.cancel();
                                    timerForStartLocationValidation = new Timer();
                                    // The task first runs 1000 ms after scheduling and then every
                                    // 5000 ms, on the Timer's own thread rather than the UI
                                    // thread.
                                    timerForStartLocationValidation.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            // A tick with no last known location does nothing and
                                            // waits for the next one.
                                            if (((ServiceActivity) getBaseActivity()).getLastLocation() != null) {
                                                boolean isStart = false;
                                                // Areas are checked in list order and the first
                                                // within tolerance wins; its index is stored as the
                                                // started location. Example: areas at 120 m and 40 m
                                                // with a 50 m tolerance give index 1.
                                                for (int i = 0; i < dailyWorkOrder.getStartAreas().size(); i++) {
                                                    Location location = dailyWorkOrder.getStartAreas().get(i);
                                                    float distance[] = new float[2];
                                                    android.location.Location.distanceBetween(((ServiceActivity) getBaseActivity()).getLastLocation().getLatitude(), ((ServiceActivity) getBaseActivity()).getLastLocation().getLongitude(), location.getLatitude(), location.getLongitude(), distance);
                                                    // distanceBetween writes the distance in metres into
                                                    // distance[0]; the test is inclusive, so exactly the
                                                    // tolerance counts as inside.
                                                    if (distance[0] <= dailyWorkOrder.getStartAreaToleranceInMeter()) {
                                                        dailyWorkOrderResult.setStartedLocationIndex(i);
                                                        isStart = true;
                                                        break;
                                                    }
                                                }
                                                if (isStart) {
                                                    dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_STARTED);
                                                    // Only this task is cancelled; the Timer itself
                                                    // stays until the next replacement or onStop, and
                                                    // the save then re-enters doAction.
                                                    this.cancel();
                                                    DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                        @Override
                                                        public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                                            doAction(dailyWorkOrder);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }, 1000, 5000);
                                } catch (Exception e) {

                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                            Log.e("ErrorDaily", t.getMessage());
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
                break;
            // Enables the start button and posts READY_FOR_STARTED with the shift; the move to
            // STARTED waits for the host's start click.
            case READY_FOR_STARTED:

                if (sendDailyWorkOrderResultListener != null && ringStartServiceButtonEnabledListener != null) {
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    ringStartServiceButtonEnabledListener.onRingStartserviceButtonEnabledListener();
                }

                if (dailyWorkOrders != null && dailyWorkOrderResult != null) {

                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                    List<StopStatusesRequestModel> stopStatusesRequestModels = new ArrayList<>();
                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
                    dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrders.getWorkItemId());
                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.READY_FOR_STARTED);
                    dailyWorkOrderResultRequestModel.setShift(dailyWorkOrders.getShift());

                    if (dailyWorkOrderResult.getStopStatuses() != null) {
                        for (ResultStopStatus resultStopStatus :
                                dailyWorkOrderResult.getStopStatuses()) {
                            PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                            ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                            StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();

                            try {
                                serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                                serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                            } catch (Exception e) {
                                serviceLocationRequestModel.setLatitude(0);
                                serviceLocationRequestModel.setLongitude(0);
                                e.printStackTrace();
                            }
                            pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                            pinLocationRequestModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                            pinLocationRequestModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                            pinLocationRequestModel.setOwnerId(resultStopStatus.getPinLocation().getOwnerId());
                            stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                            stopStatusesRequestModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                            stopStatusesRequestModels.add(stopStatusesRequestModel);
                        }

                        dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesRequestModels);
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    VitaREST.getInstance().setDailyWorkOrderResult(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            progressBar.setVisibility(View.GONE);
                            // The start goes ahead only with a body whose status code is 200 and a
                            // pending start click. Without the click the reply is ignored and the
                            // status stays, so the click handler's own doAction call repeats this
                            // request and then passes here.
                            if (response.body() != null && response.body().getStatusCode() == 200 && isStartServiceClick == true) {
                                // A second payload carries STARTED; unlike the other builders this
                                // loop has no catch, so a stop without a pin location throws
                                // inside the callback.
                                DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();

                                List<StopStatusesRequestModel> stopStatusesRequestModels = new ArrayList<>();
                                dailyWorkOrderResultRequestModel.setId(dailyWorkOrder.getId());
                                dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrder.getWorkItemId());
                                dailyWorkOrderResultRequestModel.setShift(dailyWorkOrder.getShift());
                                dailyWorkOrderResultRequestModel.setStatus(ResultStatus.STARTED);

                                if (dailyWorkOrderResult.getStopStatuses() != null) {
                                    for (ResultStopStatus resultStopStatus :
                                            dailyWorkOrderResult.getStopStatuses()) {
                                        PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                                        ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                                        StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();

                                        serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                                        serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());

                                        pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                                        pinLocationRequestModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                                        pinLocationRequestModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                                        pinLocationRequestModel.setOwnerId(resultStopStatus.getPinLocation().getOwnerId());

                                        stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                                        stopStatusesRequestModel.setStopStatus(resultStopStatus.getStopStatus().toString());

                                        stopStatusesRequestModels.add(stopStatusesRequestModel);
                                    }

                                    dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesRequestModels);
                                }
                                // The start is pushed through a separate endpoint without waiting
                                // for its reply; the local status becomes STARTED whether or not
                                // that call succeeds.
                                pushStartService(dailyWorkOrderResultRequestModel);

                                dailyWorkOrderResult.setStatus(ResultStatus.STARTED);
                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                        doAction(dailyWorkOrder);
                                    }
                                });
                                // Cleared at once, before the save completes, so the re-entered
                                // STARTED case and later steps do not treat this click as a second
                                // one.
                                isStartServiceClick = false;
                            }
                        }

                        @Override
                        public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                            Log.e("ErrorDaily", t.getMessage());
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                break;

            // STARTED makes no request: it disables the finish button and moves straight to
            // WAITING_FOR_FINISH_LOCATION_VALIDATION, so STARTED is only a passing local state.
            case STARTED:

                if (sendDailyWorkOrderResultListener != null && ringFinishServiceButtonDisabledListener != null) {
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    ringFinishServiceButtonDisabledListener.onRingFinishserviceButtonDisabledListener();
                }
                dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_FINISH_LOCATION_VALIDATION);
                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                        doAction(dailyWorkOrder);
                    }
                });
                break;

            // Enables the finish button, posts the status, then checks the finish area once per
            // entry; no poll runs here.
            case WAITING_FOR_FINISH_LOCATION_VALIDATION:

                // If the listeners or the inherited order are missing, the activity is finished,
                // and the request below is still sent when dailyWorkOrders and the result exist.
                if (sendDailyWorkOrderResultListener != null && ringFinishServiceButtonDisabledListener != null && dailyWorkOrder != null) {
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    ringFinishServiceButtonEnabledListener.onRingFinishserviceButtonEnabledListener();
                } else
                    getBaseActivity().finish();


                if (dailyWorkOrders != null && dailyWorkOrderResult != null) {
                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                    List<StopStatusesRequestModel> stopStatusesRequestModels = new ArrayList<>();
                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
                    dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrders.getWorkItemId());
                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.WAITING_FOR_FINISH_LOCATION_VALIDATION);
                    dailyWorkOrderResultRequestModel.setShift(dailyWorkOrders.getShift());

                    if (dailyWorkOrderResult.getStopStatuses() != null) {
                        for (ResultStopStatus resultStopStatus :
                                dailyWorkOrderResult.getStopStatuses()) {
                            PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                            ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                            StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();

                            try {
                                serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                                serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                            } catch (Exception e) {
                                serviceLocationRequestModel.setLatitude(0);
                                serviceLocationRequestModel.setLongitude(0);
                                e.printStackTrace();
                            }
                            pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                            pinLocationRequestModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                            pinLocationRequestModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                            pinLocationRequestModel.setOwnerId(resultStopStatus.getPinLocation().getOwnerId());
                            stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                            stopStatusesRequestModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                            stopStatusesRequestModels.add(stopStatusesRequestModel);
                        }
                        dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesRequestModels);
                    }
                    Log.e("WORKORDERRESULT", dailyWorkOrderResultRequestModel.getId() + "");

                    progressBar.setVisibility(View.VISIBLE);

                    VitaREST.getInstance().setDailyWorkOrderResult(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            progressBar.setVisibility(View.GONE);
                            if (response.body() != null && response.body().getStatusCode() == 200) {
                                // With no finish areas there is no location gate, so a 200 reply
                                // moves straight to finish-time validation.
                                if (dailyWorkOrder.getFinishAreas() == null || dailyWorkOrder.getFinishAreas().size() == 0) {
                                    dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_FINISH_TIME_VALIDATION);
                                    DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                            doAction(dailyWorkOrder);
                                        }
                                    });
                                    return;
                                } else {
                                    // The location is tested only on a pending click and only
                                    // against the first finish area. Example: tolerance 100 m,
                                    // distance 80 m moves on; at 150 m nothing changes and the
                                    // driver must click again. With no known location a toast is
                                    // shown. The click flag is not cleared in this branch.
                                    if (isStartServiceClick) {
                                        if (((ServiceActivity) getBaseActivity()).getLastLocation() != null) {
                                            Log.e(TAG, "" + ((ServiceActivity) getBaseActivity()).getLastLocation());
                                            float distance[] = new float[2];
                                            android.location.Location.distanceBetween(((ServiceActivity) getBaseActivity()).getLastLocation().getLatitude(), ((ServiceActivity) getBaseActivity()).getLastLocation().getLongitude(), dailyWorkOrder.getFinishAreas().get(0).getLatitude(), dailyWorkOrder.getFinishAreas().get(0).getLongitude(), distance);
                                            if (distance[0] <= dailyWorkOrder.getFinishAreaToleranceInMeter()) {
                                                dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_FINISH_TIME_VALIDATION);

                                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                    @Override
                                                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                                        doAction(dailyWorkOrder);
                                                    }
                                                });
                                            }

                                        } else
                                            Toast.makeText(getContext(), "Konumunuz Alınamıyor...", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                            Log.e("ErrorDaily", t.getMessage());
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
                break;

            // Posts the status, then either moves on or waits for the finish time minus its
            // tolerance before allowing the final drop-off step.
            case WAITING_FOR_FINISH_TIME_VALIDATION:

                if (sendDailyWorkOrderResultListener != null && ringFinishServiceButtonDisabledListener != null) {
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    ringFinishServiceButtonDisabledListener.onRingFinishserviceButtonDisabledListener();
                }

                if (dailyWorkOrders != null && dailyWorkOrderResult != null) {

                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                    List<StopStatusesRequestModel> stopStatusesRequestModels = new ArrayList<>();
                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
                    dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrders.getWorkItemId());
                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.WAITING_FOR_FINISH_TIME_VALIDATION);
                    dailyWorkOrderResultRequestModel.setShift(dailyWorkOrder.getShift());

                    if (dailyWorkOrderResult.getStopStatuses() != null) {
                        for (ResultStopStatus resultStopStatus :
                                dailyWorkOrderResult.getStopStatuses()) {
                            PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                            ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                            StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();
                            try {
                                serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                                serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                            } catch (Exception e) {
                                serviceLocationRequestModel.setLatitude(0);
                                serviceLocationRequestModel.setLongitude(0);
                                e.printStackTrace();
                            }
                            pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                            pinLocationRequestModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                            pinLocationRequestModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                            pinLocationRequestModel.setOwnerId(resultStopStatus.getPinLocation().getOwnerId());
                            stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                            stopStatusesRequestModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                            stopStatusesRequestModels.add(stopStatusesRequestModel);
                        }

                        dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesRequestModels);
                    }
                    Log.e("WORKORDERRESULT", dailyWorkOrderResultRequestModel.getId() + "");

                    progressBar.setVisibility(View.VISIBLE);

                    VitaREST.getInstance().setDailyWorkOrderResult(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            progressBar.setVisibility(View.GONE);
                            if (response.body() != null && response.body().getStatusCode() == 200) {
                                // Without a finish time there is no time gate and a 200 reply
                                // moves straight to READY_FOR_MULTIPLE_GET_OFF_FINISH.
                                if (dailyWorkOrder.getFinishTime() == null) {
                                    dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_MULTIPLE_GET_OFF_FINISH);
                                    DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                            doAction(dailyWorkOrder);
                                        }
                                    });
                                } else {
                                    if (countDownTimerForFinishTimeValidation != null)
                                        countDownTimerForFinishTimeValidation.cancel();

                                    // Moves on once the finish time minus its tolerance is reached.
                                    countDownTimerForFinishTimeValidation = new CountDownTimerAdapter(dailyWorkOrder.getFinishTime() - dailyWorkOrder.getFinishTimeToleranceInMinute() * 60000 - System.currentTimeMillis(), 1000) {
                                        // Example: finish time 17:30 with tolerance 10 gives 10 *
                                        // 60000 = 600000 ms, firing at 17:20; a finish time
                                        // already inside the tolerance fires onFinish at once.
                                        @Override
                                        public void onFinish() {
                                            dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_MULTIPLE_GET_OFF_FINISH);
                                            DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                                    doAction(dailyWorkOrder);
                                                }
                                            });
                                        }
                                    }.start();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                            Log.e("ErrorDaily", t.getMessage());
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
                break;
            // Enables the finish button and posts the status; a 200 reply together with a pending
            // click opens the finished dialog, unless one is already open.
            case READY_FOR_MULTIPLE_GET_OFF_FINISH:

                if (sendDailyWorkOrderResultListener != null && ringFinishServiceButtonEnabledListener != null) {
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    ringFinishServiceButtonEnabledListener.onRingFinishserviceButtonEnabledListener();
                }

                if (dailyWorkOrders != null && dailyWorkOrderResult != null) {
                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                    List<StopStatusesRequestModel> stopStatusesRequestModels = new ArrayList<>();
                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
                    dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrders.getWorkItemId());
                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.READY_FOR_MULTIPLE_GET_OFF_FINISH);
                    dailyWorkOrderResultRequestModel.setShift(dailyWorkOrders.getShift());

                    if (dailyWorkOrderResult.getStopStatuses() != null) {
                        for (ResultStopStatus resultStopStatus :
                                dailyWorkOrderResult.getStopStatuses()) {
                            PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                            ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                            StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();
                            try {
                                serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                                serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                            } catch (Exception e) {
                                serviceLocationRequestModel.setLatitude(0);
                                serviceLocationRequestModel.setLongitude(0);
                                e.printStackTrace();
                            }
                            pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                            pinLocationRequestModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                            pinLocationRequestModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                            pinLocationRequestModel.setOwnerId(resultStopStatus.getPinLocation().getOwnerId());
                            stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                            stopStatusesRequestModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                            stopStatusesRequestModels.add(stopStatusesRequestModel);
                        }

                        dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesRequestModels);
                    }
                    Log.e("WORKORDERRESULT", dailyWorkOrderResultRequestModel.getId() + "");

                    progressBar.setVisibility(View.VISIBLE);

                    VitaREST.getInstance().setDailyWorkOrderResult(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            progressBar.setVisibility(View.GONE);
                            if (response.body() != null && response.body().getStatusCode() == 200 && isStartServiceClick == true && mFinishedDialogClick != true) {
                                showFinishedDialogFragment();
                                // Clearing the click means later replies in this state do not
                                // reopen the dialog until the driver clicks again.
                                isStartServiceClick = false;
                            }
                        }

                        @Override
                        public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                            Log.e("ErrorDaily", t.getMessage());
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            // Plays the finish sound, saves the FINISHED result locally and only then uploads it;
            // a successful upload deletes the local records and closes the activity.
            case FINISHED:
                try {
                    // The host update is wrapped so an exception there cannot stop the local save
                    // and upload below.
                    if (sendDailyWorkOrderResultListener != null) {
                        sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // MediaPlayer.create returns null when the resource cannot be prepared; a
                    // freshly created player is not playing yet, so the start branch is the one
                    // normally taken.
                    MediaPlayer mp = MediaPlayer.create(getBaseActivity(), R.raw.is_bitimi);
                    if (mp != null && mp.isPlaying()) {
                        mp.stop();

                    } else if (mp != null) {
                        mp.start();
                    }
                    progressBar.setVisibility(View.VISIBLE);

                    // Saving before the upload means the local record already holds FINISHED if
                    // the upload fails or the app stops before the reply.
                    DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult,
                            new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                                    List<StopStatusesRequestModel> stopStatusesRequestModels = new ArrayList<>();
                                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrder.getId());
                                    dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrder.getWorkItemId());
                                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.FINISHED);
                                    dailyWorkOrderResultRequestModel.setShift(dailyWorkOrder.getShift());

                                    // Here the stop list is sent only when it is non-empty, and
                                    // this loop has no catch for a missing location.
                                    if (dailyWorkOrderResult.getStopStatuses() != null && dailyWorkOrderResult.getStopStatuses().size() > 0) {
                                        for (ResultStopStatus resultStopStatus :
                                                dailyWorkOrderResult.getStopStatuses()) {
                                            PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                                            ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                                            StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();

                                            serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                                            serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());

                                            pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                                            pinLocationRequestModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                                            pinLocationRequestModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                                            pinLocationRequestModel.setOwnerId(resultStopStatus.getPinLocation().getOwnerId());
                                            stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                                            stopStatusesRequestModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                                            stopStatusesRequestModels.add(stopStatusesRequestModel);
                                        }

                                        dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesRequestModels);
                                    }
                                    // The progress bar is hidden right after dispatching, not when
                                    // the server answers.
                                    sendWorkOrderResultv2(dailyWorkOrderResultRequestModel);
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Turns Bluetooth off if it is on. An adapter error, such as a missing permission, is printed
     * and ignored; a device without Bluetooth returns a null adapter and nothing happens.
     */
    private void disableBLEAdapter(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter != null) {
            try {
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.disable();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops both countdowns and both Timers so no onFinish or poll tick changes the status or
     * touches views after the fragment stops.
     */
    @Override
    public void onStop() {
        if (countDownTimerForStartTimeValidation != null)
            countDownTimerForStartTimeValidation.cancel();

        if (countDownTimerForFinishTimeValidation != null)
            countDownTimerForFinishTimeValidation.cancel();

        // The test is on the final finish Timer, which is never null, so both Timers are cancelled
        // every time; a second cancel on a Timer has no effect.
        if (timerForFinishLocationValidation != null) {
            timerForStartLocationValidation.cancel();
            timerForFinishLocationValidation.cancel();
        }
        super.onStop();
    }

    /**
     * Repeats the onStop cancellations; CountDownTimer and Timer cancels on already cancelled
     * timers have no effect.
     */
    @Override
    public void onDestroy() {
        if (countDownTimerForStartTimeValidation != null)
            countDownTimerForStartTimeValidation.cancel();

        if (countDownTimerForFinishTimeValidation != null)
            countDownTimerForFinishTimeValidation.cancel();

        if (timerForFinishLocationValidation != null) {
            timerForStartLocationValidation.cancel();
            timerForFinishLocationValidation.cancel();
        }
        super.onDestroy();
    }

    /**
     * Records a swipe on one stop row inside a passenger-stop section and sends just that stop to
     * the server, reverting it to NOT_CHECKED if the send fails.
     */
    @Override
    public void onPersonelPassengerSwipeListener(int position, int sectionPosition, int action) {
        // Requires a non-empty passenger stop list and a non-empty stop list in the swiped
        // section; position itself is not range-checked.
        if (dailyWorkOrderResult.getPassengerStopStatuses() != null && dailyWorkOrderResult.getPassengerStopStatuses().size() > 0
                && dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getStopStatuses() != null
                && dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getStopStatuses().size() > 0) {
            ResultStopStatus resultStopStatus = dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getStopStatuses().get(position);
            // A right swipe marks the stop OK and a left swipe NOT_OK; any other action value
            // leaves the status unchanged and the request below then carries no stop status.
            if (action == ItemTouchHelper.RIGHT) {
                resultStopStatus.setStopStatus(StopStatus.OK);

                dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getStopStatuses().get(position).setStopStatus(StopStatus.OK);
            } else if (action == ItemTouchHelper.LEFT) {
                resultStopStatus.setStopStatus(StopStatus.NOT_OK);

                dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getStopStatuses().get(position).setStopStatus(StopStatus.NOT_OK);
            }
            // Only the section row is redrawn, since the adapter lists sections and shows their
            // stops inside them.
            rvRouteList.getAdapter().notifyItemChanged(sectionPosition);


            // The request holds one passenger-stop section with one stop, not the whole result, so
            // the server gets only the change.
            DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
            List<StopStatusesRequestModel> stopStatusesRequestModels = new ArrayList<>();
            List<PassengerStopStatusesRequestModel> passengerStopStatusesRequestModels = new ArrayList<>();
            dailyWorkOrderResultRequestModel.setId(dailyWorkOrder.getId());
            dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrder.getWorkItemId());
            dailyWorkOrderResultRequestModel.setShift(dailyWorkOrder.getShift());

            PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
            ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
            StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();
            PassengerStopStatusesRequestModel passengerStopStatusesRequestModel = new PassengerStopStatusesRequestModel();
            // The driver's current location is sent as the stop's location; with no known location
            // the cast or getter throws and 0, 0 is sent.
            try {
                serviceLocationRequestModel.setLatitude((float) ((ServiceActivity) getBaseActivity()).getLastLocation().getLatitude());
                serviceLocationRequestModel.setLongitude((float) ((ServiceActivity) getBaseActivity()).getLastLocation().getLongitude());
            } catch (Exception e) {
                serviceLocationRequestModel.setLatitude(0);
                serviceLocationRequestModel.setLongitude(0);
                e.printStackTrace();
            }
            pinLocationRequestModel.setLocation(serviceLocationRequestModel);
            pinLocationRequestModel.setDescription(dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getStopStatuses().get(position).getPinLocation().getDescription());
            pinLocationRequestModel.setTitle(dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getStopStatuses().get(position).getPinLocation().getTitle());
            pinLocationRequestModel.setPhoneNumber(dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getStopStatuses().get(position).getPinLocation().getPhoneNumber());
            dailyWorkOrderResultRequestModel.setStatus(ResultStatus.STARTED);
            stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
            if (resultStopStatus.getStopStatus() == StopStatus.NOT_OK) {
                stopStatusesRequestModel.setStopStatus("NOT_OK");
            } else if (resultStopStatus.getStopStatus() == StopStatus.OK) {
                stopStatusesRequestModel.setStopStatus("OK");
            }
            stopStatusesRequestModels.add(stopStatusesRequestModel);
            passengerStopStatusesRequestModel.setStopStatuses(stopStatusesRequestModels);
            // Swipe updates always mark the section itself as NOT_CHECKED; only the stop dialog
            // sends OK or NOT_OK for a section.
            passengerStopStatusesRequestModel.setPassengerStopStatus(StopStatus.NOT_CHECKED);
            passengerStopStatusesRequestModel.setDescription(dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getDescription());
            passengerStopStatusesRequestModel.setTitle(dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getTitle());
            passengerStopStatusesRequestModel.setLocation(dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getLocation());
            passengerStopStatusesRequestModels.add(passengerStopStatusesRequestModel);
            dailyWorkOrderResultRequestModel.setPassengerStopStatuses(passengerStopStatusesRequestModels);

            // The second endpoint is used for these per-stop updates, the same one the final
            // upload uses.
            VitaREST.getInstance().setDailyWorkOrderResultv2Service(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                @Override
                public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                    // Only a body with status code 200 counts as success; the whole local result
                    // is then saved, and nothing else is refreshed after the save.
                    if (response.body() != null && response.body().getStatusCode() == 200) {
                        DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {

                            }
                        });
                    } else {
                        // Any other reply or a network failure resets the stop to NOT_CHECKED and
                        // redraws the row, so the list never shows an unsent answer.
                        dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getStopStatuses().get(position).setStopStatus(StopStatus.NOT_CHECKED);
                        rvRouteList.getAdapter().notifyItemChanged(sectionPosition);
                        Toast.makeText(getContext(), "Bir hata oluştu tekrar dene", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                    dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getStopStatuses().get(position).setStopStatus(StopStatus.NOT_CHECKED);
                    rvRouteList.getAdapter().notifyItemChanged(sectionPosition);
                    Toast.makeText(getContext(), "Bir hata oluştu tekrar dene Failure", Toast.LENGTH_SHORT).show();
                }
            });

        }

    }

    /**
     * Opens the option sheet for one passenger-stop section: confirm the stop, open the location
     * in an external map app, or close.
     */
    @Override
    public void onPersonelStopOptionButtonClickInterface(int position) {

        // While the stop dialog is open the sheet is not shown, so one stop cannot get two
        // dialogs.
        if (mStopDialogClick != true) {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
            bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            bottomSheetDialog.setContentView(R.layout.view_bottomsheet_navigation);

            LinearLayout llGoogleMaps = bottomSheetDialog.findViewById(R.id.ll_google_maps);
            LinearLayout llNavigation = bottomSheetDialog.findViewById(R.id.ll_navigation);
            LinearLayout llCloseNav = bottomSheetDialog.findViewById(R.id.ll_close_nav);

            TextView lblNavText = bottomSheetDialog.findViewById(R.id.lbl_nav_text);

            TextView menuHeaderText = bottomSheetDialog.findViewById(R.id.menu_header_text);
            TextView lblNavTitleHeader = bottomSheetDialog.findViewById(R.id.lbl_nav_title_header);

            // The shared navigation layout is relabelled so its navigation row serves as the stop
            // confirmation entry.
            menuHeaderText.setText("Durak Seçenekleri");
            lblNavText.setText("Durağı Onayla");
            lblNavTitleHeader.setText("Navigasyon Kullan");

            llNavigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();

                    // The sheet is dismissed first and the stop dialog then opens for the same
                    // section index.
                    showStopDialogFragment(position);
                }
            });

            llGoogleMaps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position indexes the passenger-stop section here, not a stop inside it; its
                    // latitude and longitude plus a label form the map URL, and a chooser lets the
                    // driver pick the app.
                    String maps = "http://maps.google.com/maps?q=loc:" + dailyWorkOrderResult.getPassengerStopStatuses().get(position).getLocation().getLatitude() + "," + dailyWorkOrderResult.getPassengerStopStatuses().get(position).getLocation().getLongitude() + " (Bırakılış Adresi)";
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(maps));

                    startActivity(Intent.createChooser(intent, "Bir uygulama seçin"));
                }
            });

            llCloseNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                }
            });
            bottomSheetDialog.show();

        }
    }

    /**
     * The adapter passes the section and the stop inside it, which select the passenger shown in
     * the contact dialog.
     */
    @Override
    public void onPersonelStopPassengerActionListener(int sectionPosition, int position) {
        showNavigationDialog(sectionPosition, position);
    }

    /**
     * The host supplies an updated result; it replaces the local one and the list is rebuilt from
     * it before the changed row is redrawn.
     */
    @Override
    public void onPersonnelStopPassengerAction(DailyWorkOrderResult dailyWorkOrderResult, int position) {

        this.dailyWorkOrderResult = dailyWorkOrderResult;
        rvRouteList.setAdapter(new PersonelStopListRecyclerViewAdapter(getContext(), dailyWorkOrderResult.getPassengerStopStatuses(), this, this, this));
        rvRouteList.getAdapter().notifyItemChanged(position);
    }

    /**
     * Start and finish clicks from the host arrive here. The click is remembered only in the three
     * states that act on it, and the host's button state is set through the inherited
     * startBtnClick. doAction then repeats the current step, and that step's reply handler
     * consumes the click.
     */
    @Override
    public void onStartServiceClickListener(boolean actionConfirmation, long dailyWorkOrderId, DailyWorkOrder dailyWorkOrder) {
        this.dailyWorkOrderId = dailyWorkOrderId;
        if (dailyWorkOrderResult.getStatus() == ResultStatus.READY_FOR_MULTIPLE_GET_OFF_FINISH || dailyWorkOrderResult.getStatus() == ResultStatus.READY_FOR_STARTED
                || dailyWorkOrderResult.getStatus() == ResultStatus.WAITING_FOR_FINISH_LOCATION_VALIDATION) {
            this.isStartServiceClick = actionConfirmation;
            startBtnClick(true);
        } else
            startBtnClick(false);
        // The stored order from the last doAction call is used, not the one passed in.
        doAction(dailyWorkOrders);
    }

    /**
     * Shows a contact card for one passenger, with message, messaging-app, phone and map actions.
     */
    private void showNavigationDialog(int sectionPosition, int position) {
        mNavigationDialogShown = true;
        final Dialog dialog = new Dialog(getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.fragment_service_menu);
        // Back and outside taps do not close it; only the close label dismisses it, while the
        // contact actions open other screens and leave it open.
        dialog.setCancelable(false);

        LinearLayout llMessage = dialog.findViewById(R.id.ll_message);
        LinearLayout llWhatsapp = dialog.findViewById(R.id.ll_whatsapp);
        LinearLayout llNavigation = dialog.findViewById(R.id.ll_navigation);
        LinearLayout llPhone = dialog.findViewById(R.id.ll_phone);
        TextView lblClose = dialog.findViewById(R.id.lbl_close);

        TextView lblStudentName = dialog.findViewById(R.id.lbl_student_name);
        CircleImageView ivStudent = dialog.findViewById(R.id.iv_student);

        // The name comes from the pin description; Picasso shows the placeholder while loading and
        // the same drawable if the avatar fails or is missing.
        lblStudentName.setText(dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getStopStatuses().get(position).getPinLocation().getDescription());
        Picasso.get().load(dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getStopStatuses().get(position).getPinLocation().getAvatarUrl()).placeholder(R.drawable.error_avatar).error(R.drawable.error_avatar).into(ivStudent);


        lblClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationDialogShown = false;
                Vibration.doClick();
                dialog.dismiss();
            }
        });

        llWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both messaging actions need a non-null, non-empty number; SendMessageActivity
                // gets the number and an IS_WHATSAPP flag choosing the channel.
                if ((dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getStopStatuses().get(position).getPinLocation().getPhoneNumber() != null && !dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getStopStatuses().get(position).getPinLocation().getPhoneNumber().isEmpty())) {
                    mNavigationDialogShown = false;
                    Intent intent = new Intent(getContext(), SendMessageActivity.class);
                    intent.putExtra(SchoolServiceMultipleGetInFragment.SMS_NUMBER, dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getStopStatuses().get(position).getPinLocation().getPhoneNumber());
                    intent.putExtra(SchoolServiceMultipleGetInFragment.IS_WHATSAPP, true);
                    startActivity(intent);

                } else {
                    Toast.makeText(getBaseActivity(), "Sisteme kaydedilmiş bir telefon numarası bulunamadı.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        llMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getStopStatuses().get(position).getPinLocation().getPhoneNumber() != null && !dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getStopStatuses().get(position).getPinLocation().getPhoneNumber().isEmpty())) {
                    mNavigationDialogShown = false;
                    Intent intent = new Intent(getActivity(), SendMessageActivity.class);
                    intent.putExtra(SchoolServiceMultipleGetInFragment.SMS_NUMBER, dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getStopStatuses().get(position).getPinLocation().getPhoneNumber());
                    intent.putExtra(SchoolServiceMultipleGetInFragment.IS_WHATSAPP, false);
                    startActivity(intent);
                } else {
                    Toast.makeText(getBaseActivity(), "Sisteme kaydedilmiş bir telefon numarası bulunamadı.", Toast.LENGTH_SHORT).show();

                }
            }
        });

        llPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The shown flag is cleared even when no number exists and no dial screen opens.
                mNavigationDialogShown = false;
                if ((dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getStopStatuses().get(position).getPinLocation().getPhoneNumber() != null && !dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getStopStatuses().get(position).getPinLocation().getPhoneNumber().isEmpty())) {
                    final Intent intent = new Intent(Intent.ACTION_DIAL);
                    // The stored number is prefixed with 0, so a stored number N dials 0N;
                    // ACTION_DIAL only fills the dialer and places no call.
                    intent.setData(Uri.parse("tel:0" + dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getStopStatuses().get(position).getPinLocation().getPhoneNumber()));
                    startActivity(intent);
                } else
                    Toast.makeText(getBaseActivity(), "Sisteme kaydedilmiş bir telefon numarası bulunamadı.", Toast.LENGTH_SHORT).show();
            }
        });

        // Opens a second sheet for reaching this passenger's pin by map.
        llNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
                bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                bottomSheetDialog.setContentView(R.layout.view_bottomsheet_navigation);

                LinearLayout llGoogleMaps = bottomSheetDialog.findViewById(R.id.ll_google_maps);
                LinearLayout llNavigation = bottomSheetDialog.findViewById(R.id.ll_navigation);
                LinearLayout llCloseNav = bottomSheetDialog.findViewById(R.id.ll_close_nav);

                // The in-app navigation row is hidden, so only the external map and close rows are
                // shown.
                llNavigation.setVisibility(View.GONE);
                llNavigation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNavigationDialogShown = false;
                        // The passenger's pin is matched to the order's stops by equal
                        // description; the loop does not stop at a match, so each equal stop
                        // starts its own navigation screen with its index.
                        for (int i = 0; i < dailyWorkOrders.getStops().size(); i++) {
                            if (dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getStopStatuses().get(position).getPinLocation().getDescription().equals(dailyWorkOrders.getStops().get(i).getDescription())) {
                                Point destinationLocation = Point.fromLngLat(dailyWorkOrders.getStops().get(i).getLocation().getLongitude(), dailyWorkOrders.getStops().get(i).getLocation().getLatitude());
                                Intent intent = new Intent(getContext(), SingleNavigationActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable(ServiceActivity.DAILYWORKORDER, dailyWorkOrders);
                                bundle.putParcelable(ServiceActivity.LAST_LOCATION, ((ServiceActivity) getBaseActivity()).getLastLocation());
                                bundle.putLong(ServiceActivity.DAILYWORKORDERID, dailyWorkOrders.getId());
                                bundle.putSerializable(ServiceActivity.DESTINATION_LOCATION, destinationLocation);
                                bundle.putInt(ServiceActivity.DAILYWORKORDERPOSITION, i);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                bottomSheetDialog.dismiss();
                            }
                        }

                    }
                });

                llGoogleMaps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This URL uses the passenger's own pin location, unlike the option sheet,
                        // which uses the section location.
                        String maps = "http://maps.google.com/maps?q=loc:" + dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getStopStatuses().get(position).getPinLocation().getLocation().getLatitude() + "," + dailyWorkOrderResult.getPassengerStopStatuses().get(sectionPosition).getStopStatuses().get(position).getPinLocation().getLocation().getLongitude() + " (Bırakılış Adresi)";
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(maps));

                        startActivity(Intent.createChooser(intent, "Bir uygulama seçin"));
                    }
                });

                llCloseNav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.dismiss();
                    }
                });
                bottomSheetDialog.show();
            }
        });

        dialog.show();

    }

    /**
     * The host wires its button and result callbacks through these setters before doAction needs
     * them.
     */
    public void setFinishServiceButtonEnabledListener(RingFinishServiceButtonEnabledListener ringFinishServiceButtonEnabledListener) {
        this.ringFinishServiceButtonEnabledListener = ringFinishServiceButtonEnabledListener;
    }


    public void setFinishServiceButtonDisabledListener(RingFinishServiceButtonDisabledListener ringFinishServiceButtonDisabledListener) {
        this.ringFinishServiceButtonDisabledListener = ringFinishServiceButtonDisabledListener;
    }

    public void setStartServiceButtonEnabledListener(RingStartServiceButtonEnabledListener ringStartServiceButtonEnabledListener) {
        this.ringStartServiceButtonEnabledListener = ringStartServiceButtonEnabledListener;
    }

    public void setStartServiceButtonDisabledListener(RingStartServiceButtonDisabledListener ringStartServiceButtonDisabledListener) {
        this.ringStartServiceButtonDisabledListener = ringStartServiceButtonDisabledListener;
    }

    public void setSendDailyWorkOrderResultListener(SendDailyWorkOrderResultListener sendDailyWorkOrderResultListener) {
        this.sendDailyWorkOrderResultListener = sendDailyWorkOrderResultListener;
    }

    /**
     * Registers this fragment with the host for start clicks and passenger updates.
     */
    @Override
    public void onAttach(Context context) {
        // The context is cast to ServiceActivity, so attaching to any other host throws
        // ClassCastException.
        super.onAttach(context);
        ((ServiceActivity) context).setStartServiceClickListener(this);
        ((ServiceActivity) context).setPersonnelStopPassengerAction(this);
    }

    /**
     * Turns Bluetooth off when the fragment detaches; any exception, including one from a missing
     * context, is printed and ignored.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            disableBLEAdapter(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the driver to confirm finishing. It can only be closed by its two buttons, and
     * mFinishedDialogClick blocks a second copy meanwhile.
     */
    public void showFinishedDialogFragment() {
        mFinishedDialogClick = true;
        final Dialog dialog = new Dialog(getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.fragment_finish_service_dialog);
        dialog.setCancelable(false);

        TextView lblClose = dialog.findViewById(R.id.lbl_close);
        TextView lblOk = dialog.findViewById(R.id.lbl_ok);

        lblClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibration.doClick();
                // Close puts the status back to READY_FOR_MULTIPLE_GET_OFF_FINISH and clears both
                // flags; the re-entered doAction re-posts that status, and with no pending click
                // the dialog does not come back.
                dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_MULTIPLE_GET_OFF_FINISH);
                isStartServiceClick = false;
                mFinishedDialogClick = false;
                doAction(dailyWorkOrders);

                dialog.dismiss();

            }
        });

        lblOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK sets FINISHED and re-enters doAction, which plays the sound, saves, uploads
                // and on success closes the activity.
                dailyWorkOrderResult.setStatus(ResultStatus.FINISHED);
                dialog.dismiss();
                doAction(dailyWorkOrders);
            }
        });
        dialog.show();
    }

    /**
     * Collects the driver's answer for one passenger-stop section: served, not served, or closed,
     * plus an optional count of passengers taken on or let off.
     */
    public void showStopDialogFragment(final int position) {
        mStopDialogClick = true;
        addPassengerCount = 0;
        final Dialog dialog = new Dialog(getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.fragment_personel_stop_info);
        dialog.setCancelable(false);

        Button btnClose = dialog.findViewById(R.id.btn_close);
        ImageButton ibAddPassengerCount = dialog.findViewById(R.id.ib_add_passenger_count);

        TextView lblStopName = dialog.findViewById(R.id.lbl_stop_name);
        TextView lblPassengerCount = dialog.findViewById(R.id.lbl_passenger_count);
        Button btnStopOk = dialog.findViewById(R.id.btn_stop_ok);
        Button btnStopNo = dialog.findViewById(R.id.btn_stop_no);

        // A one-element array lets the picker button's anonymous listener replace the picker,
        // which a plain local variable would not allow.
        MaterialNumberPicker[] numberPicker = {dialog.findViewById(R.id.number_picker)};
        // A section without a description shows "-".
        lblStopName.setText((dailyWorkOrderResult.getPassengerStopStatuses().get(position).getDescription() != null) ? dailyWorkOrderResult.getPassengerStopStatuses().get(position).getDescription() : "-");

        btnStopOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local section and result status change at once; they are not reverted if the
                // send below fails.
                dailyWorkOrderResult.getPassengerStopStatuses().get(position).setPassengerStopStatus(StopStatus.OK.toString());
                dailyWorkOrderResult.setStatus(ResultStatus.STARTED);

                if (dailyWorkOrderResult.getPassengerStopStatuses() != null && dailyWorkOrderResult.getPassengerStopStatuses().size() > 0) {
                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                    List<StopStatusesRequestModel> stopStatusesRequestModels = new ArrayList<>();
                    List<PassengerStopStatusesRequestModel> passengerStopStatusesRequestModels = new ArrayList<>();
                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrder.getId());
                    dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrder.getWorkItemId());
                    dailyWorkOrderResultRequestModel.setShift(dailyWorkOrder.getShift());

                    // The driver's current location becomes the stop's recorded location, in the
                    // request and in the local result; 0, 0 is used when none is known.
                    Location stopLocation = new Location();
                    PassengerStopStatusesRequestModel passengerStopStatusesRequestModel = new PassengerStopStatusesRequestModel();
                    try {
                        stopLocation.setLatitude((float) ((ServiceActivity) getBaseActivity()).getLastLocation().getLatitude());
                        stopLocation.setLongitude((float) ((ServiceActivity) getBaseActivity()).getLastLocation().getLongitude());
                    } catch (Exception e) {
                        stopLocation.setLatitude(0);
                        stopLocation.setLongitude(0);
                        e.printStackTrace();
                    }
                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.STARTED);
                    passengerStopStatusesRequestModel.setPassengerStopStatus(StopStatus.OK);
                    passengerStopStatusesRequestModel.setTitle(dailyWorkOrderResult.getPassengerStopStatuses().get(position).getTitle());
                    passengerStopStatusesRequestModel.setDescription(dailyWorkOrderResult.getPassengerStopStatuses().get(position).getDescription());
                    passengerStopStatusesRequestModel.setLocation(stopLocation);
                    dailyWorkOrderResult.getPassengerStopStatuses().get(position).setLocation(stopLocation);
                    // The result's stop list for this section is sent only if the order has stops
                    // for the same index, so the order's and the result's lists must line up by
                    // position.
                    if (dailyWorkOrder.getStopsPassenger().get(position) != null && dailyWorkOrder.getStopsPassenger().get(position).getStops() != null && dailyWorkOrder.getStopsPassenger().get(position).getStops().size() > 0) {
                        for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getPassengerStopStatuses().get(position).getStopStatuses()) {
                            StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();
                            stopStatusesRequestModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                            PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                            pinLocationRequestModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                            pinLocationRequestModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                            ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                            serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                            serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                            pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                            stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                            stopStatusesRequestModels.add(stopStatusesRequestModel);
                        }
                        passengerStopStatusesRequestModel.setStopStatuses(stopStatusesRequestModels);
                    }
                    // The count is 0 unless the picker was confirmed since the dialog opened.
                    passengerStopStatusesRequestModel.setAddedPassengerCount(addPassengerCount);
                    dailyWorkOrderResult.getPassengerStopStatuses().get(position).setAddedPassengerCount(addPassengerCount);
                    passengerStopStatusesRequestModels.add(passengerStopStatusesRequestModel);
                    dailyWorkOrderResultRequestModel.setPassengerStopStatuses(passengerStopStatusesRequestModels);
                    VitaREST.getInstance().setDailyWorkOrderResultv2Service(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            if (response.body() != null && response.body().getStatusCode() == 200) {
                                // On a 200 reply the result is saved, then the dialog flag is
                                // cleared, the list is rebuilt and the dialog closes, in that
                                // order.
                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                        mStopDialogClick = false;
                                        rvRouteList.setAdapter(new PersonelStopListRecyclerViewAdapter(getContext(), dailyWorkOrderResult.getPassengerStopStatuses(), RingServiceFragment.this, RingServiceFragment.this, RingServiceFragment.this));
                                        rvRouteList.getAdapter().notifyItemChanged(position);
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                // Otherwise the dialog stays open with a toast so the driver can
                                // press again.
                                Toast.makeText(getContext(), "Bir hata oluştu tekrar dene", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                            Toast.makeText(getContext(), "Bir hata oluştu tekrar dene Failure", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });

        // Same as the OK button except that the section and request carry NOT_OK.
        btnStopNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dailyWorkOrderResult.getPassengerStopStatuses().get(position).setPassengerStopStatus(StopStatus.NOT_OK.toString());
                dailyWorkOrderResult.setStatus(ResultStatus.STARTED);
                if (dailyWorkOrderResult.getPassengerStopStatuses() != null && dailyWorkOrderResult.getPassengerStopStatuses().size() > 0) {
                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                    List<StopStatusesRequestModel> stopStatusesRequestModels = new ArrayList<>();
                    List<PassengerStopStatusesRequestModel> passengerStopStatusesRequestModels = new ArrayList<>();
                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrder.getId());
                    dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrder.getWorkItemId());
                    dailyWorkOrderResultRequestModel.setShift(dailyWorkOrder.getShift());

                    Location stopLocation = new Location();
                    PassengerStopStatusesRequestModel passengerStopStatusesRequestModel = new PassengerStopStatusesRequestModel();
                    try {
                        stopLocation.setLatitude((float) ((ServiceActivity) getBaseActivity()).getLastLocation().getLatitude());
                        stopLocation.setLongitude((float) ((ServiceActivity) getBaseActivity()).getLastLocation().getLongitude());
                    } catch (Exception e) {
                        stopLocation.setLatitude(0);
                        stopLocation.setLongitude(0);
                        e.printStackTrace();
                    }
                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.STARTED);

                    passengerStopStatusesRequestModel.setPassengerStopStatus(StopStatus.NOT_OK);
                    passengerStopStatusesRequestModel.setTitle(dailyWorkOrderResult.getPassengerStopStatuses().get(position).getTitle());
                    passengerStopStatusesRequestModel.setDescription(dailyWorkOrderResult.getPassengerStopStatuses().get(position).getDescription());
                    passengerStopStatusesRequestModel.setLocation(stopLocation);
                    dailyWorkOrderResult.getPassengerStopStatuses().get(position).setLocation(stopLocation);

                    if (dailyWorkOrder.getStopsPassenger().get(position) != null && dailyWorkOrder.getStopsPassenger().get(position).getStops() != null && dailyWorkOrder.getStopsPassenger().get(position).getStops().size() > 0) {
                        for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getPassengerStopStatuses().get(position).getStopStatuses()) {
                            StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();
                            stopStatusesRequestModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                            PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                            pinLocationRequestModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                            pinLocationRequestModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                            ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                            serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                            serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                            pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                            stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                            stopStatusesRequestModels.add(stopStatusesRequestModel);
                        }
                        passengerStopStatusesRequestModel.setStopStatuses(stopStatusesRequestModels);
                    }
                    passengerStopStatusesRequestModel.setAddedPassengerCount(addPassengerCount);
                    dailyWorkOrderResult.getPassengerStopStatuses().get(position).setAddedPassengerCount(addPassengerCount);
                    passengerStopStatusesRequestModels.add(passengerStopStatusesRequestModel);
                    dailyWorkOrderResultRequestModel.setPassengerStopStatuses(passengerStopStatusesRequestModels);
                    VitaREST.getInstance().setDailyWorkOrderResultv2Service(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            if (response.body() != null && response.body().getStatusCode() == 200) {
                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                        mStopDialogClick = false;
                                        rvRouteList.setAdapter(new PersonelStopListRecyclerViewAdapter(getContext(), dailyWorkOrderResult.getPassengerStopStatuses(), RingServiceFragment.this, RingServiceFragment.this, RingServiceFragment.this));
                                        rvRouteList.getAdapter().notifyItemChanged(position);
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                Toast.makeText(getContext(), "Bir hata oluştu tekrar dene", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                            Toast.makeText(getContext(), "Bir hata oluştu tekrar dene Failure", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });

        // Each tap builds a new picker limited to 1 to 20, starting at 1 and wrapping.
        ibAddPassengerCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                numberPicker[0] = new MaterialNumberPicker.Builder(getContext())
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
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                        .setTitle("Yolcu Sayısı")
                        .setView(numberPicker[0])
                        .setPositiveButton(getString(android.R.string.ok), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Example: picking 3 stores 3, shows it in the label and hides the
                                // picker; cancel leaves the earlier count untouched.
                                addPassengerCount = numberPicker[0].getValue();
                                lblPassengerCount.setText(numberPicker[0].getValue() + " Yolcu Aldım/Bıraktım.");
                                numberPicker[0].setVisibility(View.GONE);
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(getString(android.R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        });

        // Closing discards the answer; the local result is unchanged and the count is reset on the
        // next open.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStopDialogClick = false;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Pushes the STARTED payload to its own endpoint. The reply is not acted on, and a failure is
     * only logged.
     */
    public void pushStartService(DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel) {
        VitaREST.getInstance().setDailyWorkOrderResultService(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
            @Override
            public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                if (response.isSuccessful()) {

                }
            }

            @Override
            public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                Log.e("ErrorDaily", t.getMessage());
            }
        });
    }

    /**
     * Posts the given status with all stops of the current result and only logs the reply. It
     * needs a non-null stop list, since the loop has no null check, and it sends no shift.
     */
    public void sendWorkOrderResult(ResultStatus resultStatus) {
        if (dailyWorkOrders != null && dailyWorkOrderResult != null) {
            DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
            List<StopStatusesRequestModel> stopStatusesRequestModels = new ArrayList<>();
            dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
            dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrders.getWorkItemId());
            dailyWorkOrderResultRequestModel.setStatus(resultStatus);

            for (ResultStopStatus resultStopStatus :
                    dailyWorkOrderResult.getStopStatuses()) {
                PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();
                try {
                    serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                    serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                } catch (Exception e) {
                    serviceLocationRequestModel.setLatitude(0);
                    serviceLocationRequestModel.setLongitude(0);
                    e.printStackTrace();
                }
                pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                pinLocationRequestModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                pinLocationRequestModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                pinLocationRequestModel.setOwnerId(resultStopStatus.getPinLocation().getOwnerId());
                stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                stopStatusesRequestModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                stopStatusesRequestModels.add(stopStatusesRequestModel);
            }
            dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesRequestModels);
            Log.e("WORKORDERRESULT", dailyWorkOrderResultRequestModel.getId() + "");
            VitaREST.getInstance().setDailyWorkOrderResult(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                @Override
                public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                    if (response.isSuccessful()) {
                        Log.e("WORKORDERResponse", response.toString());
                    }
                }

                @Override
                public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                    Log.e("ErrorDaily", t.getMessage());
                }
            });
        }
    }


    /**
     * Uploads the final payload; on an HTTP 2xx reply it deletes the order and its result from the
     * local store by the request id, turns Bluetooth off and finishes the activity. On failure it
     * only logs, leaving the local FINISHED record in place.
     */
    public void sendWorkOrderResultv2(DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel) {
        Log.e("WORKORDERRESULT2", dailyWorkOrderResultRequestModel.getId() + "");
        VitaREST.getInstance().setDailyWorkOrderResultv2Service(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
            @Override
            public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                if (response.isSuccessful()) {
                    Log.e("WORKORDERResponse", response.toString());
                    DBContext.getInstance().getDailyWorkOrderDAO().delete(dailyWorkOrderResultRequestModel.getId());
                    DBContext.getInstance().getDailyWorkOrderResultDAO().delete(dailyWorkOrderResultRequestModel.getId());
                    try {
                        disableBLEAdapter(getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getBaseActivity().finish();
                }
            }

            @Override
            public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                Log.e("ErrorDaily", t.getMessage());
            }
        });
    }


    /**
     * Host callback to enable the start button, called in READY_FOR_STARTED.
     */
    public interface RingStartServiceButtonEnabledListener {
        void onRingStartserviceButtonEnabledListener();
    }

    /**
     * Host callback to disable the start button, called in the states before READY_FOR_STARTED.
     */
    public interface RingStartServiceButtonDisabledListener {
        void onRingStartserviceButtonDisabledListener();
    }

    /**
     * Host callback to enable the finish button while the finish location or final drop-off is
     * awaited.
     */
    public interface RingFinishServiceButtonEnabledListener {
        void onRingFinishserviceButtonEnabledListener();
    }

    /**
     * Host callback to disable the finish button in STARTED and during finish-time validation.
     */
    public interface RingFinishServiceButtonDisabledListener {
        void onRingFinishserviceButtonDisabledListener();
    }


}
