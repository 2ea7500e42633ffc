/*
 * Runs one multi-pickup school shuttle work order through a chain of ResultStatus stages: start
 * time, start location, pickup attendance, the drive with drop-offs, finish location, finish time,
 * and a finish confirmed by QR code or by dialog. doAction is the dispatcher. Most stages first
 * post the order's status and every stop to the REST service, then wait for their own condition (a
 * countdown, a location poll, driver swipes, a button click or a dialog result), write the next
 * status to the realtime database and call doAction again from that write's completion. The stop
 * list lives in dailyWorkOrderResult; once the drive starts it is split into attended and
 * unattended lists that back the two RecyclerViews. Each swipe waits in a short countdown queued
 * in timersModelList, so a tap can undo it before it is saved. onStop releases the time
 * countdowns, the location polls and the remote stop listener.
 */
package com.valdaro.vitadrive.fragment.dailyworkorder;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.activity.SendMessageActivity;
import com.valdaro.vitadrive.activity.ServiceActivity;
import com.valdaro.vitadrive.activity.SingleNavigationActivity;
import com.valdaro.vitadrive.adapter.dailyworkorder.DefaultStopListRecyclerViewAdapter;
import com.valdaro.vitadrive.adapter.dailyworkorder.GetInRecyclerViewAdapter;
import com.valdaro.vitadrive.adapter.dailyworkorder.GetOffUnattendancedRecyclerViewAdapter;
import com.valdaro.vitadrive.base.interfaces.ItemClickPutPosition;
import com.valdaro.vitadrive.base.interfaces.SendDailyWorkOrderResultListener;
import com.valdaro.vitadrive.base.interfaces.ServiceNoUseListener;
import com.valdaro.vitadrive.base.interfaces.StartServiceClickListener;
import com.valdaro.vitadrive.callback.ServiceRouteSwipeCallback;
import com.valdaro.vitadrive.callback.ServiceSingleRightSwipeCallback;
import com.valdaro.vitadrive.fragment.dialog.FinishedQrCodeFragment;
import com.valdaro.vitadrive.model.DBContext;
import com.valdaro.vitadrive.model.entity.Location;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrder;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrderResult;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStatus;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStopStatus;
import com.valdaro.vitadrive.model.entity.dailyworkorder.StopStatus;
import com.valdaro.vitadrive.model.entity.dailyworkorder.TimersModel;
import com.valdaro.vitadrive.model.utility.ChildEventAdapter;
import com.valdaro.vitadrive.model.utility.ValueEventAdapter;
import com.valdaro.vitadrive.rest.VitaREST;
import com.valdaro.vitadrive.rest.model.DailyWorkOrderResultRequestModel;
import com.valdaro.vitadrive.rest.model.PinLocationRequestModel;
import com.valdaro.vitadrive.rest.model.RESTResponse;
import com.valdaro.vitadrive.rest.model.ServiceLocationRequestModel;
import com.valdaro.vitadrive.rest.model.StopStatusesRequestModel;
import com.valdaro.vitadrive.utility.Vibration;
import com.valdaro.vitadrive.utility.adapter.CountDownTimerAdapter;
import com.valdaro.vitadrive.utility.view.MessageBox;
import com.mapbox.geojson.Point;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A ServiceFragment that also takes start and finish button clicks, row taps and "no use" marks
 * through the three listener interfaces. onAttach registers it with ServiceActivity for the clicks
 * and the no-use marks, and the list adapters receive it as their item-click target.
 */
public class SchoolServiceMultipleGetInFragment extends ServiceFragment implements StartServiceClickListener, ItemClickPutPosition, ServiceNoUseListener {

    public static final String TAG = SchoolServiceMultipleGetInFragment.class.getName();
    /**
     * Intent extra keys put on the SendMessageActivity intent in showNavigationDialog: whether to
     * open WhatsApp instead of SMS, and the phone number to write to.
     */
    public static String IS_WHATSAPP = "is_whatsapp";
    public static String SMS_NUMBER = "sms_number";
    /**
     * Polls for the start area. It is created here so onStop can cancel it even if no poll ever
     * ran. A cancelled java.util.Timer cannot schedule new tasks, so each poll cancels the old
     * timer and builds a new one.
     */
    private Timer timerForStartLocationValidation = new Timer();
    /**
     * Finish-area counterpart of the start-area timer, with the same replace-then-schedule rule.
     */
    private Timer timerForFinishLocationValidation = new Timer();
    /**
     * The order last passed to doAction. Every callback below reads this field, so a callback that
     * fires late sees whatever order the newest doAction call stored.
     */
    DailyWorkOrder dailyWorkOrders;
    /**
     * Key of this order's result record in the realtime database. doAction sets it from the order,
     * and onStartServiceClickListener sets it again from its argument.
     */
    long dailyWorkOrderId;
    /**
     * Fires when the start window opens. It is cancelled before it is replaced and in onStop, so
     * one pass of doAction never leaves two of them pending.
     */
    private CountDownTimer countDownTimerForStartTimeValidation;
    /**
     * Fires when the finish window opens. It is cancelled before replacement and in onStop, like
     * the start countdown.
     */
    private CountDownTimer countDownTimerForFinishTimeValidation;
    /**
     * The one-minute window in READY_FOR_STARTED_WITH_MULTIPLE. Each tick checks for a start
     * click; when it runs out, the drive starts anyway.
     */
    private CountDownTimer countDownTimerStartService;
    private CountDownTimer countDownTimerStartServiceResult;
    private BottomSheetBehavior bottomSheetBehavior;
    private LinearLayout bottomSheet;
    /**
     * Stops marked NOT_OK at pickup, shown in the second list. An entry goes back to attended only
     * through the confirmation in showSureDialogFragment.
     */
    List<ResultStopStatus> unattended = new ArrayList<>();
    /**
     * Stops carried into the drive, shown in the main list during drop-off. Every partition below
     * fills it only while it is empty, so repeated doAction calls do not add the same stops twice.
     */
    List<ResultStopStatus> attended = new ArrayList<>();
    List<ResultStopStatus> changeAttended = new ArrayList<>();
    /**
     * Stops still NOT_CHECKED when the finish stages split the list. They are kept apart from
     * attended and unattended there.
     */
    List<ResultStopStatus> notChecked = new ArrayList<>();
    /**
     * Toggle state of the unattended section: true means its list is hidden and the next tap on
     * the header shows it.
     */
    private boolean isVisibleNonPolled = false;
    /**
     * True while the absentee confirmation dialog is open, so further long clicks do not stack a
     * second dialog.
     */
    private boolean mDialogClick = false;
    /**
     * True while the finish confirmation dialog is open, so repeated passes through the
     * ready-to-finish stage do not open it again.
     */
    private boolean mFinishedDialogClick = false;
    /**
     * Set by onStartServiceClickListener. The start countdown's ticks and the ready-to-finish
     * stage each consume it and clear it.
     */
    boolean isStartServiceClick = false;
    /**
     * Keeps the contact dialog to one copy. Closing the dialog, or choosing an action in it,
     * clears the flag.
     */
    private boolean navigationDialogShown = false;
    /**
     * Read by the pickup swipe callback. It is cleared during the two-second lock after each swipe
     * and once the drive starts.
     */
    boolean isSwipeEnable = true;
    /**
     * Same as isSwipeEnable for the right-only drop-off swipe. It is also cleared when drop-off
     * completes.
     */
    boolean isSwipeSingleEnabled = true;
    /**
     * Index in the full stop list of a drop-off being timed. It is set by the description match
     * when a countdown is queued and reread from the queue head when a countdown ends.
     */
    int stopPosition = 0;
    /**
     * Last row index reported by the adapter's item click.
     */
    int removePosition = 0;
    /**
     * Row index long-clicked in the unattended list. showSureDialogFragment reads it when the
     * driver confirms.
     */
    int unAttendedPosition;
    boolean isRunning = false;
    /**
     * Row of the pickup swipe being handled. When a countdown ends, it is replaced by the position
     * stored at the head of the queue.
     */
    int timerPosition = 0;
    /**
     * True while the QR finish dialog is up, so a repeated pass through the ready-to-finish stage
     * does not open another one.
     */
    boolean isFinishedQrDialog = false;
    boolean isPermissionActivated = false;
    /**
     * Becomes true only after a successful QR read in onActivityResult. The FINISHED stage saves
     * it on the result and sends it in the final report.
     */
    boolean isFinishedQr = false;
    /**
     * Swipe mark copied onto an attended row while its drop-off countdown runs, and cleared when
     * the countdown ends.
     */
    boolean isSwipe = false;

    /**
     * Passed unchanged to every list adapter. Nothing in this class assigns it, so it keeps its
     * default of 0.
     */
    int approacItemPosition;

    /**
     * Queue of pending attendance countdowns, each with a position and its stop's description.
     * Entries are appended in swipe order, and every countdown lasts the same time, so the head is
     * the next one to end. onItemClickPutPosition finds an entry by description to undo a swipe.
     * Each doAction call starts a new, empty list.
     */
    List<TimersModel> timersModelList;


    /**
     * QR reader dialog for finishing. Its outcome comes back through onActivityResult under
     * request code 1.
     */
    FinishedQrCodeFragment finishedQrCodeFragment;
    /**
     * Swipe handler on the main list. It is detached before each replacement, so a later stage
     * does not leave an older handler working on the same list.
     */
    ItemTouchHelper itemTouchHelper;
    /**
     * Remote stopStatuses node and the child listener from sendNotificationFirebase. Both are kept
     * so the next subscription and onStop can remove the old listener.
     */
    DatabaseReference stopStatusesReference;
    ChildEventListener stopStatusesListener;

    /**
     * Puts the order id in the fragment arguments under ServiceFragment.EXTRA_ORDER_ID, which
     * keeps it across framework re-creation of the fragment.
     */
    public static SchoolServiceMultipleGetInFragment newInstance(long dailyWorkOrderId) {
        Bundle args = new Bundle();
        args.putLong(ServiceFragment.EXTRA_ORDER_ID, dailyWorkOrderId);
        SchoolServiceMultipleGetInFragment f = new SchoolServiceMultipleGetInFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Dispatches on the stored result's status and runs that stage. Each stage ends by saving the
     * next status and calling doAction again from the save's completion, so one call can set off a
     * whole chain of stages. The order is: INITIAL, then start time, start location, pickup
     * attendance, ready to start, the drive, finish location, finish time, ready to finish, and
     * FINISHED. The same order is passed in over and over, so stages must cope with repeated
     * entry: countdowns are cancelled before replacement, the swipe handler is detached and the
     * stop partitions fill only when empty.
     */
    @Override
    public void doAction(final DailyWorkOrder dailyWorkOrders) {
        Log.e(TAG, "SchoolServiceMultipleGetInFragment");
        // The order must not be null, because its id is read on the next line before any null
        // check.
        this.dailyWorkOrders = dailyWorkOrders;
        this.dailyWorkOrderId = this.dailyWorkOrders.getId();
        if (dailyWorkOrders != null && dailyWorkOrderResult != null) {
            updateHeader(dailyWorkOrderResult, dailyWorkOrders);
        }
        // Subscribes again to remote stop changes on every call. The helper removes its previous
        // listener first, so one subscription stays attached.
        sendNotificationFirebase();

        // Pending countdowns from earlier passes are no longer reachable through this new list.
        timersModelList = new ArrayList<>();

        Log.e(TAG, "MultipleGetInFragment");
        // A status with no case here does nothing.
        switch (dailyWorkOrderResult.getStatus()) {
            case INITIAL:
                // The host is told the current result and the start button is disabled, but only
                // when both callbacks are set; otherwise neither call is made.
                if (sendDailyWorkOrderResultListener != null && startServiceButtonDisableListener != null) {
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    startServiceButtonDisableListener.onStartServiceButtonDisableListener();
                }
                if (this.dailyWorkOrders != null && dailyWorkOrderResult != null) {
                    // Builds the full status report: order id, work item, this stage's status,
                    // shift, and one entry per stop with its pin location, title, description,
                    // owner and current stop status.
                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                    List<StopStatusesRequestModel> stopStatusesRequestModelList = new ArrayList<>();
                    dailyWorkOrderResultRequestModel.setId(this.dailyWorkOrders.getId());
                    dailyWorkOrderResultRequestModel.setWorkItemId(this.dailyWorkOrders.getWorkItemId());
                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.INITIAL);
                    dailyWorkOrderResultRequestModel.setShift(this.dailyWorkOrders.getShift());
                    for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {
                        PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                        ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                        StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();
                        // A stop whose pin location or coordinates are missing is sent as 0,0
                        // instead of failing the whole report. Coordinates are narrowed to float,
                        // which keeps roughly seven significant digits, so a latitude such as
                        // 40.1234567 keeps only about five reliable decimals.
                        try {
                            serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                            serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                        } catch (Exception e) {
                            serviceLocationRequestModel.setLatitude(0f);
                            serviceLocationRequestModel.setLongitude(0f);
                            e.printStackTrace();
                        }
                        pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                        pinLocationRequestModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                        pinLocationRequestModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                        pinLocationRequestModel.setOwnerId(resultStopStatus.getPinLocation().getOwnerId());
                        stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                        stopStatusesRequestModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                        stopStatusesRequestModelList.add(stopStatusesRequestModel);
                    }
                    dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesRequestModelList);
                    Log.e("WORKORDERRESULT", "" + dailyWorkOrderResultRequestModel.id);
                    // The spinner stays visible until one of the two callbacks below hides it.
                    progressBar.setVisibility(View.VISIBLE);
                    VitaREST.getInstance().setDailyWorkOrderResult(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            progressBar.setVisibility(View.GONE);
                            // Only a body whose status code is 200 advances the flow. Any other
                            // reply leaves the status at INITIAL until something calls doAction
                            // again.
                            if (response.body() != null && response.body().getStatusCode() == 200) {
                                Log.e("WORKORDERResponse", response.toString());

                                // Before attendance opens, the main list shows the order's plain
                                // stop list, not the result's stop statuses.
                                rvRouteList.setAdapter(new DefaultStopListRecyclerViewAdapter(getBaseActivity(), SchoolServiceMultipleGetInFragment.this.dailyWorkOrders.getStops(), approacItemPosition));
                                // The status is advanced in memory and then saved. The next
                                // doAction waits for the save's completion, so the next stage
                                // starts from the status that is already stored. The completion
                                // ignores databaseError.
                                dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_START_TIME_VALIDATION);
                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        doAction(dailyWorkOrders);
                                    }
                                });

                            }
                        }

                        @Override
                        public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                            // A network failure keeps the current status, and the flow resumes
                            // only when doAction is called again.
                            Log.e("ErrorDaily", t.getMessage());
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                break;
            // Waits until the start time minus its tolerance before location checks begin.
            case WAITING_FOR_START_TIME_VALIDATION:
                if (this.startServiceButtonDisableListener != null && sendDailyWorkOrderResultListener != null) {
                    startServiceButtonDisableListener.onStartServiceButtonDisableListener();
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                }

                if (dailyWorkOrders != null && dailyWorkOrderResult != null) {
                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                    List<StopStatusesRequestModel> stopStatusesRequestModelList = new ArrayList<>();
                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
                    dailyWorkOrderResultRequestModel.setWorkItemId(this.dailyWorkOrders.getWorkItemId());
                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.WAITING_FOR_START_TIME_VALIDATION);
                    dailyWorkOrderResultRequestModel.setShift(this.dailyWorkOrders.getShift());
                    // Unlike the other reports, this one accepts a null or empty stop list and
                    // sends an empty stop array.
                    if (dailyWorkOrderResult.getStopStatuses() != null && dailyWorkOrderResult.getStopStatuses().size() != 0) {
                        for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {
                            PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                            ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                            StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();
                            try {
                                serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                                serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                            } catch (Exception e) {
                                serviceLocationRequestModel.setLatitude(0f);
                                serviceLocationRequestModel.setLongitude(0f);
                                e.printStackTrace();
                            }
                            pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                            pinLocationRequestModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                            pinLocationRequestModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                            pinLocationRequestModel.setOwnerId(resultStopStatus.getPinLocation().getOwnerId());
                            stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                            stopStatusesRequestModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                            stopStatusesRequestModelList.add(stopStatusesRequestModel);
                        }
                    }
                    dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesRequestModelList);
                    progressBar.setVisibility(View.VISIBLE);
                    VitaREST.getInstance().setDailyWorkOrderResult(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            progressBar.setVisibility(View.GONE);
                            if (response.body() != null && response.body().getStatusCode() == 200) {
                                rvRouteList.setAdapter(new DefaultStopListRecyclerViewAdapter(getBaseActivity(), SchoolServiceMultipleGetInFragment.this.dailyWorkOrders.getStops(), approacItemPosition));
                                // With no start time set there is nothing to wait for, so the
                                // stage goes straight to start location checking.
                                if (dailyWorkOrders.getStartTime() == null) {
                                    dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_START_LOCATION_VALIDATION);
                                    DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                            doAction(dailyWorkOrders);
                                        }
                                    });
                                } else {
                                    // The previous countdown is cancelled so that repeated passes
                                    // through this stage leave only one timer running.
                                    if (countDownTimerForStartTimeValidation != null) {
                                        countDownTimerForStartTimeValidation.cancel();
                                    }
                                    // Fires at the start time minus its tolerance. Example: start
                                    // at 08:00, tolerance 10 minutes, now 07:40: the delay is
                                    // 1,200,000 - 600,000 = 600,000 ms, so it fires at 07:50. A
                                    // window that is already open gives zero or less, and
                                    // CountDownTimer.start() then calls onFinish at once.
                                    countDownTimerForStartTimeValidation = new CountDownTimerAdapter((dailyWorkOrders.getStartTime() - (dailyWorkOrders.getStartTimeToleranceInMinute() * 60000)) - System.currentTimeMillis(), 1000) {
                                        @Override
                                        public void onFinish() {
                                            dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_START_LOCATION_VALIDATION);
                                            DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                    doAction(dailyWorkOrders);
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
            // Waits until the vehicle is within tolerance of the start area, then opens
            // attendance.
            case WAITING_FOR_START_LOCATION_VALIDATION:
                if (this.startServiceButtonDisableListener != null && sendDailyWorkOrderResultListener != null) {
                    startServiceButtonDisableListener.onStartServiceButtonDisableListener();
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                }

                if (dailyWorkOrders != null && dailyWorkOrderResult != null) {
                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                    List<StopStatusesRequestModel> stopStatusesRequestModelList = new ArrayList<>();
                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
                    dailyWorkOrderResultRequestModel.setWorkItemId(this.dailyWorkOrders.getWorkItemId());
                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.WAITING_FOR_START_LOCATION_VALIDATION);
                    dailyWorkOrderResultRequestModel.setShift(this.dailyWorkOrders.getShift());
                    for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {
                        PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                        ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                        StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();
                        try {
                            serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                            serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                        } catch (Exception e) {
                            serviceLocationRequestModel.setLatitude(0f);
                            serviceLocationRequestModel.setLongitude(0f);
                            e.printStackTrace();
                        }
                        pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                        pinLocationRequestModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                        pinLocationRequestModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                        pinLocationRequestModel.setOwnerId(resultStopStatus.getPinLocation().getOwnerId());
                        stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                        stopStatusesRequestModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                        stopStatusesRequestModelList.add(stopStatusesRequestModel);
                    }
                    dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesRequestModelList);
                    progressBar.setVisibility(View.VISIBLE);
                    VitaREST.getInstance().setDailyWorkOrderResult(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            progressBar.setVisibility(View.GONE);
                            // Here a reply that is not 200 is only left unlogged; the stage goes
                            // on for any response that arrives.
                            if (response.body() != null && response.body().getStatusCode() == 200) {
                                Log.e("WORKORDERResponse", response.toString());
                            }

                            rvRouteList.setAdapter(new DefaultStopListRecyclerViewAdapter(getBaseActivity(), SchoolServiceMultipleGetInFragment.this.dailyWorkOrders.getStops(), approacItemPosition));
                            // Only the first start area is checked. An order with no start areas
                            // skips straight to attendance.
                            if (dailyWorkOrders.getStartAreas() != null && dailyWorkOrders.getStartAreas().size() != 0) {
                                try {
                                    // Polls the last known location until the vehicle is inside the start area, on a new timer (onStop cancels the last)
                                    timerForStartLocationValidation.cancel();
                                    timerForStartLocationValidation = new Timer();
                                    timerForStartLocationValidation.schedule(new TimerTask() {
                                        @Override
                                        public void run() {

                                            // Runs on the Timer's background thread, one second
                                            // after scheduling and then every three seconds. A
                                            // tick with no location fix yet does nothing.
                                            if (((ServiceActivity) getBaseActivity()).getLastLocation() != null) {
                                                float[] result = new float[2];
                                                // distanceBetween writes the distance in metres into
                                                // result[0]. Example: 120 m against a 150 m
                                                // tolerance passes; 151 m does not.
                                                android.location.Location.distanceBetween(((ServiceActivity) getBaseActivity()).getLastLocation().getLatitude()
                                                        , ((ServiceActivity) getBaseActivity()).getLastLocation().getLongitude()
                                                        , dailyWorkOrders.getStartAreas().get(0).getLatitude()
                                                        , dailyWorkOrders.getStartAreas().get(0).getLongitude()
                                                        , result
                                                );
                                                if (result[0] <= dailyWorkOrders.getStartAreaToleranceInMeter()) {
                                                    dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_START_ATTENDANCE_RECORD_VALIDATION);
                                                    // Cancels only this task, so no later tick repeats
                                                    // the transition. The Timer itself stays until it is
                                                    // replaced or cancelled in onStop.
                                                    cancel();
                                                    DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrders.getId(),
                                                            dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                                @Override
                                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                                    doAction(dailyWorkOrders);
                                                                }
                                                            });
                                                }
                                            }
                                        }
                                    }, 1000, 3000);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                // With no start area to reach, the stage advances at once.
                                dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_START_ATTENDANCE_RECORD_VALIDATION);
                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId,
                                        dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                doAction(dailyWorkOrders);
                                            }
                                        });
                            }
                        }

                        @Override
                        public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                            // A failed report leaves the order in this stage. No location polling
                            // starts.
                            Log.e("ErrorDaily", t.getMessage());
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getBaseActivity(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            // Pickup attendance: the driver swipes each stop, right for present and left for
            // absent. Each swipe is saved after a five-second countdown that a tap on the row can
            // undo.
            case WAITING_FOR_START_ATTENDANCE_RECORD_VALIDATION:

                // Sets the status it already has. When no result exists, the activity is closed
                // instead.
                if (dailyWorkOrderResult != null) {
                    dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_START_ATTENDANCE_RECORD_VALIDATION);
                } else {
                    getBaseActivity().finish();
                }
                if (this.startServiceButtonDisableListener != null && sendDailyWorkOrderResultListener != null) {
                    startServiceButtonDisableListener.onStartServiceButtonDisableListener();
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                }
                // The list is bound to the result's own stop list, so in this stage a row index is
                // also an index into getStopStatuses().
                rvRouteList.setAdapter(new GetInRecyclerViewAdapter(getBaseActivity()
                        , dailyWorkOrderResult.getStopStatuses()
                        , this.approacItemPosition, this, false, null));
                // Removes the handler left by an earlier pass before a new one is attached.
                if (itemTouchHelper != null) {
                    itemTouchHelper.attachToRecyclerView(null);
                }
                // Swipes go both ways. Only the direction decides the stored status when the
                // countdown ends: RIGHT gives OK and LEFT gives NOT_OK.
                itemTouchHelper = new ItemTouchHelper(new ServiceRouteSwipeCallback(getBaseActivity(), ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
                    @Override
                    public boolean isItemViewSwipeEnabled() {
                        // Queried by ItemTouchHelper before each swipe. It returns false during
                        // the two-second lock after a swipe and once the drive is starting.
                        return isSwipeEnable;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        Log.e("OnSwipe", "OnSwipe");
                        isRunning = false;
                        isSwipeEnable = true;
                        // Marks the row as swiped and stores its index. The remote listener later
                        // uses this index to put a reset stop back at the same place in the
                        // result.
                        dailyWorkOrderResult.getStopStatuses().get(viewHolder.getLayoutPosition()).setSwipe(true);
                        dailyWorkOrderResult.getStopStatuses().get(viewHolder.getLayoutPosition()).setCurrentPosition(viewHolder.getLayoutPosition());


                        final int viewHolderPosition = viewHolder.getLayoutPosition();
                        timerPosition = viewHolder.getLayoutPosition();

                        // Saves the swipe side on the row. The final stop status is taken from the
                        // direction itself when the countdown ends.
                        if (direction == ItemTouchHelper.RIGHT) {
                            dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).setSwipeLeft(false);

                        } else {
                            dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).setSwipeLeft(true);

                        }

                        // Only a stop that is still NOT_CHECKED starts a countdown. A stop already
                        // recorded has its swipe mark cleared and the driver gets a toast.
                        if (dailyWorkOrderResult.getStopStatuses().get(timerPosition).getStopStatus() == StopStatus.NOT_CHECKED) {
                            // Blocks further swipes briefly, then starts a cancellable countdown for this stop
                            new CountDownTimer(2000, 1000) {
                                @Override
                                public void onTick(long l) {
                                    // Ticks at about 2000 and 1000 ms keep further swipes blocked
                                    // until the lock ends.
                                    isSwipeEnable = false;
                                }

                                @Override
                                public void onFinish() {

                                    isSwipeEnable = true;
                                    // The five-second undo window. During it, a tap on the row
                                    // reaches onItemClickPutPosition, which cancels this timer
                                    // before onFinish can record anything.
                                    CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {
                                        @Override
                                        public void onTick(long l) {
                                            // The remaining milliseconds, from about 5000 down to
                                            // 1000, are stored on the row and the row is redrawn
                                            // each second.
                                            dailyWorkOrderResult.getStopStatuses().get(viewHolderPosition).setTimerCount((int) l);
                                            rvRouteList.getAdapter().notifyItemChanged(viewHolderPosition);
                                        }

                                        @Override
                                        public void onFinish() {
                                            Log.e("OnSwipeFinished", "OnSwipeFinished");

                                            // If the queue is empty nothing is recorded, because
                                            // no countdown is pending in this pass.
                                            if (timersModelList.size() != 0) {
                                                // The queue head is used rather than this timer's
                                                // own row: countdowns of equal length end in the
                                                // order they started, so the head is the one ending
                                                // now. Example: rows 2 and 5 swiped a second apart
                                                // end as 2, then 5.
                                                timerPosition = timersModelList.get(0).getTimerPosition();
                                                // this stop's position for the callbacks below: the field moves on with the next swipe
                                                final int timerPosition = SchoolServiceMultipleGetInFragment.this.timerPosition;
                                                ResultStopStatus resultStopStatus = dailyWorkOrderResult.getStopStatuses().get(timerPosition);
                                                resultStopStatus.setStopStatus(direction == ItemTouchHelper.RIGHT ? StopStatus.OK : StopStatus.NOT_OK);
                                                if (resultStopStatus.getStopStatus() == StopStatus.OK) {
                                                    dailyWorkOrderResult.getStopStatuses().get(timerPosition).setStopStatus(StopStatus.OK);
                                                } else if (resultStopStatus.getStopStatus() == StopStatus.NOT_OK) {
                                                    dailyWorkOrderResult.getStopStatuses().get(timerPosition).setStopStatus(StopStatus.NOT_OK);
                                                } else {
                                                    dailyWorkOrderResult.getStopStatuses().get(timerPosition).setStopStatus(StopStatus.NOT_CHECKED);
                                                }
                                                // The pickup time is the moment the countdown ends,
                                                // not the moment of the swipe. The same time is
                                                // stamped again just before the save below.
                                                Date date = new Date();
                                                dailyWorkOrderResult.getStopStatuses().get(timerPosition).setPickupDate(date.getTime());
                                                dailyWorkOrderResult.getStopStatuses().get(timerPosition).setSwipe(false);
                                                try {
                                                    // Plays the present or absent sound.
                                                    // MediaPlayer.create returns null on failure, and
                                                    // the resulting exception is caught. A newly created
                                                    // player is not playing, so start() runs.
                                                    MediaPlayer mediaPlayer = MediaPlayer.create(getBaseActivity(), direction == ItemTouchHelper.RIGHT ? R.raw.yoklama_yolcu_var : R.raw.yoklama_yolcu_yok);
                                                    if (mediaPlayer.isPlaying()) {
                                                        mediaPlayer.stop();
                                                    } else {
                                                        mediaPlayer.start();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                rvRouteList.getAdapter().notifyItemChanged(timerPosition);
                                                // .info/connected is Firebase's local flag for
                                                // whether the client is connected. A single read
                                                // decides now: when offline, the stop goes back to
                                                // NOT_CHECKED and is not queued for later.
                                                FirebaseDatabase.getInstance().getReference(".info/connected").addListenerForSingleValueEvent(new ValueEventAdapter() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot snapshot) {
                                                        boolean connected = snapshot.getValue(Boolean.class);
                                                        if (connected) {


                                                            dailyWorkOrderResult.getStopStatuses().get(timerPosition).setPickupDate(date.getTime());
                                                            // Saves the whole result. Only a successful write
                                                            // goes on to report this stop and to check for
                                                            // completion.
                                                            DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                                @Override
                                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                                    if (databaseError == null) {

                                                                        // Reports just this one stop through the v2
                                                                        // endpoint. It carries the vehicle's last known
                                                                        // location, not the stop's pin, plus the stop's
                                                                        // title and description.
                                                                        DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                                                                        List<StopStatusesRequestModel> stopStatusesRequestModelList = new ArrayList<>();
                                                                        dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
                                                                        dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrders.getWorkItemId());
                                                                        dailyWorkOrderResultRequestModel.setShift(SchoolServiceMultipleGetInFragment.this.dailyWorkOrders.getShift());

                                                                        PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                                                                        ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                                                                        StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();
                                                                        try {
                                                                            // Without a location fix the one-stop report carries
                                                                            // 0,0.
                                                                            serviceLocationRequestModel.setLatitude((float) ((ServiceActivity) getBaseActivity()).getLastLocation().getLatitude());
                                                                            serviceLocationRequestModel.setLongitude((float) ((ServiceActivity) getBaseActivity()).getLastLocation().getLongitude());
                                                                        } catch (Exception e) {
                                                                            serviceLocationRequestModel.setLatitude(0f);
                                                                            serviceLocationRequestModel.setLongitude(0f);
                                                                            e.printStackTrace();
                                                                        }
                                                                        pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                                                                        pinLocationRequestModel.setDescription(dailyWorkOrderResult.getStopStatuses()
                                                                                .get(timerPosition).getPinLocation().getDescription());
                                                                        pinLocationRequestModel.setTitle(dailyWorkOrderResult.getStopStatuses()
                                                                                .get(timerPosition).getPinLocation().getTitle());
                                                                        dailyWorkOrderResultRequestModel.setStatus(ResultStatus.WAITING_FOR_START_ATTENDANCE_RECORD_VALIDATION);
                                                                        stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                                                                        // A stop found in any other state by this time is
                                                                        // sent with no status string.
                                                                        if (resultStopStatus.getStopStatus() == StopStatus.OK) {
                                                                            stopStatusesRequestModel.setStopStatus("OK");
                                                                        } else if (resultStopStatus.getStopStatus() == StopStatus.NOT_OK) {
                                                                            stopStatusesRequestModel.setStopStatus("NOT_OK");
                                                                        }
                                                                        stopStatusesRequestModelList.add(stopStatusesRequestModel);
                                                                        dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesRequestModelList);
                                                                        sendWorkOrderResultv2(dailyWorkOrderResultRequestModel);


                                                                        // When no stop is left NOT_CHECKED, attendance is
                                                                        // complete and the order becomes ready to start.
                                                                        // Absent stops count as done, since only NOT_CHECKED
                                                                        // holds this back.
                                                                        if (checkAllStopStatusesOk(dailyWorkOrderResult.getStopStatuses())) {
                                                                            dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_STARTED_WITH_MULTIPLE);
                                                                            DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                                                @Override
                                                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                                                    doAction(dailyWorkOrders);
                                                                                }
                                                                            });

                                                                        }

                                                                    } else {
                                                                        // A failed write puts the row back to NOT_CHECKED
                                                                        // and redraws it, so the driver can swipe again.
                                                                        dailyWorkOrderResult.getStopStatuses().get(timerPosition).setStopStatus(StopStatus.NOT_CHECKED);
                                                                        rvRouteList.getAdapter().notifyItemChanged(timerPosition);

                                                                        MessageBox.SnackBar.showSnackbarStr(getBaseActivity(), "Bir hata oluştu tekrar dene!");
                                                                    }
                                                                }
                                                            });
                                                        } else {
                                                            // When offline, the stop is rolled back in memory
                                                            // only, and nothing is saved or reported.
                                                            dailyWorkOrderResult.getStopStatuses().get(timerPosition).setStopStatus(StopStatus.NOT_CHECKED);
                                                            rvRouteList.getAdapter().notifyItemChanged(timerPosition);
                                                            MessageBox.SnackBar.showSnackbarStr(getBaseActivity(), "Bağlantı problemi işlem yapılamadı!");
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {
                                                        dailyWorkOrderResult.getStopStatuses().get(timerPosition).setStopStatus(StopStatus.NOT_CHECKED);
                                                        rvRouteList.getAdapter().notifyItemChanged(timerPosition);
                                                        MessageBox.SnackBar.showSnackbarStr(getBaseActivity(), "Sunucu bağlantı problemi!");
                                                    }
                                                });

                                            }
                                            // Drops the head entry, which belongs to the countdown
                                            // that just ended. Cancelling a CountDownTimer that
                                            // has already finished has no effect.
                                            if (timersModelList != null && timersModelList.size() > 0) {
                                                timersModelList.get(0).getTimer().cancel();
                                                timersModelList.remove(0);
                                            }
                                        }
                                    };
                                    // Queues this countdown with its row index and the stop's
                                    // description from the order. onItemClickPutPosition matches
                                    // on that description to undo it.
                                    TimersModel timersModel = new TimersModel();
                                    timersModel.setTimer(countDownTimer);
                                    timersModel.setTimerPosition(viewHolderPosition);
                                    timersModel.setDescription(dailyWorkOrders.getStops().get(viewHolderPosition).getDescription());
                                    timersModelList.add(timersModel);
                                    countDownTimer.start();
                                }
                            }.start();
                        } else {
                            // The swipe on an already recorded stop is undone visually, and its
                            // stored status stays as it was.
                            dailyWorkOrderResult.getStopStatuses().get(viewHolder.getLayoutPosition()).setSwipe(false);
                            rvRouteList.getAdapter().notifyItemChanged(viewHolder.getLayoutPosition());
                            Toast.makeText(getBaseActivity(), "Bu öğrenci için daha önce yoklama aldınız.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The new handler is attached after the adapter is set, so swipes act on the rows
                // just bound.
                itemTouchHelper.attachToRecyclerView(rvRouteList);
                if (dailyWorkOrderResult != null) {
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                }
                break;
            // Attendance is done. The start button is enabled, and the drive begins on a click or
            // after one minute.
            case READY_FOR_STARTED_WITH_MULTIPLE:
                if (dailyWorkOrderResult != null) {
                    dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_STARTED_WITH_MULTIPLE);
                } else {
                    this.getBaseActivity().finish();
                }

                if (this.startServiceButtonEnabledListener != null && this.sendDailyWorkOrderResultListener != null) {
                    this.startServiceButtonEnabledListener.onStartServiceButtonEnableListener();
                    this.sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                }

                // Reports READY_FOR_STARTED_WITH_MULTIPLE with every stop. The start window opens
                // only when the reply body reports 200.
                if (dailyWorkOrders != null && dailyWorkOrderResult != null) {
                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                    List<StopStatusesRequestModel> stopStatusesRequestModelList = new ArrayList<>();
                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
                    dailyWorkOrderResultRequestModel.setWorkItemId(this.dailyWorkOrders.getWorkItemId());
                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.READY_FOR_STARTED_WITH_MULTIPLE);
                    dailyWorkOrderResultRequestModel.setShift(this.dailyWorkOrders.getShift());
                    for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {
                        PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                        ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                        StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();
                        try {
                            serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                            serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                        } catch (Exception e) {
                            serviceLocationRequestModel.setLatitude(0f);
                            serviceLocationRequestModel.setLongitude(0f);
                            e.printStackTrace();
                        }
                        pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                        pinLocationRequestModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                        pinLocationRequestModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                        pinLocationRequestModel.setOwnerId(resultStopStatus.getPinLocation().getOwnerId());
                        stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                        stopStatusesRequestModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                        stopStatusesRequestModelList.add(stopStatusesRequestModel);
                    }
                    dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesRequestModelList);
                    progressBar.setVisibility(View.VISIBLE);
                    VitaREST.getInstance().setDailyWorkOrderResult(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            progressBar.setVisibility(View.GONE);
                            if (response.body() != null && response.body().getStatusCode() == 200) {
                                Log.e("WORKORDERResponse", response.toString());
                                // The pickup list is bound again. The existing swipe handler stays
                                // attached, and swiping is still allowed until the drive starts
                                // and clears isSwipeEnable.
                                rvRouteList.setAdapter(new GetInRecyclerViewAdapter(getBaseActivity()
                                        , dailyWorkOrderResult.getStopStatuses()
                                        , approacItemPosition, SchoolServiceMultipleGetInFragment.this, false, null));

                                // Cancelled first so that a repeated pass does not leave two start
                                // windows running.
                                if (countDownTimerStartService != null) {
                                    countDownTimerStartService.cancel();

                                }
                                // The service starts when the start button is clicked, or automatically after one minute
                                countDownTimerStartService = new CountDownTimer(60000, 1000) {
                                    // Checks once a second, about sixty times, for a start click.
                                    // The flag is cleared after every tick, so a click is seen by
                                    // the next tick after it arrives and by no other.
                                    @Override
                                    public void onTick(long l) {
                                        Log.e("timerStartServ", "" + l);
                                        if (isStartServiceClick) {
                                            // No more pickup swipes once the drive is starting.
                                            isSwipeEnable = false;

                                            // Reads the stored result again, so the split below
                                            // works on what was last saved, not on the copy in
                                            // memory.
                                            DBContext.getInstance().getDailyWorkOrderResultDAO().addListenerForSingleValueEvent(dailyWorkOrderId, new ValueEventAdapter() {
                                                @Override
                                                public void onDataChange(DataSnapshot snapshot) {
                                                    dailyWorkOrderResult = snapshot.getValue(DailyWorkOrderResult.class);
                                                    // Splits the stops for the drive. NOT_OK goes to
                                                    // unattended. OK is reset to NOT_CHECKED so it can
                                                    // be swiped again at drop-off. Anything else joins
                                                    // attended as it is. Skipped when an earlier pass
                                                    // already filled attended.
                                                    if (attended.size() == 0) {
                                                        // The lists hold the same objects as the freshly
                                                        // read stop list, so later changes to an attended
                                                        // entry also change the result that gets saved.
                                                        for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {

                                                            if (resultStopStatus.getStopStatus() == StopStatus.NOT_OK) {
                                                                unattended.add(resultStopStatus);
                                                                resultStopStatus.setFinished(false);
                                                            } else if (resultStopStatus.getStopStatus() == StopStatus.OK) {
                                                                resultStopStatus.setStopStatus(StopStatus.NOT_CHECKED);
                                                                attended.add(resultStopStatus);
                                                                resultStopStatus.setFinished(false);
                                                            } else {
                                                                attended.add(resultStopStatus);
                                                                resultStopStatus.setFinished(false);
                                                            }
                                                        }
                                                    }
                                                    try {
                                                        Date date = new Date();
                                                        // The start time of the drive is the moment the
                                                        // stored copy came back, not the moment of the
                                                        // click.
                                                        dailyWorkOrderResult.setStartedServiceDate(date.getTime());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    // Moves to the drive, saves, reports every stop
                                                    // through pushStartService, stops the countdown and
                                                    // dispatches the drive stage.
                                                    dailyWorkOrderResult.setStatus(ResultStatus.STARTED_WITH_MULTIPLE_GET_IN);
                                                    DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                        @Override
                                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                            DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                                                            List<StopStatusesRequestModel> stopStatusesRequestModelList = new ArrayList<>();
                                                            dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
                                                            dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrders.getWorkItemId());
                                                            dailyWorkOrderResultRequestModel.setStatus(ResultStatus.STARTED_WITH_MULTIPLE_GET_IN);
                                                            dailyWorkOrderResultRequestModel.setShift(SchoolServiceMultipleGetInFragment.this.dailyWorkOrders.getShift());
                                                            for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {
                                                                PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                                                                ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                                                                StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();
                                                                try {
                                                                    serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                                                                    serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                                                                } catch (Exception e) {
                                                                    serviceLocationRequestModel.setLatitude(0f);
                                                                    serviceLocationRequestModel.setLongitude(0f);
                                                                    e.printStackTrace();
                                                                }
                                                                pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                                                                pinLocationRequestModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                                                                pinLocationRequestModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                                                                pinLocationRequestModel.setOwnerId(resultStopStatus.getPinLocation().getOwnerId());
                                                                stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                                                                stopStatusesRequestModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                                                                stopStatusesRequestModelList.add(stopStatusesRequestModel);
                                                            }
                                                            dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesRequestModelList);
                                                            pushStartService(dailyWorkOrderResultRequestModel);
                                                            // Cancelling from inside the chain stops further
                                                            // ticks and keeps onFinish from starting the drive a
                                                            // second time.
                                                            countDownTimerStartService.cancel();
                                                            doAction(dailyWorkOrders);
                                                        }
                                                    });

                                                }
                                            });
                                        }
                                        // Each tick clears the flag, so a click counts only once.
                                        isStartServiceClick = false;
                                    }

                                    @Override
                                    public void onFinish() {
                                        // No click within the minute: the drive starts by itself,
                                        // with the same read, split, save and report as the click
                                        // path.
                                        isSwipeEnable = false;

                                        DBContext.getInstance().getDailyWorkOrderResultDAO().addListenerForSingleValueEvent(dailyWorkOrderId, new ValueEventAdapter() {
                                            @Override
                                            public void onDataChange(DataSnapshot snapshot) {
                                                dailyWorkOrderResult = snapshot.getValue(DailyWorkOrderResult.class);
                                                if (attended.size() == 0) {
                                                    for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {

                                                        if (resultStopStatus.getStopStatus() == StopStatus.NOT_OK) {
                                                            unattended.add(resultStopStatus);
                                                            resultStopStatus.setFinished(false);
                                                        } else if (resultStopStatus.getStopStatus() == StopStatus.OK) {
                                                            resultStopStatus.setStopStatus(StopStatus.NOT_CHECKED);
                                                            attended.add(resultStopStatus);
                                                            resultStopStatus.setFinished(false);
                                                        } else {
                                                            attended.add(resultStopStatus);
                                                            resultStopStatus.setFinished(false);
                                                        }
                                                    }
                                                }
                                                try {
                                                    Date date = new Date();
                                                    dailyWorkOrderResult.setStartedServiceDate(date.getTime());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                dailyWorkOrderResult.setStatus(ResultStatus.STARTED_WITH_MULTIPLE_GET_IN);
                                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                    @Override
                                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                        DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                                                        List<StopStatusesRequestModel> stopStatusesRequestModelList = new ArrayList<>();
                                                        dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
                                                        dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrders.getWorkItemId());
                                                        dailyWorkOrderResultRequestModel.setStatus(ResultStatus.STARTED_WITH_MULTIPLE_GET_IN);
                                                        dailyWorkOrderResultRequestModel.setShift(SchoolServiceMultipleGetInFragment.this.dailyWorkOrders.getShift());
                                                        for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {
                                                            PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                                                            ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                                                            StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();
                                                            try {
                                                                serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                                                                serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                                                            } catch (Exception e) {
                                                                serviceLocationRequestModel.setLatitude(0f);
                                                                serviceLocationRequestModel.setLongitude(0f);
                                                                e.printStackTrace();
                                                            }
                                                            pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                                                            pinLocationRequestModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                                                            pinLocationRequestModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                                                            pinLocationRequestModel.setOwnerId(resultStopStatus.getPinLocation().getOwnerId());
                                                            stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                                                            stopStatusesRequestModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                                                            stopStatusesRequestModelList.add(stopStatusesRequestModel);
                                                        }
                                                        dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesRequestModelList);
                                                        pushStartService(dailyWorkOrderResultRequestModel);
                                                        countDownTimerStartService.cancel();
                                                        doAction(dailyWorkOrders);
                                                    }
                                                });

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
                            Toast.makeText(getBaseActivity(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            // The drive: the driver records each drop-off by swiping an attended stop right.
            // Absentees are listed separately and can be moved back in.
            case STARTED_WITH_MULTIPLE_GET_IN:
                if (dailyWorkOrderResult == null) {
                    this.getBaseActivity().finish();
                }
                ((ServiceActivity) getBaseActivity()).serviceStarted();
                if (finishServiceButtonDisableListener != null && sendDailyWorkOrderResultListener != null && dailyWorkOrderResult != null) {
                    finishServiceButtonDisableListener.onFinishServiceButtonDisableListener();
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                }
                // Fills the split if this stage is entered with empty lists. Unlike the start
                // path, OK stops keep their status here and are not reset.
                if (attended.size() == 0) {
                    for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {

                        if (resultStopStatus.getStopStatus() == StopStatus.NOT_OK) {
                            unattended.add(resultStopStatus);
                            resultStopStatus.setFinished(false);
                        } else if (resultStopStatus.getStopStatus() == StopStatus.OK) {
                            attended.add(resultStopStatus);
                            resultStopStatus.setFinished(false);
                        } else {
                            attended.add(resultStopStatus);
                            resultStopStatus.setFinished(false);
                        }
                    }
                }

                // Saves first and builds both lists in the save's completion, so the lists reflect
                // the stored result.
                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        // The unattended section appears only when someone was marked absent. A
                        // long click on one of its rows offers to move that stop back.
                        if (unattended.size() > 0) {

                            rvRouteList2.setAdapter(new GetOffUnattendancedRecyclerViewAdapter(getBaseActivity(), unattended, new GetOffUnattendancedRecyclerViewAdapter.RecyclerViewOnLongClickListener() {
                                @Override

                                public void recyclerViewListClicked(View view, int i) {
                                    // The clicked row index is kept for the dialog. mDialogClick
                                    // keeps a second long click from opening another dialog.
                                    unAttendedPosition = i;
                                    if (!mDialogClick) {
                                        showSureDialogFragment();
                                    }
                                }
                            }));

                            // The section header is shown and the view scrolled to the top. The
                            // absentee list itself appears only through the header tap below.
                            isVisibleNonPolled = true;
                            nonPolledText.setVisibility(View.VISIBLE);
                            nonPolledLn.setVisibility(View.VISIBLE);
                            nestedScrollView.fullScroll(ScrollView.FOCUS_UP);
                            nonPolledLn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Each tap flips the section: when hidden it shows the list,
                                    // scrolls down and switches the label; when shown it hides the
                                    // list and scrolls back up.
                                    if (isVisibleNonPolled) {
                                        rvRouteList2.setVisibility(View.VISIBLE);
                                        isVisibleNonPolled = false;
                                        nestedScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                        showPolledText.setText("GİZLE");
                                    } else {
                                        showPolledText.setText("GÖSTER");
                                        rvRouteList2.setVisibility(View.GONE);
                                        nestedScrollView.fullScroll(ScrollView.FOCUS_UP);
                                        isVisibleNonPolled = true;
                                    }
                                }
                            });

                        } else if (unattended.size() == 0) {
                            // With no absentees, the section and its header are hidden.
                            rvRouteList2.setVisibility(View.GONE);
                            nonPolledLn.setVisibility(View.GONE);
                            nonPolledText.setVisibility(View.GONE);
                        }
                        // From here on the main list shows attended only, so row indices in this
                        // stage index attended, not the full stop list.
                        rvRouteList.setAdapter(new GetInRecyclerViewAdapter(getBaseActivity(), attended, approacItemPosition, SchoolServiceMultipleGetInFragment.this, false, null));

                        if (itemTouchHelper != null) {
                            itemTouchHelper.attachToRecyclerView(null);
                        }
                        // Drop-off swipes go right only, so the direction in onSwiped is RIGHT.
                        itemTouchHelper = new ItemTouchHelper(new ServiceSingleRightSwipeCallback(getBaseActivity(), ItemTouchHelper.RIGHT) {

                            @Override
                            public boolean isItemViewSwipeEnabled() {
                                return isSwipeSingleEnabled;
                            }

                            @Override
                            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                                final int viewHolderPosition = viewHolder.getLayoutPosition();

                                // Captured at swipe time. The countdown changes this same object
                                // when it ends.
                                ResultStopStatus resultStopStatus = attended.get(viewHolderPosition);
                                isSwipe = true;
                                attended.get(viewHolderPosition).setSwipe(isSwipe);
                                attended.get(viewHolderPosition).setSwipeLeft(false);


                                // Only an attended stop that is still NOT_CHECKED starts a
                                // drop-off countdown.
                                if (attended.get(viewHolderPosition).getStopStatus() == StopStatus.NOT_CHECKED) {
                                    new CountDownTimer(2000, 1000) {
                                        @Override
                                        public void onTick(long l) {

                                            // About two seconds of blocked swipes after each
                                            // drop-off swipe.
                                            isSwipeSingleEnabled = false;
                                        }

                                        @Override
                                        public void onFinish() {

                                            isSwipeSingleEnabled = true;

                                            // Five-second undo window for the drop-off. A tap on
                                            // the row in it reaches onItemClickPutPosition, which
                                            // cancels this timer.
                                            CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {
                                                @Override
                                                public void onTick(long l) {
                                                    // The remaining milliseconds go onto the attended
                                                    // row, and the row is redrawn each second.
                                                    attended.get(viewHolderPosition).setTimerCount((int) l);
                                                    rvRouteList.getAdapter().notifyItemChanged(viewHolderPosition);
                                                }

                                                @Override
                                                public void onFinish() {
                                                    // Takes and removes the head entry. Its position is
                                                    // the index in the full stop list found by
                                                    // description when it was queued.
                                                    if (timersModelList.size() > 0) {
                                                        stopPosition = timersModelList.get(0).getTimerPosition();
                                                        timersModelList.get(0).getTimer().cancel();
                                                        timersModelList.remove(0);
                                                    }
                                                    // this drop-off's stop for the callbacks below: the field moves on with the next swipe
                                                    final int stopPosition = SchoolServiceMultipleGetInFragment.this.stopPosition;

                                                    // The swipe mark is cleared on the attended row
                                                    // whether or not the save below succeeds.
                                                    isSwipe = false;
                                                    attended.get(viewHolderPosition).setSwipe(isSwipe);
                                                    rvRouteList.getAdapter().notifyItemChanged(viewHolderPosition);

                                                    // With right-only swipes this gives OK. The branch
                                                    // below then stores OK in both lists, with the last
                                                    // known location as the drop-off point.
                                                    resultStopStatus.setStopStatus(direction == ItemTouchHelper.RIGHT ? StopStatus.OK : StopStatus.NOT_OK);
                                                    if (resultStopStatus.getStopStatus() == StopStatus.OK) {
                                                        dailyWorkOrderResult.getStopStatuses().get(stopPosition).setStopStatus(StopStatus.OK);
                                                        attended.get(viewHolderPosition).setStopStatus(StopStatus.OK);
                                                        try {
                                                            // Without a location fix the drop-off coordinates
                                                            // are left unset, and the exception is only logged.
                                                            dailyWorkOrderResult.getStopStatuses().get(stopPosition).setDropOffAddressLatitude(((ServiceActivity) getBaseActivity()).getLastLocation().getLatitude());
                                                            dailyWorkOrderResult.getStopStatuses().get(stopPosition).setDropOffAddressLongitude(((ServiceActivity) getBaseActivity()).getLastLocation().getLongitude());
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    try {

                                                        Date date = new Date();
                                                        // The drop-off time is the moment the countdown
                                                        // ends.
                                                        dailyWorkOrderResult.getStopStatuses().get(stopPosition).setDropOffDate(date.getTime());

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    // One read of the connection flag. When offline, the
                                                    // drop-off is rolled back to NOT_CHECKED and not
                                                    // queued.
                                                    FirebaseDatabase.getInstance().getReference(".info/connected").addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                            boolean connected = dataSnapshot.getValue(Boolean.class);
                                                            if (connected) {
                                                                try {
                                                                    // The sound plays only when connected, after the
                                                                    // status has already been set in memory.
                                                                    MediaPlayer mediaPlayer = MediaPlayer.create(getBaseActivity(), direction == ItemTouchHelper.RIGHT ? R.raw.yoklama_yolcu_var : R.raw.yoklama_yolcu_yok);
                                                                    if (mediaPlayer.isPlaying()) {
                                                                        mediaPlayer.stop();

                                                                    } else {
                                                                        mediaPlayer.start();
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                rvRouteList.getAdapter().notifyItemChanged(viewHolderPosition);
                                                                // Saves the whole result. Only a successful write
                                                                // reports this stop and checks whether drop-off is
                                                                // complete.
                                                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                                    @Override
                                                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                                        if (databaseError == null) {

                                                                            // One-stop report through the v2 endpoint: the
                                                                            // vehicle's last location, the stop's title,
                                                                            // description and owner, and its stop status, under
                                                                            // STARTED_WITH_MULTIPLE_GET_IN.
                                                                            DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                                                                            List<StopStatusesRequestModel> stopStatusesRequestModelList = new ArrayList<>();
                                                                            dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
                                                                            dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrders.getWorkItemId());
                                                                            dailyWorkOrderResultRequestModel.setShift(SchoolServiceMultipleGetInFragment.this.dailyWorkOrders.getShift());
                                                                            PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                                                                            ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                                                                            StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();
                                                                            try {
                                                                                serviceLocationRequestModel.setLatitude((float) ((ServiceActivity) getBaseActivity()).getLastLocation().getLatitude());
                                                                                serviceLocationRequestModel.setLongitude((float) ((ServiceActivity) getBaseActivity()).getLastLocation().getLongitude());
                                                                            } catch (Exception e) {
                                                                                serviceLocationRequestModel.setLatitude(0f);
                                                                                serviceLocationRequestModel.setLongitude(0f);
                                                                                e.printStackTrace();
                                                                            }
                                                                            pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                                                                            pinLocationRequestModel.setDescription(dailyWorkOrderResult.getStopStatuses()
                                                                                    .get(stopPosition).getPinLocation().getDescription());
                                                                            pinLocationRequestModel.setTitle(dailyWorkOrderResult.getStopStatuses()
                                                                                    .get(stopPosition).getPinLocation().getTitle());
                                                                            pinLocationRequestModel.setOwnerId(dailyWorkOrderResult.getStopStatuses().get(stopPosition).getPinLocation().getOwnerId());
                                                                            stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                                                                            stopStatusesRequestModel.setStopStatus(dailyWorkOrderResult.getStopStatuses()
                                                                                    .get(stopPosition).getStopStatus().toString());
                                                                            dailyWorkOrderResultRequestModel.setStatus(ResultStatus.STARTED_WITH_MULTIPLE_GET_IN);
                                                                            stopStatusesRequestModelList.add(stopStatusesRequestModel);
                                                                            dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesRequestModelList);
                                                                            sendWorkOrderResultv2(dailyWorkOrderResultRequestModel);
                                                                            // The host receives the updated result after each
                                                                            // recorded drop-off.
                                                                            if (dailyWorkOrderResult != null) {
                                                                                sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                                                                            }

                                                                            // When no stop in the full list is NOT_CHECKED,
                                                                            // drop-off is complete and the finish location check
                                                                            // begins. Stops absent at pickup are NOT_OK and do
                                                                            // not hold this back.
                                                                            if (checkAllStopStatusesOk(dailyWorkOrderResult.getStopStatuses())) {
                                                                                dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_FINISH_LOCATION_VALIDATION);
                                                                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                                                    @Override
                                                                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                                                        // Drop-off swiping is switched off before the finish
                                                                                        // stages start.
                                                                                        isSwipeSingleEnabled = false;
                                                                                        doAction(dailyWorkOrders);
                                                                                    }
                                                                                });

                                                                            }

                                                                        } else {
                                                                            // A failed write rolls the stop back to NOT_CHECKED
                                                                            // in the full list and redraws the row at that
                                                                            // index.
                                                                            dailyWorkOrderResult.getStopStatuses().get(stopPosition).setStopStatus(StopStatus.NOT_CHECKED);
                                                                            rvRouteList.getAdapter().notifyItemChanged(stopPosition);
                                                                            MessageBox.SnackBar.showSnackbarStr(getBaseActivity(), "Bir hata oluştu tekrar dene!");
                                                                        }
                                                                    }
                                                                });
                                                            } else {
                                                                // When offline, the drop-off is rolled back in
                                                                // memory only.
                                                                dailyWorkOrderResult.getStopStatuses().get(stopPosition).setStopStatus(StopStatus.NOT_CHECKED);
                                                                rvRouteList.getAdapter().notifyItemChanged(stopPosition);
                                                                MessageBox.SnackBar.showSnackbarStr(getBaseActivity(), "Bağlantı problemi işlem yapılamadı!");
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {
                                                            dailyWorkOrderResult.getStopStatuses().get(stopPosition).setStopStatus(StopStatus.NOT_CHECKED);
                                                            rvRouteList.getAdapter().notifyItemChanged(stopPosition);
                                                            MessageBox.SnackBar.showSnackbarStr(getBaseActivity(), "Sunucu bağlantı problemi");
                                                        }
                                                    });

                                                }
                                            };
                                            // The entry gets its timer at once and its position
                                            // and description from the match below.
                                            TimersModel timersModel = new TimersModel();
                                            timersModel.setTimer(countDownTimer);

                                            // Maps the swiped row to its index in the full stop list
                                            for (int i = 0; i < dailyWorkOrders.getStops().size(); i++) {
                                                // The match is by description text, so two stops
                                                // with the same description map to the first. If
                                                // none matches, the entry gets no position or
                                                // description, and the stopPosition field keeps its
                                                // earlier value.
                                                if (attended.get(viewHolderPosition).getPinLocation().getDescription()
                                                        .equals(dailyWorkOrders.getStops().get(i).getDescription())) {
                                                    stopPosition = i;
                                                    // Guards against a result stop list shorter than the
                                                    // order's stop list.
                                                    if (dailyWorkOrderResult.getStopStatuses().size() > stopPosition) {
                                                        timersModel.setDescription(dailyWorkOrderResult.getStopStatuses().get(stopPosition).getPinLocation().getDescription());
                                                        timersModel.setTimerPosition(stopPosition);
                                                    }
                                                    break;
                                                }
                                            }
                                            timersModelList.add(timersModel);
                                            Log.e("STARTEDTİMERLİST", "" + timersModelList.size());
                                            // Started only after queuing, so the entry is in place
                                            // before any onFinish can read the head.
                                            countDownTimer.start();
                                        }

                                    }.start();
                                } else {
                                    // The swipe on an already recorded stop is undone visually,
                                    // and the driver gets a toast.
                                    attended.get(viewHolder.getLayoutPosition()).setSwipe(false);
                                    rvRouteList.getAdapter().notifyItemChanged(viewHolderPosition);
                                    Toast.makeText(getBaseActivity(), "Bu öğrenci için daha önce yoklama aldınız.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        itemTouchHelper.attachToRecyclerView(rvRouteList);
                    }
                });

                break;


            // Waits until the vehicle is within tolerance of any finish area, then moves to the
            // finish time check.
            case WAITING_FOR_FINISH_LOCATION_VALIDATION:
                if (sendDailyWorkOrderResultListener != null && dailyWorkOrderResult != null && finishServiceButtonDisableListener != null) {
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    finishServiceButtonDisableListener.onFinishServiceButtonDisableListener();
                }

                if (dailyWorkOrders != null && dailyWorkOrderResult != null) {
                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                    List<StopStatusesRequestModel> stopStatusesRequestModelList = new ArrayList<>();
                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
                    dailyWorkOrderResultRequestModel.setWorkItemId(this.dailyWorkOrders.getWorkItemId());
                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.WAITING_FOR_FINISH_LOCATION_VALIDATION);
                    dailyWorkOrderResultRequestModel.setShift(this.dailyWorkOrders.getShift());
                    for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {
                        PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                        ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                        StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();
                        try {
                            serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                            serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                        } catch (Exception e) {
                            serviceLocationRequestModel.setLatitude(0f);
                            serviceLocationRequestModel.setLongitude(0f);
                            e.printStackTrace();
                        }
                        pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                        pinLocationRequestModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                        pinLocationRequestModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                        pinLocationRequestModel.setOwnerId(resultStopStatus.getPinLocation().getOwnerId());
                        stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                        stopStatusesRequestModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                        stopStatusesRequestModelList.add(stopStatusesRequestModel);
                    }
                    dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesRequestModelList);
                    progressBar.setVisibility(View.VISIBLE);
                    VitaREST.getInstance().setDailyWorkOrderResult(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            progressBar.setVisibility(View.GONE);

                            // The stage goes on for any response; a body that is not 200 does not
                            // stop it.
                            Log.e("WORKORDERResponse", response.toString());

                            // Split for the finish stages: NOT_OK to unattended, OK to attended,
                            // NOT_CHECKED to notChecked, anything else to attended. Nothing is
                            // reset. Skipped when attended is already filled.
                            if (attended.size() == 0) {
                                for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {
                                    if (resultStopStatus.getStopStatus() == StopStatus.NOT_OK) {
                                        unattended.add(resultStopStatus);
                                    } else if (resultStopStatus.getStopStatus() == StopStatus.OK) {
                                        attended.add(resultStopStatus);
                                    } else if (resultStopStatus.getStopStatus() == StopStatus.NOT_CHECKED)
                                        notChecked.add(resultStopStatus);
                                    else {
                                        attended.add(resultStopStatus);
                                    }
                                }
                            }

                            rvRouteList.setAdapter(new GetInRecyclerViewAdapter(getBaseActivity(), attended, approacItemPosition, SchoolServiceMultipleGetInFragment.this, false, null));
                            // An order with no finish areas skips straight to the finish time
                            // stage.
                            if (dailyWorkOrders.getFinishAreas() != null && dailyWorkOrders.getFinishAreas().size() != 0) {
                                try {
                                    // Polls the last known location until the vehicle is inside any finish area, on a new timer (onStop cancels the last)
                                    timerForFinishLocationValidation.cancel();
                                    timerForFinishLocationValidation = new Timer();
                                    timerForFinishLocationValidation.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            // Runs on the Timer's thread one second after
                                            // scheduling and then every three seconds. A tick with
                                            // no location fix does nothing.
                                            if (((ServiceActivity) getBaseActivity()).getLastLocation() != null) {
                                                boolean isAreaInFinish = false;
                                                // Stops at the first finish area within tolerance.
                                                // Example: areas at 400 m and 90 m with a 100 m
                                                // tolerance pass on the second.
                                                for (Location location : dailyWorkOrders.getFinishAreas()) {
                                                    float[] result = new float[2];
                                                    android.location.Location.distanceBetween(((ServiceActivity) getBaseActivity()).getLastLocation().getLatitude()
                                                            , ((ServiceActivity) getBaseActivity()).getLastLocation().getLongitude()
                                                            , location.getLatitude()
                                                            , location.getLongitude()
                                                            , result
                                                    );
                                                    if (result[0] <= dailyWorkOrders.getFinishAreaToleranceInMeter()) {
                                                        isAreaInFinish = true;
                                                        break;
                                                    }
                                                }
                                                if (isAreaInFinish) {
                                                    dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_FINISH_TIME_VALIDATION);
                                                    // Cancels only this task, so the transition happens
                                                    // once. The Timer stays until it is replaced or
                                                    // cancelled in onStop.
                                                    cancel();
                                                    DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrders.getId(),
                                                            dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                                @Override
                                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                                    doAction(dailyWorkOrders);
                                                                }
                                                            });
                                                }
                                            }
                                        }
                                    }, 1000, 3000);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                // No finish area to reach, so the stage advances at once.
                                dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_FINISH_TIME_VALIDATION);
                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId,
                                        dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                doAction(dailyWorkOrders);
                                            }
                                        });
                            }
                        }

                        @Override
                        public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                            Log.e("ErrorDaily", t.getMessage());
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getBaseActivity(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
                break;
            // Waits until the finish time minus its tolerance, then enables finishing.
            case WAITING_FOR_FINISH_TIME_VALIDATION:
                if (this.sendDailyWorkOrderResultListener != null && this.finishServiceButtonDisableListener != null) {
                    this.sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    this.finishServiceButtonDisableListener.onFinishServiceButtonDisableListener();
                }

                if (dailyWorkOrders != null && dailyWorkOrderResult != null) {
                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                    List<StopStatusesRequestModel> stopStatusesRequestModelList = new ArrayList<>();
                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
                    dailyWorkOrderResultRequestModel.setWorkItemId(this.dailyWorkOrders.getWorkItemId());
                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.WAITING_FOR_FINISH_TIME_VALIDATION);
                    dailyWorkOrderResultRequestModel.setShift(this.dailyWorkOrders.getShift());
                    for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {
                        PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                        ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                        StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();
                        try {
                            serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                            serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                        } catch (Exception e) {
                            serviceLocationRequestModel.setLatitude(0f);
                            serviceLocationRequestModel.setLongitude(0f);
                            e.printStackTrace();
                        }
                        pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                        pinLocationRequestModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                        pinLocationRequestModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                        pinLocationRequestModel.setOwnerId(resultStopStatus.getPinLocation().getOwnerId());
                        stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                        stopStatusesRequestModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                        stopStatusesRequestModelList.add(stopStatusesRequestModel);
                    }
                    dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesRequestModelList);
                    progressBar.setVisibility(View.VISIBLE);

                    VitaREST.getInstance().setDailyWorkOrderResult(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            progressBar.setVisibility(View.GONE);
                            // Same split as the finish location stage: NOT_CHECKED stops go to
                            // notChecked, and nothing is reset.
                            if (attended.size() == 0) {
                                for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {
                                    if (resultStopStatus.getStopStatus() == StopStatus.NOT_OK) {
                                        unattended.add(resultStopStatus);
                                    } else if (resultStopStatus.getStopStatus() == StopStatus.OK) {
                                        attended.add(resultStopStatus);
                                    } else if (resultStopStatus.getStopStatus() == StopStatus.NOT_CHECKED)
                                        notChecked.add(resultStopStatus);
                                    else {
                                        attended.add(resultStopStatus);
                                    }
                                }
                            }

                            rvRouteList.setAdapter(new GetInRecyclerViewAdapter(getBaseActivity(), attended, approacItemPosition, SchoolServiceMultipleGetInFragment.this, false, null));

                            // With absentees, the second list is bound, and a click on one of its
                            // rows also makes the section visible before asking to move it back.
                            // Without absentees, the section is hidden.
                            if (unattended.size() > 0) {
                                rvRouteList2.setAdapter(new GetOffUnattendancedRecyclerViewAdapter(getBaseActivity(), unattended, new GetOffUnattendancedRecyclerViewAdapter.RecyclerViewOnLongClickListener() {
                                    @Override
                                    public void recyclerViewListClicked(View view, int i) {
                                        unAttendedPosition = i;
                                        rvRouteList2.setVisibility(View.VISIBLE);
                                        nonPolledText.setVisibility(View.VISIBLE);
                                        nonPolledLn.setVisibility(View.VISIBLE);
                                        if (!mDialogClick) {
                                            showSureDialogFragment();
                                        }
                                    }
                                }));
                            } else {
                                rvRouteList2.setVisibility(View.GONE);
                                nonPolledText.setVisibility(View.GONE);
                                nonPolledLn.setVisibility(View.GONE);
                                rvRouteList.setVisibility(View.VISIBLE);
                            }
                            // With no finish time set, the order is ready to finish at once.
                            if (dailyWorkOrders.getFinishTime() == null) {
                                dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_MULTIPLE_GET_OFF_FINISH);
                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        doAction(dailyWorkOrders);
                                    }
                                });

                            } else {
                                // Cancelled first so that a repeated pass leaves one finish
                                // countdown.
                                if (countDownTimerForFinishTimeValidation != null) {
                                    countDownTimerForFinishTimeValidation.cancel();
                                }
                                // Fires at the finish time minus its tolerance. Example: finish
                                // 16:00, tolerance 5 minutes, now 15:50: the delay is 600,000 -
                                // 300,000 = 300,000 ms, so it fires at 15:55. A value of zero or
                                // less makes start() call onFinish at once.
                                countDownTimerForFinishTimeValidation = new CountDownTimerAdapter((dailyWorkOrders.getFinishTime() - (dailyWorkOrders.getFinishTimeToleranceInMinute() * 60000)) - System.currentTimeMillis(), 1000) {
                                    @Override
                                    public void onFinish() {
                                        dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_MULTIPLE_GET_OFF_FINISH);
                                        DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                doAction(dailyWorkOrders);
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
                            Toast.makeText(getBaseActivity(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                break;
            // The finish button is enabled. A click sets isStartServiceClick through
            // onStartServiceClickListener and runs this stage again, which opens the finish dialog
            // or the QR reader once the report succeeds.
            case READY_FOR_MULTIPLE_GET_OFF_FINISH:
                if (sendDailyWorkOrderResultListener != null && finishServiceButtonEnabledListener != null) {
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    finishServiceButtonEnabledListener.onFinishServiceEnabledListener();
                }


                if (dailyWorkOrders != null && dailyWorkOrderResult != null) {

                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                    List<StopStatusesRequestModel> stopStatusesRequestModelList = new ArrayList<>();
                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
                    dailyWorkOrderResultRequestModel.setWorkItemId(this.dailyWorkOrders.getWorkItemId());
                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.READY_FOR_MULTIPLE_GET_OFF_FINISH);
                    dailyWorkOrderResultRequestModel.setShift(this.dailyWorkOrders.getShift());
                    for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {
                        PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                        ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                        StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();
                        try {
                            serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                            serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                        } catch (Exception e) {
                            serviceLocationRequestModel.setLatitude(0f);
                            serviceLocationRequestModel.setLongitude(0f);
                            e.printStackTrace();
                        }
                        pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                        pinLocationRequestModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                        pinLocationRequestModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                        pinLocationRequestModel.setOwnerId(resultStopStatus.getPinLocation().getOwnerId());
                        stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                        stopStatusesRequestModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                        stopStatusesRequestModelList.add(stopStatusesRequestModel);
                    }
                    dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesRequestModelList);
                    progressBar.setVisibility(View.VISIBLE);
                    VitaREST.getInstance().setDailyWorkOrderResult(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            progressBar.setVisibility(View.GONE);
                            if (response.body() != null && response.body().getStatusCode() == 200) {

                                rvRouteList.setAdapter(new GetInRecyclerViewAdapter(getBaseActivity(), attended, approacItemPosition, SchoolServiceMultipleGetInFragment.this, false, null));
                                // Split as in the other finish stages, used when this stage is
                                // entered with empty lists.
                                if (attended.size() == 0) {
                                    for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {
                                        if (resultStopStatus.getStopStatus() == StopStatus.NOT_OK) {
                                            unattended.add(resultStopStatus);
                                        } else if (resultStopStatus.getStopStatus() == StopStatus.OK) {
                                            resultStopStatus.setStopStatus(StopStatus.OK);
                                            attended.add(resultStopStatus);
                                        } else if (resultStopStatus.getStopStatus() == StopStatus.NOT_CHECKED)
                                            notChecked.add(resultStopStatus);
                                        else {
                                            attended.add(resultStopStatus);
                                        }
                                    }
                                }

                                // With absentees, the collapsible section is set up as in the
                                // drive stage, so a stop can still be moved back before finishing.
                                if (unattended.size() != 0) {
                                    isVisibleNonPolled = true;
                                    nonPolledText.setVisibility(View.VISIBLE);
                                    nonPolledLn.setVisibility(View.VISIBLE);
                                    nestedScrollView.fullScroll(ScrollView.FOCUS_UP);
                                    nonPolledLn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (isVisibleNonPolled) {
                                                rvRouteList2.setVisibility(View.VISIBLE);
                                                isVisibleNonPolled = false;
                                                nestedScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                                showPolledText.setText("GİZLE");
                                            } else {
                                                showPolledText.setText("GÖSTER");
                                                rvRouteList2.setVisibility(View.GONE);
                                                nestedScrollView.fullScroll(ScrollView.FOCUS_UP);
                                                isVisibleNonPolled = true;
                                            }
                                        }
                                    });

                                    rvRouteList2.setAdapter(new GetOffUnattendancedRecyclerViewAdapter(getBaseActivity(), unattended, new GetOffUnattendancedRecyclerViewAdapter.RecyclerViewOnLongClickListener() {
                                        @Override
                                        public void recyclerViewListClicked(View view, int i) {
                                            unAttendedPosition = i;
                                            if (!mDialogClick) {
                                                showSureDialogFragment();
                                            }
                                            // A long click saves the result and refreshes both
                                            // lists even if the dialog is then closed. The move
                                            // itself happens only when the driver confirms.
                                            DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                    rvRouteList.getAdapter().notifyDataSetChanged();
                                                    rvRouteList2.getAdapter().notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    }));
                                }

                                // Consumes the finish click. When the order's service id is 0, the
                                // plain confirmation dialog opens; any other value goes through
                                // the camera QR reader.
                                if (isStartServiceClick) {
                                    if (SchoolServiceMultipleGetInFragment.this.dailyWorkOrders.getServiceId() == 0) {
                                        if (!mFinishedDialogClick) {
                                            showFinishedDialogFragment();
                                            isStartServiceClick = false;
                                        }
                                    } else {
                                        // Without camera permission, it is requested under code 11
                                        // and no dialog opens. isStartServiceClick stays set, so
                                        // the next pass through this stage with permission granted
                                        // opens the reader.
                                        if (ContextCompat.checkSelfPermission(getBaseActivity(),
                                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                            if (ActivityCompat.shouldShowRequestPermissionRationale(getBaseActivity(),
                                                    Manifest.permission.CAMERA)) {
                                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 11);

                                            } else {
                                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 11);
                                            }
                                        } else {
                                            if (!isFinishedQrDialog) {

                                                // The reader targets this fragment with request code
                                                // 1, handled in onActivityResult. The field is
                                                // cleared right after show(), and isFinishedQrDialog
                                                // blocks another reader until a result resets it.
                                                finishedQrCodeFragment = new FinishedQrCodeFragment();
                                                Bundle bundle = new Bundle();
                                                bundle.putParcelable("EXTRA_DAILY_WORK_ORDER", dailyWorkOrders);
                                                finishedQrCodeFragment.setArguments(bundle);
                                                finishedQrCodeFragment.setTargetFragment(SchoolServiceMultipleGetInFragment.this, 1);
                                                finishedQrCodeFragment.show(getFragmentManager(), FinishedQrCodeFragment.TAG);
                                                finishedQrCodeFragment = null;
                                                isFinishedQrDialog = true;
                                                isStartServiceClick = false;
                                            }
                                        }
                                    }
                                }

                            } else {
                                // A reply that is not 200 leaves the stage as it is, and the
                                // finish click is not acted on.
                                Toast.makeText(getBaseActivity(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                            Log.e("ErrorDaily", t.getMessage());
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getBaseActivity(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            // Plays the end sound, saves the result with the QR flag, then reports FINISHED
            // through the v2 endpoint. Only a 200 body deletes the stored order and result and
            // closes the activity. A failed report leaves both stored and the activity open.
            case FINISHED:
                try {
                    // A missing host listener throws here and is only logged, so the rest of the
                    // finish still runs.
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    MediaPlayer mediaPlayer = MediaPlayer.create(getBaseActivity(), R.raw.is_bitimi);
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    } else {
                        mediaPlayer.start();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.VISIBLE);
                // The QR flag is saved with the result before the final report, which carries the
                // same flag.
                dailyWorkOrderResult.setFinishedQr(isFinishedQr);
                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                        List<StopStatusesRequestModel> stopStatusesRequestModelList = new ArrayList<>();
                        dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
                        dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrders.getWorkItemId());
                        dailyWorkOrderResultRequestModel.setStatus(ResultStatus.FINISHED);
                        dailyWorkOrderResultRequestModel.setFinishedQr(isFinishedQr);
                        dailyWorkOrderResultRequestModel.setShift(SchoolServiceMultipleGetInFragment.this.dailyWorkOrders.getShift());
                        for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {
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
                            stopStatusesRequestModelList.add(stopStatusesRequestModel);
                        }
                        dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesRequestModelList);
                        // The report is sent from the save's completion, whatever the save's
                        // outcome.
                        VitaREST.getInstance().setDailyWorkOrderResultv2Service(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                            @Override
                            public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                                progressBar.setVisibility(View.GONE);
                                if (response.body() != null && response.body().getStatusCode() == 200) {
                                    DBContext.getInstance().getDailyWorkOrderDAO().delete(dailyWorkOrders.getId());
                                    DBContext.getInstance().getDailyWorkOrderResultDAO().delete(dailyWorkOrders.getId());
                                    getBaseActivity().finish();
                                }
                            }

                            @Override
                            public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                                Log.e("ErrorDaily", t.getMessage());

                            }
                        });

                    }
                });
                break;
        }
    }

    /**
     * Returns true when no stop is still NOT_CHECKED, so NOT_OK counts as done just like OK.
     * Examples: [OK, NOT_OK] gives true, [OK, NOT_CHECKED] gives false, and an empty list gives
     * true.
     */
    private boolean checkAllStopStatusesOk(List<ResultStopStatus> resultStopStatuses) {
        for (ResultStopStatus resultStopStatus : resultStopStatuses) {
            if (resultStopStatus.getStopStatus() == StopStatus.NOT_CHECKED)
                return false;
        }
        return true;
    }

    /**
     * Cancels the start and finish time countdowns and both location timers, and removes the
     * remote stop listener. The timer fields are set at declaration and on every replacement, so
     * they are cancelled without null checks; the listener is removed only once it exists.
     */
    @Override
    public void onStop() {
        if (countDownTimerForStartTimeValidation != null) {
            countDownTimerForStartTimeValidation.cancel();
        }
        if (countDownTimerForFinishTimeValidation != null) {
            countDownTimerForFinishTimeValidation.cancel();
        }
        timerForStartLocationValidation.cancel();
        timerForFinishLocationValidation.cancel();
        if (stopStatusesReference != null) {
            stopStatusesReference.removeEventListener(stopStatusesListener);
        }
        super.onStop();
    }


    /**
     * Host callbacks that switch the start and finish buttons. doAction calls them as stages
     * change, and only when they have been set through the setters below.
     */
    public interface StartServiceButtonEnabledListener {
        void onStartServiceButtonEnableListener();
    }

    public interface FinishServiceButtonEnabledListener {
        void onFinishServiceEnabledListener();
    }

    public interface StartServiceButtonDisableListener {
        void onStartServiceButtonDisableListener();
    }

    public interface FinishServiceButtonDisableListener {
        void onFinishServiceButtonDisableListener();
    }


    /**
     * Asks whether to move the long-clicked absentee back into attended. On confirm, the stop
     * becomes NOT_CHECKED in the full list, the order returns to the drive stage, and the result
     * is saved and dispatched again. The dialog cannot be cancelled with back. Closing it clears
     * mDialogClick so a later long click can open it again.
     */
    public void showSureDialogFragment() {
        mDialogClick = true;
        final Dialog dialog = new Dialog(getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.fragment_unattended_sure);
        dialog.setCancelable(false);
        TextView lblClose = (TextView) dialog.findViewById(R.id.lbl_close);
        TextView lblOk = (TextView) dialog.findViewById(R.id.lbl_ok);

        lblOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm does nothing while the unattended list is empty, and the dialog then
                // stays open.
                if (unattended != null && unattended.size() != 0) {
                    mDialogClick = false;
                    int stopPosition = 0;
                    // Finds the stop's index in the result list by description. The last match
                    // wins, and no match leaves index 0.
                    for (int i = 0; i < dailyWorkOrders.getStops().size(); i++) {
                        if (unattended.get(unAttendedPosition).getPinLocation().getDescription()
                                .equals(dailyWorkOrderResult.getStopStatuses().get(i).getPinLocation().getDescription())) {
                            stopPosition = i;
                        }
                    }
                    ResultStopStatus resultStopStatus = dailyWorkOrderResult.getStopStatuses().get(stopPosition);
                    resultStopStatus.setStopStatus(StopStatus.NOT_CHECKED);

                    // Returning to STARTED_WITH_MULTIPLE_GET_IN means that an absentee moved back
                    // during the finish stages reopens drop-off for that stop.
                    dailyWorkOrderResult.setStatus(ResultStatus.STARTED_WITH_MULTIPLE_GET_IN);
                    try {
                        MediaPlayer mediaPlayer = MediaPlayer.create(getBaseActivity(), R.raw.yoklama_yolcu_var);
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        } else {
                            mediaPlayer.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The result's own entry is what goes into attended, and removal from
                    // unattended is by row index.
                    attended.add(resultStopStatus);
                    unattended.remove(unAttendedPosition);

                    DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrders.getId(), dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            // Dispatching again rebuilds both lists for the drive stage. The
                            // absentee header is hidden once no absentees remain.
                            doAction(dailyWorkOrders);
                            if (unattended.size() == 0) {
                                nonPolledLn.setVisibility(View.GONE);
                            }
                        }
                    });

                    // Both lists are refreshed at once from memory, before the save completes.
                    rvRouteList.getAdapter().notifyDataSetChanged();
                    rvRouteList2.getAdapter().notifyDataSetChanged();

                    dialog.dismiss();
                }
            }
        });

        lblClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogClick = false;
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Confirmation for finishing without a QR read. Close returns the status to
     * READY_FOR_MULTIPLE_GET_OFF_FINISH and clears the click and dialog flags. Confirm finishes
     * the order, or for the listed order ids only deletes the stored result.
     */
    public void showFinishedDialogFragment() {
        mFinishedDialogClick = true;
        final Dialog dialog = new Dialog(getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.fragment_finish_service_dialog);
        dialog.setCancelable(false);
        TextView lblClose = (TextView) dialog.findViewById(R.id.lbl_close);
        TextView lblOk = (TextView) dialog.findViewById(R.id.lbl_ok);

        lblClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibration.doClick();
                // The status changes in memory only. The dispatch that follows runs the
                // ready-to-finish stage again, which reports and saves it.
                dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_MULTIPLE_GET_OFF_FINISH);
                isStartServiceClick = false;
                mFinishedDialogClick = false;
                isFinishedQrDialog = false;
                Log.e(TAG, "TEkrar BAŞKANNNN");
                doAction(dailyWorkOrders);
                dialog.dismiss();
            }
        });

        lblOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These work orders are only removed locally instead of being finished
                if (dailyWorkOrderId == 10002 || dailyWorkOrderId == 10001 || dailyWorkOrderId == 10005 || dailyWorkOrderId == 10006) {
                    // For these orders no FINISHED report is sent, and the order record is left in
                    // place.
                    DBContext.getInstance().getDailyWorkOrderResultDAO().delete(dailyWorkOrderId);

                    dialog.dismiss();
                    getBaseActivity().finish();
                } else {

                    // FINISHED is set in memory only. The FINISHED stage of doAction saves it and
                    // reports it.
                    dailyWorkOrderResult.setStatus(ResultStatus.FINISHED);
                    dialog.dismiss();
                    doAction(dailyWorkOrders);
                }

            }
        });


        dialog.show();
    }

    public void setStartServiceButtonEnabledListener
            (StartServiceButtonEnabledListener startServiceButtonEnabledListener) {
        this.startServiceButtonEnabledListener = startServiceButtonEnabledListener;
    }

    public void setStartServiceButtonDisableListener
            (StartServiceButtonDisableListener startServiceButtonDisableListener) {
        this.startServiceButtonDisableListener = startServiceButtonDisableListener;
    }

    public void setFinishServiceButtonDisableListener
            (FinishServiceButtonDisableListener finishServiceButtonDisableListener) {
        this.finishServiceButtonDisableListener = finishServiceButtonDisableListener;
    }

    public void setFinishServiceButtonEnabledListener
            (FinishServiceButtonEnabledListener finishServiceButtonEnabledListener) {
        this.finishServiceButtonEnabledListener = finishServiceButtonEnabledListener;
    }

    /**
     * Host callbacks, null until the host sets them through the setters above.
     */
    StartServiceButtonEnabledListener startServiceButtonEnabledListener;
    StartServiceButtonDisableListener startServiceButtonDisableListener;
    FinishServiceButtonEnabledListener finishServiceButtonEnabledListener;
    FinishServiceButtonDisableListener finishServiceButtonDisableListener;
    SendDailyWorkOrderResultListener sendDailyWorkOrderResultListener;

    public void setSendDailyWorkOrderResultListener(SendDailyWorkOrderResultListener sendDailyWorkOrderResultListener) {
        this.sendDailyWorkOrderResultListener = sendDailyWorkOrderResultListener;
    }

    /**
     * Called by the host when its start or finish button is pressed. The click is recorded only in
     * the two stages that wait for one, and startBtnClick gets true only then. doAction runs
     * afterwards in every case, so the current stage can consume the flag.
     */
    @Override
    public void onStartServiceClickListener(boolean startServiceClick, long dailyWorkOrderId, DailyWorkOrder dailyWorkOrder) {
        this.dailyWorkOrderId = dailyWorkOrderId;
        if (dailyWorkOrderResult.getStatus() == ResultStatus.READY_FOR_MULTIPLE_GET_OFF_FINISH || dailyWorkOrderResult.getStatus() == ResultStatus.READY_FOR_STARTED_WITH_MULTIPLE) {
            this.isStartServiceClick = startServiceClick;
            startBtnClick(true);
        } else {
            startBtnClick(false);
        }

        doAction(dailyWorkOrders);
    }


    /**
     * Row tap from the adapter. During pickup attendance, a tap on a row with a pending countdown
     * cancels it and resets the stop. During the drive, it cancels a pending drop-off countdown;
     * with no countdown pending, it opens the contact dialog for that attended stop.
     */
    @Override
    public void onItemClickPutPosition(int removePosition) {
        this.removePosition = removePosition;
        if (dailyWorkOrderResult.getStatus() == ResultStatus.WAITING_FOR_START_ATTENDANCE_RECORD_VALIDATION) {
            if (timersModelList != null && timersModelList.size() > 0) {
                for (int i = 0; i < timersModelList.size(); i++) {
                    if ((timersModelList.get(i).getDescription()) == (dailyWorkOrders.getStops().get(removePosition).getDescription())) {
                        // The status and swipe mark are reset and saved, and the countdown is
                        // cancelled so its onFinish never records the swipe.
                        dailyWorkOrderResult.getStopStatuses().get(removePosition).setStopStatus(StopStatus.NOT_CHECKED);
                        dailyWorkOrderResult.getStopStatuses().get(removePosition).setSwipe(false);
                        DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                                    }
                                });
                            }
                        });

                        // The entry is removed by index inside the loop, so the entry that moves
                        // into slot i is not checked in this pass.
                        timersModelList.get(i).getTimer().cancel();
                        timersModelList.remove(i);
                        rvRouteList.getAdapter().notifyItemChanged(removePosition);
                    }
                }
            }
        } else if (dailyWorkOrderResult.getStatus() == ResultStatus.STARTED_WITH_MULTIPLE_GET_IN) {
            Log.e("TimerListSize", "" + timersModelList.size());
            if (timersModelList.size() > 0) {
                for (TimersModel timersModel : timersModelList) {
                    Log.e("TimerDescription", "" + timersModel.getDescription());
                    // Matched by description. The loop stops right after removing, so the for-each
                    // does not go on over a list that has just changed.
                    if (timersModel.getDescription().equals(attended.get(removePosition).getPinLocation().getDescription())) {
                        timersModel.getTimer().cancel();
                        timersModelList.remove(timersModel);
                        attended.get(removePosition).setSwipe(false);
                        attended.get(removePosition).setFinished(false);
                        attended.get(removePosition).setStopStatus(StopStatus.NOT_CHECKED);
                        rvRouteList.getAdapter().notifyItemChanged(removePosition);
                        break;
                    }
                }
            } else if (timersModelList.size() == 0) {
                // The contact dialog opens only when no drop-off countdown is pending, and only
                // one copy at a time.
                if (!navigationDialogShown) {
                    showNavigationDialog(removePosition);
                }
            }
        }
    }

    /**
     * Contact dialog for one attended stop: name and avatar, WhatsApp or SMS through
     * SendMessageActivity, the phone dialer, and a sheet offering in-app navigation or an external
     * map. position indexes attended. The dialog cannot be cancelled with back; close clears
     * navigationDialogShown.
     */
    private void showNavigationDialog(int position) {
        navigationDialogShown = true;
        final Dialog dialog = new Dialog(getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.fragment_service_menu);
        dialog.setCancelable(false);

        LinearLayout llMessage = (LinearLayout) dialog.findViewById(R.id.ll_message);
        LinearLayout llWhatsApp = (LinearLayout) dialog.findViewById(R.id.ll_whatsapp);
        LinearLayout llNavigation = (LinearLayout) dialog.findViewById(R.id.ll_navigation);
        LinearLayout llPhoneCall = (LinearLayout) dialog.findViewById(R.id.ll_phone);
        TextView lblClose = (TextView) dialog.findViewById(R.id.lbl_close);
        TextView lblStudentName = (TextView) dialog.findViewById(R.id.lbl_student_name);
        CircleImageView imageView = (CircleImageView) dialog.findViewById(R.id.iv_student);

        lblStudentName.setText(attended.get(position).getPinLocation().getDescription());
        // Picasso loads the avatar in the background and shows the same placeholder image while
        // loading and on error.
        Picasso.get().load(attended.get(position).getPinLocation().getAvatarUrl()).placeholder(R.drawable.error_avatar).error(R.drawable.error_avatar).into(imageView);
        lblClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigationDialogShown = false;
                Vibration.doClick();
                dialog.dismiss();
            }
        });

        llWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Messaging is offered only when a phone number is stored; otherwise a toast
                // appears and the dialog stays open.
                if (attended.get(position).getPinLocation().getPhoneNumber() != null && !attended.get(position).getPinLocation().getPhoneNumber().isEmpty()) {
                    navigationDialogShown = false;
                    Intent intent = new Intent(getContext(), SendMessageActivity.class);
                    intent.putExtra(SchoolServiceMultipleGetInFragment.SMS_NUMBER, attended.get(position).getPinLocation().getPhoneNumber());
                    intent.putExtra(SchoolServiceMultipleGetInFragment.IS_WHATSAPP, true);
                    startActivity(intent);
                } else {
                    Toast.makeText(getBaseActivity(), "Sisteme kaydedilmiş bir telefon numarası bulunamadı.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        llMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (attended.get(position).getPinLocation().getPhoneNumber() != null && !attended.get(position).getPinLocation().getPhoneNumber().isEmpty()) {
                    navigationDialogShown = false;
                    Intent intent = new Intent(getActivity(), SendMessageActivity.class);
                    intent.putExtra(SchoolServiceMultipleGetInFragment.SMS_NUMBER, attended.get(position).getPinLocation().getPhoneNumber());
                    intent.putExtra(SchoolServiceMultipleGetInFragment.IS_WHATSAPP, false);
                    startActivity(intent);
                } else {
                    Toast.makeText(getBaseActivity(), "Sisteme kaydedilmiş bir telefon numarası bulunamadı.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        llPhoneCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared even when no number is stored, so a later tap can open
                // another contact dialog.
                navigationDialogShown = false;
                if (attended.get(position).getPinLocation().getPhoneNumber() != null && !attended.get(position).getPinLocation().getPhoneNumber().isEmpty()) {


                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // The dialer gets the stored number with a leading 0 added. ACTION_DIAL only
                    // fills in the number and places no call.
                    intent.setData(Uri.parse("tel:" + "0" + attended.get(position).getPinLocation().getPhoneNumber()));
                    startActivity(intent);
                } else {
                    Toast.makeText(getBaseActivity(), "Sisteme kaydedilmiş bir telefon numarası bulunamadı.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        llNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A separate bottom sheet for the two navigation choices. It is dismissed by its
                // own close row or after in-app navigation starts.
                BottomSheetDialog dialog = new BottomSheetDialog(getContext());
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.view_bottomsheet_navigation);
                LinearLayout llMaps = (LinearLayout) dialog.findViewById(R.id.ll_google_maps);
                LinearLayout llNavigation = (LinearLayout) dialog.findViewById(R.id.ll_navigation);
                LinearLayout llCloseNav = (LinearLayout) dialog.findViewById(R.id.ll_close_nav);

                llNavigation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigationDialogShown = false;
                        // Finds the order stop with the same description and passes the order, the
                        // last location, the order id, the destination and the stop's index to
                        // SingleNavigationActivity.
                        for (int i = 0; i < dailyWorkOrders.getStops().size(); i++) {
                            if (attended.get(position).getPinLocation().getDescription()
                                    .equals(dailyWorkOrders.getStops().get(i).getDescription())) {
                                // Point.fromLngLat takes longitude first, then latitude.
                                Point destination = Point.fromLngLat(
                                        dailyWorkOrders.getStops().get(i).getLocation().getLongitude(),
                                        dailyWorkOrders.getStops().get(i).getLocation().getLatitude());
                                Intent intent = new Intent(getContext(), SingleNavigationActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable(ServiceActivity.DAILYWORKORDER, dailyWorkOrders);
                                bundle.putParcelable(ServiceActivity.LAST_LOCATION, ((ServiceActivity) getBaseActivity()).getLastLocation());
                                bundle.putLong(ServiceActivity.DAILYWORKORDERID, dailyWorkOrders.getId());
                                bundle.putSerializable(ServiceActivity.DESTINATION_LOCATION, destination);
                                bundle.putInt(ServiceActivity.DAILYWORKORDERPOSITION, i);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }
                    }
                });

                llMaps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds a map query from the stop's pin coordinates with a label
                        // appended, and lets the driver pick the app that opens it.
                        String uri = "http://maps.google.com/maps?q=loc:" + attended.get(position).getPinLocation().getLocation().getLatitude()
                                + "," + attended.get(position).getPinLocation().getLocation().getLongitude() + " (Bırakılış Adresi)";
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(uri));
                        startActivity(Intent.createChooser(intent, "Bir uygulama seçin"));
                    }
                });
                llCloseNav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        dialog.show();
    }

    /**
     * Registers this fragment with the host for start clicks and no-use marks. The context must be
     * a ServiceActivity, or the cast throws.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((ServiceActivity) context).setStartServiceClickListener(this);
        ((ServiceActivity) context).setServiceNoUseListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reports the start of the drive through its own endpoint. The response is not inspected, and
     * failures are only logged, so the flow never waits on it.
     */
    public void pushStartService(DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel) {
        VitaREST.getInstance().setDailyWorkOrderResultService(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
            @Override
            public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {

            }

            @Override
            public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                Log.e("ErrorDaily", t.getMessage());
            }
        });
    }

    /**
     * Posts a report to the v2 endpoint; the swipe handlers use it for their one-stop reports. The
     * reply is only logged and never feeds back into the stage flow.
     */
    public void sendWorkOrderResultv2(DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel) {
        Log.e("WORKORDERRESULT2", "" + dailyWorkOrderResultRequestModel.id);
        VitaREST.getInstance().setDailyWorkOrderResultv2Service(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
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

    /**
     * Builds the full report for the given status and posts it while the activity's loading dialog
     * is shown. The dialog is closed on success and on failure. Does nothing without an order and
     * a result, and changes no status.
     */
    public void sendWorkOrderResult(ResultStatus resultStatus) {
        if (dailyWorkOrders != null && dailyWorkOrderResult != null) {

            DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
            List<StopStatusesRequestModel> stopStatusesRequestModelList = new ArrayList<>();
            dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
            dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrders.getWorkItemId());
            dailyWorkOrderResultRequestModel.setStatus(resultStatus);
            dailyWorkOrderResultRequestModel.setShift(dailyWorkOrders.getShift());
            for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {
                PinLocationRequestModel pinLocationRequestModel = new PinLocationRequestModel();
                ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                StopStatusesRequestModel stopStatusesRequestModel = new StopStatusesRequestModel();
                try {
                    serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                    serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                } catch (Exception e) {
                    serviceLocationRequestModel.setLatitude(0f);
                    serviceLocationRequestModel.setLongitude(0f);
                    e.printStackTrace();
                }
                pinLocationRequestModel.setLocation(serviceLocationRequestModel);
                pinLocationRequestModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                pinLocationRequestModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                pinLocationRequestModel.setOwnerId(resultStopStatus.getPinLocation().getOwnerId());
                stopStatusesRequestModel.setPinLocation(pinLocationRequestModel);
                stopStatusesRequestModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                stopStatusesRequestModelList.add(stopStatusesRequestModel);
            }
            dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesRequestModelList);
            // If the fragment is not attached to a ServiceActivity, the resulting exception is
            // caught, so the request still goes out.
            try {
                ((ServiceActivity) getActivity()).openLoadingDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            VitaREST.getInstance().setDailyWorkOrderResult(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                @Override
                public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                    try {
                        ((ServiceActivity) getActivity()).closeLoadingDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (response.body() != null && response.body().getStatusCode() == 200) {
                        Log.e("WORKORDERResponse", response.toString());
                    }
                }

                @Override
                public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                    Log.e("ErrorDaily", t.getMessage());
                    try {
                        ((ServiceActivity) getActivity()).closeLoadingDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Toast.makeText(getContext(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Outcome of the QR finish dialog, sent under request code 1. Result 1 is a successful read:
     * it sets the end time and finishes the order, or for the listed ids only deletes the stored
     * result. Result 0 means the dialog was closed: back to ready-to-finish. Result 2 means finish
     * without QR, which opens the confirmation dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == 1) {
                Log.e(TAG, "Qr Okuma başarılı");
                dailyWorkOrderResult.setStatus(ResultStatus.FINISHED);
                isStartServiceClick = false;
                mFinishedDialogClick = false;
                isFinishedQrDialog = false;
                // Only this path sets the QR flag that the FINISHED stage saves and reports.
                isFinishedQr = true;
                Date date = new Date();
                dailyWorkOrderResult.setEndServiceDate(date.getTime());
                // These work orders are only removed locally instead of being finished
                if (dailyWorkOrderId == 10002 || dailyWorkOrderId == 10001 || dailyWorkOrderId == 10005 || dailyWorkOrderId == 10006) {
                    DBContext.getInstance().getDailyWorkOrderResultDAO().delete(dailyWorkOrderId);
                    getBaseActivity().finish();
                } else {
                    dailyWorkOrderResult.setStatus(ResultStatus.FINISHED);
                    DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            doAction(dailyWorkOrders);
                        }
                    });
                }
            } else if (resultCode == 0) {
                Log.e(TAG, "Dialog kapandı");
                // The flags are cleared so the next finish click can open the reader again.
                if (dailyWorkOrders != null) {
                    dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_MULTIPLE_GET_OFF_FINISH);
                    isStartServiceClick = false;
                    mFinishedDialogClick = false;
                    isFinishedQrDialog = false;
                    doAction(dailyWorkOrders);
                }
            } else if (resultCode == 2) {
                Log.e(TAG, "QR'sız bitir");
                isStartServiceClick = false;
                mFinishedDialogClick = false;
                // The confirmation dialog takes over from here, and its close button clears
                // isFinishedQrDialog.
                showFinishedDialogFragment();
                isStartServiceClick = false;
            }
        }
    }

    /**
     * Listens for changes to this result's stop entries in the realtime database, for orders whose
     * get-in action is ONE_BY_ONE or MULTIPLE. The previous listener is removed first, so repeated
     * doAction calls keep a single subscription.
     */
    private void sendNotificationFirebase() {
        if (dailyWorkOrder.getGetInAction() != null) {
            if (dailyWorkOrderResult.getGetInAction().equals("ONE_BY_ONE") || dailyWorkOrderResult.getGetInAction().equals("MULTIPLE")) {
                if (stopStatusesReference != null) {
                    stopStatusesReference.removeEventListener(stopStatusesListener);
                }
                // The node is dailyWorkOrderResults/<result id>/stopStatuses, keyed by the
                // result's own id, not by dailyWorkOrderId.
                stopStatusesReference = FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults")
                        .child(String.valueOf(dailyWorkOrderResult.getId())).child("stopStatuses");
                stopStatusesListener = stopStatusesReference.addChildEventListener(new ChildEventAdapter() {
                    @Override
                    public void onChildChanged(DataSnapshot snapshot, String previousChildKey) {
                        // A snapshot with no data is ignored.
                        if (!snapshot.exists())
                            return;
                        // Remote changes count only during the drive; in any other stage they are
                        // ignored.
                        if (dailyWorkOrderResult.getStatus() == ResultStatus.STARTED_WITH_MULTIPLE_GET_IN) {
                            ResultStopStatus resultStopStatus = snapshot.getValue(ResultStopStatus.class);
                            if (resultStopStatus != null) {
                                Log.e("XXX", resultStopStatus.toString());
                                // A stop reset remotely replaces the matching attended entry
                                if (resultStopStatus.getStopStatus() == StopStatus.NOT_CHECKED) {

                                    for (int i = 0; i < attended.size(); i++) {
                                        if (resultStopStatus.getPinLocation().getDescription()
                                                .equals(attended.get(i).getPinLocation().getDescription())) {
                                            Log.e("ResultAttended", attended.get(i).getStopStatus().toString());
                                            Log.e("ResultStopStotatus", attended.get(i).getStopStatus().toString());
                                            // Replaces the local attended entry and the result's
                                            // entry at the position remembered at swipe time, then
                                            // binds the list again so the reset stop can be swiped
                                            // again.
                                            attended.set(i, resultStopStatus);
                                            dailyWorkOrderResult.getStopStatuses()
                                                    .set(attended.get(i).getCurrentPosition(), resultStopStatus);
                                            rvRouteList.setAdapter(new GetInRecyclerViewAdapter(getBaseActivity(),
                                                    attended,
                                                    approacItemPosition,
                                                    SchoolServiceMultipleGetInFragment.this, false, null));
                                            rvRouteList.getAdapter().notifyItemChanged(i);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

    }

    /**
     * Sets one stop's status by its index in the full list and dispatches again. Ignored when no
     * result exists.
     */
    public void setChangeStatusItem(int position, StopStatus stopStatus) {
        if (dailyWorkOrderResult != null) {
            dailyWorkOrderResult.getStopStatuses().get(position).setStopStatus(stopStatus);
            doAction(dailyWorkOrders);
        }
    }

    /**
     * Marks an unchecked stop as NOT_OK with the current pickup time, redraws it and saves. If no
     * unchecked stop remains after that, the order moves to READY_FOR_STARTED_WITH_MULTIPLE. A
     * stop already recorded is left as it is.
     */
    @Override
    public void onServiceNoUseListener(int position, StopStatus stopStatus) {
        if (dailyWorkOrderResult != null) {
            if (dailyWorkOrderResult.getStopStatuses().get(position).getStopStatus() == StopStatus.NOT_CHECKED) {
                dailyWorkOrderResult.getStopStatuses().get(position).setStopStatus(StopStatus.NOT_OK);
                Date date = new Date();
                dailyWorkOrderResult.getStopStatuses().get(position).setPickupDate(date.getTime());
                rvRouteList.getAdapter().notifyItemChanged(position);
                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (checkAllStopStatusesOk(dailyWorkOrderResult.getStopStatuses())) {
                            dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_STARTED_WITH_MULTIPLE);
                            DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    // Drop-off swiping is cleared before the ready-to-start stage
                                    // runs.
                                    isSwipeSingleEnabled = false;
                                    doAction(dailyWorkOrder);
                                }
                            });

                        }
                    }
                });

            }
        }
    }
}
