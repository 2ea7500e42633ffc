/*
 * Drives one school-service work order through its one-by-one boarding lifecycle by advancing a
 * persisted ResultStatus one step at a time. doAction is the single entry point. For the current
 * status it updates the host's buttons through the listener fields and posts a snapshot of every
 * stop to the REST backend. When the reply arrives, or a timer, location check, swipe or button
 * press allows it, it stores the next status through the DailyWorkOrderResultDAO and calls
 * doAction again from the write's completion callback. Shared state lives in the inherited
 * dailyWorkOrderResult and the flag fields, which callbacks read and reset, so a status is always
 * written before doAction is re-entered.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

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
import com.valdaro.vitadrive.base.interfaces.ItemClickPutPosition;
import com.valdaro.vitadrive.base.interfaces.SendDailyWorkOrderResultListener;
import com.valdaro.vitadrive.base.interfaces.ServiceNoUseListener;
import com.valdaro.vitadrive.base.interfaces.StartServiceClickListener;
import com.valdaro.vitadrive.callback.ServiceRouteSwipeCallback;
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
 * Lives inside a ServiceActivity host. In onAttach it registers itself as that host's start-button
 * listener and no-use listener. It is also passed to each GetInRecyclerViewAdapter it builds.
 * Through these hooks, button presses, taps and no-use reports all end up in the status machine
 * below.
 */
public class SchoolServiceOneByOneGetInFragment extends ServiceFragment implements StartServiceClickListener, ItemClickPutPosition, ServiceNoUseListener {

    /**
     * Log tag, built from the fully qualified class name.
     */
    public static final String TAG = SchoolServiceOneByOneGetInFragment.class.getName();
    /**
     * Host callbacks that enable or disable the start and finish buttons. Each status branch in
     * doAction calls the pair it needs. Most branches skip those calls without notice while a
     * needed listener is null, so the setters must run before the first doAction if the buttons
     * are to follow the status.
     */
    OneByOneStartServiceButtonEnabledListener oneByOneStartServiceButtonEnabledListener;
    OneByOneStartServiceButtonDisableListener oneByOnestartServiceButtonDisableListener;
    OneByOneFinishServiceButtonDisableListener oneByOnefinishServiceButtonDisableListener;
    OneByOneFinishServiceButtonEnabledListener oneByOnefinishServiceButtonEnabledListener;
    /**
     * Receives the whole DailyWorkOrderResult whenever a status branch runs and after each
     * persisted swipe, so the host can mirror progress.
     */
    SendDailyWorkOrderResultListener sendDailyWorkOrderResultListener;
    /**
     * Key for every DAO write made here. doAction and onStartServiceClickListener overwrite it
     * with the order they are given.
     */
    long dailyWorkOrderId;
    /**
     * Last order handed to doAction or onStartServiceClickListener. Dialog buttons and activity
     * results run outside any doAction call, so they re-enter doAction with this cached order.
     */
    DailyWorkOrder dailyWorkOrders;
    /**
     * Polls the device position while the status is WAITING_FOR_START_LOCATION_VALIDATION. A
     * cancelled java.util.Timer cannot schedule again, so the branch replaces it with a new
     * instance. onStop cancels whichever instance is current.
     */
    private Timer timerForStartLocationValidation = new Timer();
    private final Timer timerForFinishLocationValidation = new Timer();
    /**
     * Delays for the start-time and finish-time checks. Each one is cancelled before it is
     * replaced, so re-entering the same status never leaves two countdowns that would both store
     * the next status.
     */
    private CountDownTimer countDownTimerForStartTimeValidation;
    private CountDownTimer countDownTimerForFinishTimeValidation;
    /**
     * Set only by onStartServiceClickListener, in the three states where the button acts. The
     * READY and finish branches read it inside their REST callbacks to tell a button press from an
     * automatic re-entry. They then clear it, so a single press takes effect at most once.
     */
    boolean isStartServiceClick = false;
    /**
     * True while the finish confirmation dialog is open, so another press in
     * READY_FOR_ONE_BY_ONE_GET_OFF_FINISH does not stack a second dialog. Both dialog buttons and
     * onActivityResult clear it.
     */
    private boolean mFinishedDialogClick = false;
    /**
     * Stops the stop menu from opening twice. It is set when the menu opens. It is cleared by
     * Close and by the call, message and in-app navigation actions.
     */
    public boolean navigationDialogShown = false;
    /**
     * Intent extra keys the stop menu uses when it starts SendMessageActivity. One carries the
     * phone number, the other says whether the WhatsApp option was chosen.
     */
    static public String IS_WHATSAPP = "is_whatsapp";
    static public String SMS_NUMBER = "sms_number";
    /**
     * Most recently created undo entry. The list below holds every pending one.
     */
    TimersModel timersModel;
    /**
     * Pending six-second undo timers, oldest first, one per swiped unchecked stop. doAction
     * creates a new list on each call. An entry leaves the list when its timer finishes (the head
     * is removed) or when the driver taps that stop to undo.
     */
    List<TimersModel> timersModelList;
    /**
     * Position of the stop being decided. onSwiped sets it to the swiped row, and the undo timer's
     * onFinish resets it to the position stored in the head entry.
     */
    int timerPosition = 0;
    /**
     * Passed unchanged to every stop-list adapter built in this class.
     */
    int approacItemPosition;
    /**
     * Returned by the swipe callback's isItemViewSwipeEnabled. It drops to false while the
     * two-second lock after a swipe ticks, so rows can be swiped at most about once every two
     * seconds.
     */
    boolean isSwipeEnable = true;
    /**
     * Holds the QR dialog only while it is being shown. The reference is cleared right after show,
     * and isFinishedQrDialog records that it is open.
     */
    FinishedQrCodeFragment finishedQrCodeFragment;
    /**
     * Current swipe helper. It is detached from the list before each rebuild in
     * STARTED_WITH_ONE_BY_ONE_GET_IN, so only one helper reacts to swipes.
     */
    ItemTouchHelper itemTouchHelper;
    /**
     * Realtime Database node holding this result's stopStatuses, plus the child listener attached
     * to it. sendNotificationFirebase replaces both, and onStop removes the listener.
     */
    DatabaseReference stopStatusesReference;
    ChildEventListener stopStatusesListener;
    /**
     * True once the QR dialog has been shown for the current finish attempt, so repeated presses
     * do not reopen it. onActivityResult codes 1 and 0 and the confirmation dialog's close button
     * reset it.
     */
    boolean isFinishedQrDialog = false;
    /**
     * Becomes true only when the QR dialog returns result code 1. The FINISHED branch copies it
     * into both the request and the stored result.
     */
    boolean isFinishedQr = false;
    boolean isPermissionActivated = false;

    /**
     * Builds the fragment and stores the order id under the inherited EXTRA_ORDER_ID argument key.
     * No other state passes through this factory.
     */
    public static SchoolServiceOneByOneGetInFragment newInstance(long dailyWorkOrderId) {
        Log.e(TAG, "SchoolServiceOneByOneGetInFragment");
        Bundle args = new Bundle();
        args.putLong(EXTRA_ORDER_ID, dailyWorkOrderId);
        SchoolServiceOneByOneGetInFragment fragment = new SchoolServiceOneByOneGetInFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs one step of the status machine for the stored dailyWorkOrderResult. Each branch reports
     * to the host, posts a snapshot, and on reply stores the next status and calls doAction again
     * from the DAO completion callback, so one call can walk through several statuses. Example: an
     * order with no start time and no start areas goes INITIAL, WAITING_FOR_START_TIME_VALIDATION,
     * WAITING_FOR_START_LOCATION_VALIDATION, READY_FOR_STARTED_WITH_ONE_BY_ONE after three REST
     * round trips, then waits for the start button.
     */
    @Override
    public void doAction(DailyWorkOrder dailyWorkOrder) {
        // Cached so that dialogs, timers and activity results that run outside this call can
        // re-enter doAction with the same order.
        this.dailyWorkOrders = dailyWorkOrder;
        dailyWorkOrderId = dailyWorkOrder.getId();
        // Each step starts with an empty list of pending undo timers.
        timersModelList = new ArrayList<>();
        // Refreshes the inherited header only when both the order and its result are present.
        if (dailyWorkOrder != null && dailyWorkOrderResult != null) {
            updateHeader(dailyWorkOrderResult, dailyWorkOrder);
        }
        // Re-attaches the stopStatuses child listener on every step and replaces the previous one,
        // so one listener follows the current result id.
        sendNotificationFirebase();
        // Dispatches on the stored status. Each case reports, posts and then decides when and how
        // the next status is stored.
        switch (dailyWorkOrderResult.getStatus()) {
            case INITIAL:
                // The start button stays disabled until READY_FOR_STARTED_WITH_ONE_BY_ONE. Both
                // listeners must be set, otherwise neither call happens.
                if (sendDailyWorkOrderResultListener != null && oneByOnestartServiceButtonDisableListener != null) {
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    oneByOnestartServiceButtonDisableListener.onOneByOneStartServiceButtonDisableListener();
                }
                // Builds the snapshot that each status branch posts: order id, work item id,
                // shift, the status being reported, and one entry per stop with pin title,
                // description, coordinates and stop status name.
                if (dailyWorkOrders != null && dailyWorkOrderResult != null) {
                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                    List<StopStatusesRequestModel> stopStatusesList = new ArrayList<>();
                    // dailyWorkOrders was set to the parameter at the top of this call, so the id,
                    // work item and shift all come from the same order.
                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
                    dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrders.getWorkItemId());
                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.INITIAL);
                    dailyWorkOrderResultRequestModel.setShift(dailyWorkOrder.getShift());
                    // One request entry per stored stop status, in list order, so the backend
                    // receives the stops in the same order as the local list.
                    for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {
                        PinLocationRequestModel pinLocationModel = new PinLocationRequestModel();
                        ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                        StopStatusesRequestModel stopStatusesModel = new StopStatusesRequestModel();

                        // If the pin has no location, the chained getters throw. The entry is then
                        // sent with latitude and longitude 0 instead of the whole snapshot being
                        // dropped. The float cast narrows the stored coordinates.
                        try {
                            serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                            serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                        } catch (Exception ex) {
                            serviceLocationRequestModel.setLatitude(0);
                            serviceLocationRequestModel.setLongitude(0);
                            ex.printStackTrace();
                        }
                        pinLocationModel.setLocation(serviceLocationRequestModel);
                        pinLocationModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                        pinLocationModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                        stopStatusesModel.setPinLocation(pinLocationModel);
                        // The StopStatus enum's string form, for example NOT_CHECKED, is what the
                        // request carries.
                        stopStatusesModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                        stopStatusesList.add(stopStatusesModel);
                    }
                    dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesList);

                    // The spinner covers the round trip and is hidden in both callbacks.
                    progressBar.setVisibility(View.VISIBLE);
                    // The status advances only in onResponse, and any reply advances it because
                    // the body is not inspected. A network failure leaves the stored status at
                    // INITIAL and shows a toast; nothing retries until doAction runs again.
                    VitaREST.getInstance().setDailyWorkOrderResult(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            progressBar.setVisibility(View.GONE);
                            // Before boarding, the route is shown with
                            // DefaultStopListRecyclerViewAdapter built from the order's stops, not
                            // from the result's stop statuses.
                            rvRouteList.setAdapter(new DefaultStopListRecyclerViewAdapter(getBaseActivity(), dailyWorkOrder.getStops(),
                                    approacItemPosition));
                            // Moves to the start-time check. doAction runs again only after the
                            // DAO write completes, so the next branch reads the stored status.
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
                            // Failure path: logs, hides the spinner and shows a toast. The stored
                            // status is unchanged.
                            Log.e("ErrorDaily", t.getMessage());
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "Bir hata oluştu", Toast.LENGTH_SHORT).show();

                        }
                    });
                }
                break;
            // Same reporting and snapshot as INITIAL. Here the reply decides between moving on at
            // once and waiting for the start-time window.
            case WAITING_FOR_START_TIME_VALIDATION:
                if (sendDailyWorkOrderResultListener != null && oneByOnestartServiceButtonDisableListener != null && dailyWorkOrderResult != null) {
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    oneByOnestartServiceButtonDisableListener.onOneByOneStartServiceButtonDisableListener();
                }
                // The listener block above additionally requires a loaded result. This block needs
                // both the cached order and the result.
                if (dailyWorkOrders != null && dailyWorkOrderResult != null) {
                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                    List<StopStatusesRequestModel> stopStatusesList = new ArrayList<>();
                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
                    dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrders.getWorkItemId());
                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.WAITING_FOR_START_TIME_VALIDATION);
                    dailyWorkOrderResultRequestModel.setShift(dailyWorkOrder.getShift());
                    for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {
                        PinLocationRequestModel pinLocationModel = new PinLocationRequestModel();
                        ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                        StopStatusesRequestModel stopStatusesModel = new StopStatusesRequestModel();

                        try {
                            serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                            serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                        } catch (Exception ex) {
                            serviceLocationRequestModel.setLatitude(0);
                            serviceLocationRequestModel.setLongitude(0);
                            ex.printStackTrace();
                        }
                        pinLocationModel.setLocation(serviceLocationRequestModel);
                        pinLocationModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                        pinLocationModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                        stopStatusesModel.setPinLocation(pinLocationModel);
                        stopStatusesModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                        stopStatusesList.add(stopStatusesModel);
                    }
                    dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesList);

                    // Logs the id being posted under the WORKORDERRESULT tag.
                    Log.e("WORKORDERRESULT", "" + dailyWorkOrderResultRequestModel.id);
                    progressBar.setVisibility(View.VISIBLE);
                    VitaREST.getInstance().setDailyWorkOrderResult(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            // Spinner hidden and raw response logged before the route list is
                            // rebuilt.
                            progressBar.setVisibility(View.GONE);
                            Log.e("WORKORDERResponse", response.toString());
                            rvRouteList.setAdapter(new DefaultStopListRecyclerViewAdapter(getBaseActivity(), dailyWorkOrder.getStops(),
                                    approacItemPosition));
                            // An order without a start time has nothing to wait for and goes
                            // straight to the start-location check.
                            if (dailyWorkOrder.getStartTime() == null) {
                                dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_START_LOCATION_VALIDATION);
                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        doAction(dailyWorkOrder);
                                    }
                                });
                            } else {
                                // wait until the start time minus its tolerance has passed
                                if (countDownTimerForStartTimeValidation != null)
                                    countDownTimerForStartTimeValidation.cancel();
                                // The delay is start time minus tolerance minus now. Example:
                                // start 08:00, tolerance 15 minutes, now 07:30 gives 15 minutes,
                                // so the next status is stored at 07:45. A fractional tolerance
                                // such as 0.5 becomes 30000 ms through the long cast. If the
                                // moment has already passed, the delay is zero or negative and
                                // CountDownTimer's final start() calls onFinish at once.
                                countDownTimerForStartTimeValidation = new CountDownTimerAdapter((dailyWorkOrder.getStartTime() - ((long) (dailyWorkOrder.getStartTimeToleranceInMinute() * 60 * 1000))) - System.currentTimeMillis(), 1000) {
                                    @Override
                                    public void onFinish() {
                                        // Only onFinish is overridden here. When it fires, the
                                        // start-location check becomes the stored status and
                                        // doAction runs from the write's callback.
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
                            // Failure leaves the order waiting in this status without a countdown.
                            Log.e("ErrorDaily", t.getMessage());
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();

                        }
                    });
                }
                break;
            // Reports and posts like the earlier states. It then either skips the location rule or
            // starts polling the device position against the order's start areas.
            case WAITING_FOR_START_LOCATION_VALIDATION:
                if (sendDailyWorkOrderResultListener != null && oneByOnestartServiceButtonDisableListener != null && dailyWorkOrderResult != null) {
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    oneByOnestartServiceButtonDisableListener.onOneByOneStartServiceButtonDisableListener();
                }
                if (dailyWorkOrders != null && dailyWorkOrderResult != null) {
                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                    List<StopStatusesRequestModel> stopStatusesList = new ArrayList<>();
                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
                    dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrders.getWorkItemId());
                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.WAITING_FOR_START_LOCATION_VALIDATION);
                    dailyWorkOrderResultRequestModel.setShift(dailyWorkOrder.getShift());
                    for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {
                        PinLocationRequestModel pinLocationModel = new PinLocationRequestModel();
                        ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                        StopStatusesRequestModel stopStatusesModel = new StopStatusesRequestModel();

                        try {
                            serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                            serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                        } catch (Exception ex) {
                            serviceLocationRequestModel.setLatitude(0);
                            serviceLocationRequestModel.setLongitude(0);
                            ex.printStackTrace();
                        }
                        pinLocationModel.setLocation(serviceLocationRequestModel);
                        pinLocationModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                        pinLocationModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                        stopStatusesModel.setPinLocation(pinLocationModel);
                        stopStatusesModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                        stopStatusesList.add(stopStatusesModel);
                    }
                    dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesList);

                    progressBar.setVisibility(View.VISIBLE);
                    Log.e("WORKORDERRESULT", "" + dailyWorkOrderResultRequestModel.id);
                    VitaREST.getInstance().setDailyWorkOrderResult(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            progressBar.setVisibility(View.GONE);
                            rvRouteList.setAdapter(new DefaultStopListRecyclerViewAdapter(getBaseActivity(), dailyWorkOrder.getStops(),
                                    approacItemPosition));
                            // Null or empty start areas mean there is no location rule, so the
                            // order is ready at once. && binds tighter than ||, so the test reads
                            // null OR (non-null AND empty).
                            if (dailyWorkOrder.getStartAreas() == null || dailyWorkOrder.getStartAreas() != null && dailyWorkOrder.getStartAreas().size() == 0) {
                                dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_STARTED_WITH_ONE_BY_ONE);
                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        doAction(dailyWorkOrder);
                                    }
                                });
                            } else {
                                // Scheduling errors are caught and printed, which leaves the order
                                // waiting in this status.
                                try {
                                    // poll the last location until it is inside one of the start areas, on a new timer (onStop cancels the last)
                                    timerForStartLocationValidation.cancel();
                                    timerForStartLocationValidation = new Timer();
                                    // First check after 1 s, then every 3 s, on the Timer's own
                                    // background thread. Nothing is written until a fix falls
                                    // inside an area.
                                    timerForStartLocationValidation.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            // The last location comes from the ServiceActivity
                                            // host. With no fix yet, the tick is skipped and
                                            // polling continues.
                                            if (((ServiceActivity) getBaseActivity()).getLastLocation() != null) {
                                                boolean insideStartArea = false;
                                                for (Location location : dailyWorkOrder.getStartAreas()) {
                                                    float[] results = new float[2];
                                                    // distanceBetween writes the straight-line distance
                                                    // in metres into results[0]. The loop stops at the
                                                    // first area within tolerance. Example: tolerance
                                                    // 100 m with areas at 250 m and 80 m: the first
                                                    // fails, the second sets insideStartArea.
                                                    android.location.Location.distanceBetween(((ServiceActivity) getBaseActivity()).getLastLocation().getLatitude(), ((ServiceActivity) getBaseActivity()).getLastLocation().getLongitude(),
                                                            location.getLatitude(), location.getLongitude(), results);
                                                    if (results[0] <= dailyWorkOrder.getStartAreaToleranceInMeter()) {
                                                        insideStartArea = true;
                                                        break;
                                                    }
                                                }
                                                if (insideStartArea) {
                                                    dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_STARTED_WITH_ONE_BY_ONE);
                                                    // Cancelling the TimerTask stops later ticks before
                                                    // the asynchronous write starts, so the ready status
                                                    // is stored only once.
                                                    cancel();
                                                    DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                        @Override
                                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                            doAction(dailyWorkOrder);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }, 1000, 3000);
                                } catch (Exception e) {
                                    e.printStackTrace();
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
            // The only state that enables the start button. Without a press, this branch just
            // posts the snapshot. With isStartServiceClick set by onStartServiceClickListener, the
            // reply starts boarding.
            case READY_FOR_STARTED_WITH_ONE_BY_ONE:
                if (sendDailyWorkOrderResultListener != null && oneByOneStartServiceButtonEnabledListener != null && dailyWorkOrderResult != null) {
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    oneByOneStartServiceButtonEnabledListener.onOneByOneStartServiceButtonEnableListener();
                }
                if (dailyWorkOrders != null && dailyWorkOrderResult != null) {
                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                    List<StopStatusesRequestModel> stopStatusesList = new ArrayList<>();
                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
                    dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrders.getWorkItemId());
                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.READY_FOR_STARTED_WITH_ONE_BY_ONE);
                    dailyWorkOrderResultRequestModel.setShift(dailyWorkOrder.getShift());
                    // Unlike the other branches, a null or empty stop list is accepted here. The
                    // request then goes out without setting a stop status list.
                    if (dailyWorkOrderResult.getStopStatuses() != null && dailyWorkOrderResult.getStopStatuses().size() > 0) {
                        for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {
                            PinLocationRequestModel pinLocationModel = new PinLocationRequestModel();
                            ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                            StopStatusesRequestModel stopStatusesModel = new StopStatusesRequestModel();

                            try {
                                serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                                serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                            } catch (Exception ex) {
                                serviceLocationRequestModel.setLatitude(0);
                                serviceLocationRequestModel.setLongitude(0);
                                ex.printStackTrace();
                            }
                            pinLocationModel.setLocation(serviceLocationRequestModel);
                            pinLocationModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                            pinLocationModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                            stopStatusesModel.setPinLocation(pinLocationModel);
                            stopStatusesModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                            stopStatusesList.add(stopStatusesModel);
                        }
                        dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesList);
                    }
                    Log.e("WORKORDERRESULT", "" + dailyWorkOrderResultRequestModel.id);
                    progressBar.setVisibility(View.VISIBLE);
                    VitaREST.getInstance().setDailyWorkOrderResult(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            progressBar.setVisibility(View.GONE);
                            // The list is rebuilt only when the order has at least one stop.
                            if (dailyWorkOrder != null) {
                                if (dailyWorkOrder.getStops() != null && dailyWorkOrder.getStops().size() != 0) {
                                    rvRouteList.setAdapter(new DefaultStopListRecyclerViewAdapter(getBaseActivity(), dailyWorkOrder.getStops(),
                                            approacItemPosition));
                                }
                            }
                            // isStartServiceClick was set before this doAction call. It is cleared
                            // right after this block whatever the outcome, so one press starts the
                            // service at most once.
                            if (isStartServiceClick) {
                                if (dailyWorkOrder != null) {
                                    // Reads the stored result again before changing it, so the
                                    // start is based on the database copy rather than the
                                    // in-memory one. It then stamps the start time and moves to
                                    // STARTED_WITH_ONE_BY_ONE_GET_IN.
                                    DBContext.getInstance().getDailyWorkOrderResultDAO().addListenerForSingleValueEvent(dailyWorkOrder.getId(), new ValueEventAdapter() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            // The field now points to the freshly read object, and
                                            // every later callback works on this copy.
                                            dailyWorkOrderResult = dataSnapshot.getValue(DailyWorkOrderResult.class);
                                            Date currentDate = new Date();
                                            // Start-of-service time in epoch milliseconds.
                                            dailyWorkOrderResult.setStartedServiceDate(currentDate.getTime());
                                            dailyWorkOrderResult.setStatus(ResultStatus.STARTED_WITH_ONE_BY_ONE_GET_IN);
                                            DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                    try {
                                                        // Plays the is_bitimi sound. A player returned by
                                                        // create is prepared but not playing, so start() is
                                                        // the branch taken. Any failure, including a null
                                                        // player, is caught and printed.
                                                        MediaPlayer mediaPlayer = MediaPlayer.create(getBaseActivity(), R.raw.is_bitimi);

                                                        if (mediaPlayer.isPlaying()) {
                                                            mediaPlayer.stop();
                                                        } else {
                                                            mediaPlayer.start();
                                                        }
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                    // This start report also carries each pin's owner
                                                    // id, which the other snapshots leave out, and it
                                                    // reads the coordinates without the zero fallback.
                                                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                                                    List<StopStatusesRequestModel> stopStatusesList = new ArrayList<>();
                                                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrder.getId());
                                                    dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrder.getWorkItemId());
                                                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.STARTED_WITH_ONE_BY_ONE_GET_IN);
                                                    dailyWorkOrderResultRequestModel.setShift(dailyWorkOrder.getShift());
                                                    for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {
                                                        PinLocationRequestModel pinLocationModel = new PinLocationRequestModel();
                                                        ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                                                        StopStatusesRequestModel stopStatusesModel = new StopStatusesRequestModel();
                                                        serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                                                        serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                                                        pinLocationModel.setLocation(serviceLocationRequestModel);
                                                        pinLocationModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                                                        pinLocationModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                                                        pinLocationModel.setOwnerId(resultStopStatus.getPinLocation().getOwnerId());
                                                        stopStatusesModel.setPinLocation(pinLocationModel);
                                                        stopStatusesModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                                                        stopStatusesList.add(stopStatusesModel);
                                                    }
                                                    dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesList);
                                                    // Sent through the separate start endpoint without
                                                    // waiting for the reply. doAction then runs the
                                                    // STARTED branch right away.
                                                    pushStartService(dailyWorkOrderResultRequestModel);
                                                    doAction(dailyWorkOrder);
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                            isStartServiceClick = false;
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
            // Boarding state. The list shows stop statuses with swipe support. An order without
            // stops moves straight on to the finish checks.
            case STARTED_WITH_ONE_BY_ONE_GET_IN:
                ((ServiceActivity) getBaseActivity()).serviceStarted();
                // The finish button stays disabled during boarding. The host's serviceStarted call
                // just above runs on every pass through this branch.
                if (oneByOnefinishServiceButtonDisableListener != null && sendDailyWorkOrderResultListener != null) {
                    oneByOnefinishServiceButtonDisableListener.onOneByOneFinishServiceButtonDisableListener();
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                }
                // With stops, the list is built from the result's stop statuses, so swipes change
                // those same objects.
                if (dailyWorkOrder.getStops() != null && dailyWorkOrder.getStops().size() != 0) {
                    rvRouteList.setAdapter(new GetInRecyclerViewAdapter(getBaseActivity(), dailyWorkOrderResult.getStopStatuses(), approacItemPosition, this, false, null));
                    // attachToRecyclerView(null) detaches the previous helper, so each rebuild
                    // leaves exactly one helper on the list.
                    if (itemTouchHelper != null)
                        itemTouchHelper.attachToRecyclerView(null);
                    // Both directions can be swiped. RIGHT later marks the passenger present (OK),
                    // LEFT marks them absent (NOT_OK), once the undo window has passed.
                    itemTouchHelper = new ItemTouchHelper(new ServiceRouteSwipeCallback(getBaseActivity(), ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                        @Override
                        public boolean isItemViewSwipeEnabled() {
                            return isSwipeEnable;
                        }


                        @Override
                        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                            // Re-enables swiping at once. The lock below disables it again on its
                            // first tick.
                            isSwipeEnable = true;
                            // currentPosition is the index the remote child listener uses to put a
                            // changed stop back into the list.
                            dailyWorkOrderResult.getStopStatuses().get(viewHolder.getLayoutPosition()).setSwipe(true);
                            dailyWorkOrderResult.getStopStatuses().get(viewHolder.getLayoutPosition()).setCurrentPosition(viewHolder.getLayoutPosition());
                            int itemPosition = viewHolder.getLayoutPosition();
                            timerPosition = viewHolder.getLayoutPosition();
                            // swipeLeft stores the direction: RIGHT gives false, LEFT gives true.
                            if (direction == ItemTouchHelper.RIGHT) {
                                dailyWorkOrderResult.getStopStatuses().get(viewHolder.getLayoutPosition()).setSwipeLeft(false);
                            } else
                                dailyWorkOrderResult.getStopStatuses().get(viewHolder.getLayoutPosition()).setSwipeLeft(true);


                            // setSwipeValue gets no completion callback, so the swipe flags are
                            // saved without waiting.
                            DBContext.getInstance().getDailyWorkOrderResultDAO().setSwipeValue(dailyWorkOrderId, dailyWorkOrderResult);

                            // Only unchecked stops enter the undo flow. A swipe on a stop that
                            // already has OK or NOT_OK is rejected in the else branch.
                            if (dailyWorkOrderResult.getStopStatuses().get(itemPosition).getStopStatus() == StopStatus.NOT_CHECKED) {

                                // block further swipes for 2 seconds, then give the driver 6 seconds to undo
                                new CountDownTimer(2000, 1000) {

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // Each tick of the two-second lock keeps swiping disabled.
                                        isSwipeEnable = false;
                                    }

                                    @Override
                                    public void onFinish() {
                                        // Swiping is allowed again and the six-second undo window
                                        // opens.
                                        isSwipeEnable = true;


                                        // During the undo window, each tick stores the remaining
                                        // milliseconds in timerCount and redraws the row so the
                                        // adapter can show the countdown. Ticks arrive at roughly
                                        // 6000, 5000 and so on down to about 1000 ms left, then
                                        // onFinish decides the stop.
                                        CountDownTimer countDownTimer = new CountDownTimer(6000, 1000) {

                                            @Override
                                            public void onTick(long l) {
                                                dailyWorkOrderResult.getStopStatuses().get(itemPosition).setTimerCount((int) l);
                                                rvRouteList.getAdapter().notifyItemChanged(itemPosition);
                                            }

                                            @Override
                                            public void onFinish() {
                                                Log.e("OnSwipeFinished", "OnSwipeFinished");
                                                // Decides the oldest pending entry. Every undo timer
                                                // lasts 6 s and they start in swipe order, so the
                                                // head is normally the timer now finishing. Entries
                                                // removed by an undo tap never reach this point.
                                                if (timersModelList.size() != 0) {
                                                    timerPosition = timersModelList.get(0).getTimerPosition();
                                                    // this stop's position for the callbacks below: the field moves on with the next swipe
                                                    final int timerPosition = SchoolServiceOneByOneGetInFragment.this.timerPosition;
                                                    // The status comes from this swipe's direction:
                                                    // RIGHT gives OK, LEFT gives NOT_OK.
                                                    ResultStopStatus resultStopStatus = dailyWorkOrderResult.getStopStatuses().get(timerPosition);
                                                    if (direction == ItemTouchHelper.RIGHT) {
                                                        resultStopStatus.setStopStatus(StopStatus.OK);
                                                    } else
                                                        resultStopStatus.setStopStatus(StopStatus.NOT_OK);

                                                    // Clears the swiped flag so the row is drawn as a
                                                    // decided stop again.
                                                    dailyWorkOrderResult.getStopStatuses().get(timerPosition).setSwipe(false);

                                                    //yolcu geldi
                                                    if (resultStopStatus.getStopStatus() == StopStatus.OK) {
                                                        // For OK, the pickup coordinates are the driver's
                                                        // last known position. Without a fix, the exception
                                                        // is printed and the pickup coordinates stay as they
                                                        // were.
                                                        dailyWorkOrderResult.getStopStatuses().get(timerPosition).setStopStatus(StopStatus.OK);

                                                        try {
                                                            dailyWorkOrderResult.getStopStatuses().get(timerPosition).setPickupAddressLatitude(((ServiceActivity) getBaseActivity()).getLastLocation().getLatitude());
                                                            dailyWorkOrderResult.getStopStatuses().get(timerPosition).setPickupAddressLongitude(((ServiceActivity) getBaseActivity()).getLastLocation().getLongitude());
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else if (resultStopStatus.getStopStatus() == StopStatus.NOT_OK) {
                                                        dailyWorkOrderResult.getStopStatuses().get(timerPosition).setStopStatus(StopStatus.NOT_OK);
                                                    } else
                                                        dailyWorkOrderResult.getStopStatuses().get(timerPosition).setStopStatus(StopStatus.NOT_CHECKED);

                                                    // The pickup time is stamped for both OK and NOT_OK.
                                                    Date currentDate = new Date();
                                                    dailyWorkOrderResult.getStopStatuses().get(timerPosition).setPickupDate(currentDate.getTime());
                                                    try {
                                                        MediaPlayer mediaPlayer;
                                                        // The sound follows the direction: yoklama_yolcu_var
                                                        // for RIGHT, yoklama_yolcu_yok for LEFT.
                                                        if (direction == ItemTouchHelper.RIGHT) {
                                                            mediaPlayer = MediaPlayer.create(getBaseActivity(), R.raw.yoklama_yolcu_var);
                                                        } else
                                                            mediaPlayer = MediaPlayer.create(getBaseActivity(), R.raw.yoklama_yolcu_yok);
                                                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                            @Override
                                                            public void onCompletion(MediaPlayer mediaPlayer) {

                                                                if (mediaPlayer.isPlaying()) {
                                                                    mediaPlayer.stop();
                                                                }

                                                            }
                                                        });
                                                        mediaPlayer.start();
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                    // Redraws the row with the decided status before the
                                                    // write, so the driver sees the choice while the
                                                    // write is pending.
                                                    rvRouteList.getAdapter().notifyItemChanged(timerPosition);
                                                    // .info/connected is the Realtime Database's own
                                                    // connection flag, and it is read once here. When
                                                    // offline, the choice is rolled back to NOT_CHECKED
                                                    // with a snackbar instead of being queued.
                                                    FirebaseDatabase.getInstance().getReference(".info/connected").addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                            if (dataSnapshot.getValue(Boolean.class)) {
                                                                // Connected: the whole result, including this stop's
                                                                // new status and pickup data, is written. The
                                                                // completion callback then decides what follows.
                                                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                                    @Override
                                                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                                        // Only a successful write sends the single-stop
                                                                        // report and may advance the status. A failed write
                                                                        // puts this stop back to NOT_CHECKED.
                                                                        if (databaseError == null) {
                                                                            // This v2 report carries only the one decided stop.
                                                                            // Its location is the driver's current position, not
                                                                            // the stop's pin, with 0,0 when there is no fix.
                                                                            DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                                                                            List<StopStatusesRequestModel> stopStatusesList = new ArrayList<>();
                                                                            dailyWorkOrderResultRequestModel.setId(dailyWorkOrder.getId());
                                                                            dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrder.getWorkItemId());
                                                                            dailyWorkOrderResultRequestModel.setShift(dailyWorkOrder.getShift());
                                                                            PinLocationRequestModel pinLocationModel = new PinLocationRequestModel();
                                                                            ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                                                                            StopStatusesRequestModel stopStatusesModel = new StopStatusesRequestModel();

                                                                            try {
                                                                                serviceLocationRequestModel.setLatitude((float) ((ServiceActivity) getBaseActivity()).getLastLocation().getLatitude());
                                                                                serviceLocationRequestModel.setLongitude((float) ((ServiceActivity) getBaseActivity()).getLastLocation().getLongitude());
                                                                            } catch (Exception ex) {
                                                                                serviceLocationRequestModel.setLatitude(0);
                                                                                serviceLocationRequestModel.setLongitude(0);
                                                                                ex.printStackTrace();
                                                                            }

                                                                            pinLocationModel.setLocation(serviceLocationRequestModel);
                                                                            pinLocationModel.setDescription(dailyWorkOrderResult.getStopStatuses().get(timerPosition).getPinLocation().getDescription());
                                                                            pinLocationModel.setTitle(dailyWorkOrderResult.getStopStatuses().get(timerPosition).getPinLocation().getTitle());
                                                                            stopStatusesModel.setPinLocation(pinLocationModel);
                                                                            // The request keeps reporting the boarding status
                                                                            // while individual stops are decided.
                                                                            dailyWorkOrderResultRequestModel.setStatus(ResultStatus.STARTED_WITH_ONE_BY_ONE_GET_IN);
                                                                            // Only OK or NOT_OK is written into the request. Any
                                                                            // other status leaves the field unset.
                                                                            if (resultStopStatus.getStopStatus() == StopStatus.OK) {
                                                                                stopStatusesModel.setStopStatus("OK");
                                                                            } else if (resultStopStatus.getStopStatus() == StopStatus.NOT_OK)
                                                                                stopStatusesModel.setStopStatus("NOT_OK");
                                                                            stopStatusesList.add(stopStatusesModel);
                                                                            dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesList);
                                                                            // The v2 reply is only logged, so the local status
                                                                            // never depends on it.
                                                                            sendWorkOrderResultv2(dailyWorkOrderResultRequestModel);
                                                                            try {
                                                                                // The host receives the updated result. A listener
                                                                                // failure is caught so it cannot stop the finish
                                                                                // checks below.
                                                                                if (sendDailyWorkOrderResultListener != null)
                                                                                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                                                                            } catch (Exception ex) {
                                                                                ex.printStackTrace();
                                                                            }
                                                                            // When no stop is NOT_CHECKED, boarding is over.
                                                                            // Finish areas lead to
                                                                            // WAITING_FOR_FINISH_LOCATION_VALIDATION. Without
                                                                            // areas, a finish time leads to
                                                                            // WAITING_FOR_FINISH_TIME_VALIDATION, and no finish
                                                                            // time leads to READY_FOR_ONE_BY_ONE_GET_OFF_FINISH.
                                                                            // Example: three stops marked OK, NOT_OK, OK on an
                                                                            // order with one finish area go to the location
                                                                            // check.
                                                                            if (checkAllStopStatusesOk(dailyWorkOrderResult.getStopStatuses())) {
                                                                                if (dailyWorkOrder.getFinishAreas() == null || dailyWorkOrder.getFinishAreas() != null && dailyWorkOrder.getFinishAreas().size() <= 0) {
                                                                                    if (dailyWorkOrder.getFinishTime() != null) {
                                                                                        dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_FINISH_TIME_VALIDATION);
                                                                                        DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                                                            @Override
                                                                                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                                                                doAction(dailyWorkOrder);
                                                                                            }
                                                                                        });
                                                                                    } else {
                                                                                        dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_ONE_BY_ONE_GET_OFF_FINISH);
                                                                                        DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                                                            @Override
                                                                                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                                                                doAction(dailyWorkOrder);
                                                                                            }
                                                                                        });
                                                                                    }
                                                                                } else {
                                                                                    dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_FINISH_LOCATION_VALIDATION);
                                                                                    DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                                                        @Override
                                                                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                                                            doAction(dailyWorkOrder);
                                                                                        }
                                                                                    });
                                                                                }
                                                                            }
                                                                        } else {
                                                                            // Failed write: the stop goes back to NOT_CHECKED
                                                                            // and is redrawn, so it can be swiped again.
                                                                            dailyWorkOrderResult.getStopStatuses().get(timerPosition).setStopStatus(StopStatus.NOT_CHECKED);
                                                                            rvRouteList.getAdapter().notifyItemChanged(timerPosition);
                                                                            MessageBox.SnackBar.showSnackbarStr(getBaseActivity(), "Bir hata oluştu tekrar dene!");
                                                                        }
                                                                    }
                                                                });
                                                            } else {
                                                                // Offline: the same rollback, with a snackbar about
                                                                // the connection problem.
                                                                dailyWorkOrderResult.getStopStatuses().get(timerPosition).setStopStatus(StopStatus.NOT_CHECKED);
                                                                rvRouteList.getAdapter().notifyItemChanged(timerPosition);
                                                                MessageBox.SnackBar.showSnackbarStr(getBaseActivity(), "Bağlantı problemi işlem yapılamadı!");
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                                            // Connection check cancelled: the same rollback,
                                                            // with a server error snackbar.
                                                            dailyWorkOrderResult.getStopStatuses().get(timerPosition).setStopStatus(StopStatus.NOT_CHECKED);
                                                            rvRouteList.getAdapter().notifyItemChanged(timerPosition);
                                                            MessageBox.SnackBar.showSnackbarStr(getBaseActivity(), "Sunucu bağlantı hatası!");
                                                        }
                                                    });
                                                }
                                                // Drops the head entry whether or not it was decided
                                                // above. Cancelling a timer that has already
                                                // finished has no further effect.
                                                if (timersModelList != null && timersModelList.size() > 0) {
                                                    timersModelList.get(0).getTimer().cancel();
                                                    timersModelList.remove(0);
                                                }
                                            }
                                        };
                                        // Registers this swipe's undo timer with its row position
                                        // and the stop's description. onItemClickPutPosition
                                        // matches that description when the driver taps the stop
                                        // to undo.
                                        timersModel = new TimersModel();
                                        timersModel.setTimer(countDownTimer);
                                        timersModel.setTimerPosition(itemPosition);
                                        timersModel.setDescription(dailyWorkOrder.getStops().get(itemPosition).getDescription());
                                        timersModelList.add(timersModel);
                                        // The undo countdown starts only after it has been added
                                        // to the list, so a tap during the window can find it.
                                        countDownTimer.start();
                                    }
                                }.start();
                            } else {
                                // Already decided stop: the swipe is undone on screen by clearing
                                // the flag and redrawing the row.
                                dailyWorkOrderResult.getStopStatuses().get(viewHolder.getLayoutPosition()).setSwipe(false);
                                rvRouteList.getAdapter().notifyItemChanged(viewHolder.getLayoutPosition());
                                Toast.makeText(getBaseActivity(), "Bu öğrenci için daha önce yoklama aldınız.", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    // Attached after the new adapter is set, so swipes act on the rebuilt list.
                    itemTouchHelper.attachToRecyclerView(rvRouteList);
                } else {
                    // Order with no stops: boarding is skipped. The finish checks run in this
                    // order: areas first, then finish time, then ready.
                    if (dailyWorkOrder.getFinishAreas() != null && dailyWorkOrder.getFinishAreas().size() > 0) {
                        dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_FINISH_LOCATION_VALIDATION);
                        DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                doAction(dailyWorkOrder);
                            }
                        });
                    } else {
                        if (dailyWorkOrder.getFinishTime() != null) {
                            dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_FINISH_TIME_VALIDATION);
                            DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    doAction(dailyWorkOrder);
                                }
                            });
                        } else {
                            dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_ONE_BY_ONE_GET_OFF_FINISH);
                            DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    doAction(dailyWorkOrder);
                                }
                            });
                        }
                    }
                }
                break;
            // Enables the finish button. If either listener is missing, the activity is closed
            // instead, although the snapshot below is still posted.
            case WAITING_FOR_FINISH_LOCATION_VALIDATION:
                if (sendDailyWorkOrderResultListener != null && oneByOnefinishServiceButtonEnabledListener != null) {
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    oneByOnefinishServiceButtonEnabledListener.onOneByOneFinishServiceEnabledListener();
                } else {
                    getBaseActivity().finish();
                }
                if (dailyWorkOrders != null && dailyWorkOrderResult != null) {
                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                    List<StopStatusesRequestModel> stopStatusesList = new ArrayList<>();
                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
                    dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrders.getWorkItemId());
                    dailyWorkOrderResultRequestModel.setShift(dailyWorkOrder.getShift());
                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.WAITING_FOR_FINISH_LOCATION_VALIDATION);
                    for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {
                        PinLocationRequestModel pinLocationModel = new PinLocationRequestModel();
                        ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                        StopStatusesRequestModel stopStatusesModel = new StopStatusesRequestModel();

                        try {
                            serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                            serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                        } catch (Exception ex) {
                            serviceLocationRequestModel.setLatitude(0);
                            serviceLocationRequestModel.setLongitude(0);
                            ex.printStackTrace();
                        }
                        pinLocationModel.setLocation(serviceLocationRequestModel);
                        pinLocationModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                        pinLocationModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                        stopStatusesModel.setPinLocation(pinLocationModel);
                        stopStatusesModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                        stopStatusesList.add(stopStatusesModel);
                    }
                    dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesList);

                    Log.e("WORKORDERRESULT", "" + dailyWorkOrderResultRequestModel.id);
                    progressBar.setVisibility(View.VISIBLE);
                    VitaREST.getInstance().setDailyWorkOrderResult(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            progressBar.setVisibility(View.GONE);
                            // The boarding list is rebuilt without swipe handling, and stop taps
                            // still reach onItemClickPutPosition.
                            rvRouteList.setAdapter(new GetInRecyclerViewAdapter(getBaseActivity(), dailyWorkOrderResult.getStopStatuses(), approacItemPosition, SchoolServiceOneByOneGetInFragment.this, false, null));
                            // No finish areas means the location rule is met, and the order moves
                            // to the finish-time check.
                            if (dailyWorkOrder.getFinishAreas() == null || dailyWorkOrder.getFinishAreas() != null && dailyWorkOrder.getFinishAreas().size() == 0) {
                                dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_FINISH_TIME_VALIDATION);
                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        doAction(dailyWorkOrder);
                                    }
                                });
                            } else {
                                // With areas, the location is checked only after a finish-button
                                // press; this state does not poll. The loop visits every area and
                                // ORs the results. Example: tolerance 150 m with distances 400 m
                                // and 120 m gives false, then true, so the status advances.
                                if (isStartServiceClick) {
                                    if (((ServiceActivity) getBaseActivity()).getLastLocation() != null) {
                                        Log.e(TAG, "" + ((ServiceActivity) getBaseActivity()).getLastLocation());
                                        float[] results = new float[2];
                                        boolean insideFinishArea = false;
                                        for (Location location : dailyWorkOrder.getFinishAreas()) {
                                            android.location.Location.distanceBetween(((ServiceActivity) getBaseActivity()).getLastLocation().getLatitude(), ((ServiceActivity) getBaseActivity()).getLastLocation().getLongitude(),
                                                    location.getLatitude(), location.getLongitude(), results);
                                            insideFinishArea = insideFinishArea || results[0] <= dailyWorkOrder.getFinishAreaToleranceInMeter();
                                        }
                                        if (insideFinishArea) {
                                            dailyWorkOrderResult.setStatus(ResultStatus.WAITING_FOR_FINISH_TIME_VALIDATION);
                                            try {
                                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                    @Override
                                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                        doAction(dailyWorkOrder);
                                                    }
                                                });
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        } else {
                                            // Outside every area, a snackbar sends the driver to
                                            // the finish area. The status stays, and the check
                                            // waits for the next press.
                                            MessageBox.SnackBar.showStatusSnackbar(getBaseActivity(), R.drawable.nav_red_info, "Bitirme alanına gidin.", "Servisi bitirebilmek için bitirme alanında olmanız gerekir.");
                                        }
                                    } else {
                                        // No location fix: a toast, and the status stays
                                        // unchanged.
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
            // The finish button stays disabled until the finish-time window has opened.
            case WAITING_FOR_FINISH_TIME_VALIDATION:
                if (sendDailyWorkOrderResultListener != null && oneByOnefinishServiceButtonDisableListener != null) {
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    oneByOnefinishServiceButtonDisableListener.onOneByOneFinishServiceButtonDisableListener();
                }
                if (dailyWorkOrders != null && dailyWorkOrderResult != null) {
                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                    List<StopStatusesRequestModel> stopStatusesList = new ArrayList<>();
                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
                    dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrders.getWorkItemId());
                    dailyWorkOrderResultRequestModel.setShift(dailyWorkOrder.getShift());
                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.WAITING_FOR_FINISH_TIME_VALIDATION);
                    for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {
                        PinLocationRequestModel pinLocationModel = new PinLocationRequestModel();
                        ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                        StopStatusesRequestModel stopStatusesModel = new StopStatusesRequestModel();

                        try {
                            serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                            serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                        } catch (Exception ex) {
                            serviceLocationRequestModel.setLatitude(0);
                            serviceLocationRequestModel.setLongitude(0);
                            ex.printStackTrace();
                        }
                        pinLocationModel.setLocation(serviceLocationRequestModel);
                        pinLocationModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                        pinLocationModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                        stopStatusesModel.setPinLocation(pinLocationModel);
                        stopStatusesModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                        stopStatusesList.add(stopStatusesModel);
                    }
                    dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesList);

                    progressBar.setVisibility(View.VISIBLE);
                    VitaREST.getInstance().setDailyWorkOrderResult(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            progressBar.setVisibility(View.GONE);
                            // The stop list is shown without swipe support while waiting.
                            rvRouteList.setAdapter(new GetInRecyclerViewAdapter(getBaseActivity(), dailyWorkOrderResult.getStopStatuses(), approacItemPosition, SchoolServiceOneByOneGetInFragment.this, false, null));
                            // An order without a finish time is ready to finish at once.
                            if (dailyWorkOrder.getFinishTime() == null) {
                                dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_ONE_BY_ONE_GET_OFF_FINISH);
                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        doAction(dailyWorkOrder);
                                    }
                                });
                            } else {
                                // wait until the finish time minus its tolerance has passed
                                if (countDownTimerForFinishTimeValidation != null)
                                    countDownTimerForFinishTimeValidation.cancel();
                                // Same arithmetic as the start check. Example: finish 16:30,
                                // tolerance 10 minutes, now 16:00 gives 20 minutes, so
                                // READY_FOR_ONE_BY_ONE_GET_OFF_FINISH is stored at 16:20. A moment
                                // already past fires at once.
                                countDownTimerForFinishTimeValidation = new CountDownTimerAdapter((dailyWorkOrder.getFinishTime() - ((long) (dailyWorkOrder.getFinishTimeToleranceInMinute() * 60 * 1000))) - System.currentTimeMillis(), 1000) {
                                    @Override
                                    public void onFinish() {
                                        dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_ONE_BY_ONE_GET_OFF_FINISH);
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
                            Log.e("ErrorDaily", t.getMessage());
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "Bir hata oluştu!", Toast.LENGTH_SHORT).show();

                        }
                    });
                }
                break;
            // Finish button enabled. The list gets a long-click handler that reopens a decided
            // stop. A button press opens either the confirmation dialog or the QR dialog.
            case READY_FOR_ONE_BY_ONE_GET_OFF_FINISH:
                if (sendDailyWorkOrderResultListener != null && oneByOnefinishServiceButtonEnabledListener != null) {
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                    oneByOnefinishServiceButtonEnabledListener.onOneByOneFinishServiceEnabledListener();
                }
                if (dailyWorkOrders != null && dailyWorkOrderResult != null) {
                    DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                    List<StopStatusesRequestModel> stopStatusesList = new ArrayList<>();
                    dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
                    dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrders.getWorkItemId());
                    dailyWorkOrderResultRequestModel.setStatus(ResultStatus.READY_FOR_ONE_BY_ONE_GET_OFF_FINISH);
                    dailyWorkOrderResultRequestModel.setShift(dailyWorkOrder.getShift());
                    for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {
                        PinLocationRequestModel pinLocationModel = new PinLocationRequestModel();
                        ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                        StopStatusesRequestModel stopStatusesModel = new StopStatusesRequestModel();

                        try {
                            serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                            serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                        } catch (Exception ex) {
                            serviceLocationRequestModel.setLatitude(0);
                            serviceLocationRequestModel.setLongitude(0);
                            ex.printStackTrace();
                        }
                        pinLocationModel.setLocation(serviceLocationRequestModel);
                        pinLocationModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                        pinLocationModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                        stopStatusesModel.setPinLocation(pinLocationModel);
                        stopStatusesModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                        stopStatusesList.add(stopStatusesModel);
                    }
                    dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesList);

                    progressBar.setVisibility(View.VISIBLE);
                    VitaREST.getInstance().setDailyWorkOrderResult(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            progressBar.setVisibility(View.GONE);
                            // A long-click on an OK or NOT_OK stop resets it to NOT_CHECKED and
                            // stores it. It then moves the order back to
                            // STARTED_WITH_ONE_BY_ONE_GET_IN so that stop can be swiped again.
                            // Unchecked stops ignore the long-click.
                            rvRouteList.setAdapter(new GetInRecyclerViewAdapter(getBaseActivity(), dailyWorkOrderResult.getStopStatuses(), approacItemPosition, SchoolServiceOneByOneGetInFragment.this, false, new GetInRecyclerViewAdapter.RecyclerViewOnLongClickListener() {
                                @Override
                                public void recyclerViewListClicked(View v, int position) {
                                    if (dailyWorkOrderResult.getStopStatuses().get(position).getStopStatus() == StopStatus.OK || dailyWorkOrderResult.getStopStatuses().get(position).getStopStatus() == StopStatus.NOT_OK) {
                                        dailyWorkOrderResult.getStopStatuses().get(position).setStopStatus(StopStatus.NOT_CHECKED);
                                        try {
                                            // Reopening plays the same sound as a present
                                            // passenger.
                                            MediaPlayer mediaPlayer = MediaPlayer.create(getBaseActivity(), R.raw.yoklama_yolcu_var);


                                            if (mediaPlayer.isPlaying()) {
                                                mediaPlayer.stop();
                                            } else {
                                                mediaPlayer.start();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        // The row is redrawn before the writes complete.
                                        rvRouteList.getAdapter().notifyItemChanged(position);

                                        // Two writes in order: first the reopened stop, then the
                                        // boarding status. doAction runs only after the second
                                        // write completes.
                                        DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                dailyWorkOrderResult.setStatus(ResultStatus.STARTED_WITH_ONE_BY_ONE_GET_IN);
                                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                                    @Override
                                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                        doAction(dailyWorkOrder);
                                                    }
                                                });
                                            }
                                        });

                                    }
                                }


                            }));
                            // Only a button press reaches the finish dialogs; an automatic
                            // re-entry just shows the list.
                            if (isStartServiceClick) {

                                // serviceId 0 uses the confirmation dialog. Any other id needs the
                                // QR dialog, which needs the camera permission.
                                if (dailyWorkOrders.getServiceId() == 0) {
                                    // The flag keeps a second press from opening another
                                    // confirmation dialog while one is showing.
                                    if (!mFinishedDialogClick) {
                                        showFinishedDialogFragment();
                                        isStartServiceClick = false;
                                    }
                                } else {
                                    // Without the camera permission, a request with code 11 is
                                    // made whatever the rationale check says, and nothing else
                                    // happens on this press. isStartServiceClick stays set.
                                    if (ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.CAMERA)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        if (ActivityCompat.shouldShowRequestPermissionRationale(getBaseActivity(), Manifest.permission.CAMERA)) {
                                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 11);
                                        } else {
                                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 11);
                                        }
                                    } else {
                                        // The QR dialog opens once per finish attempt.
                                        // setTargetFragment with request code 1 sends its result
                                        // back to onActivityResult.
                                        if (!isFinishedQrDialog) {
                                            finishedQrCodeFragment = new FinishedQrCodeFragment();
                                            Bundle bundle = new Bundle();
                                            // The dialog receives the whole order as a Parcelable
                                            // argument.
                                            bundle.putParcelable("EXTRA_DAILY_WORK_ORDER", dailyWorkOrder);
                                            finishedQrCodeFragment.setArguments(bundle);
                                            finishedQrCodeFragment.setTargetFragment(SchoolServiceOneByOneGetInFragment.this, 1);
                                            finishedQrCodeFragment.show(getFragmentManager(), FinishedQrCodeFragment.TAG);
                                            // After show, only the flag records that the dialog is
                                            // open; the field reference is dropped.
                                            finishedQrCodeFragment = null;
                                            isFinishedQrDialog = true;
                                            isStartServiceClick = false;
                                        }

                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                            Log.e("ErrorDaily", t.getMessage());
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "Bir hata oluştu! ", Toast.LENGTH_SHORT).show();

                        }
                    });
                }
                break;
            // Final step. Plays a sound, then sends the full snapshot with the QR flag through the
            // v2 endpoint. The result is stored only after a reply arrives, and only a body with
            // statusCode 200 deletes the local order and result and closes the activity.
            case FINISHED:
                try {
                    // The listener may be null here. The call sits in a try so that does not stop
                    // the finish.
                    sendDailyWorkOrderResultListener.onSendDailyWorkOrderResult(dailyWorkOrderResult);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    MediaPlayer mediaPlayer = MediaPlayer.create(getBaseActivity(), R.raw.is_bitimi);

                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    } else {
                        mediaPlayer.start();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
                List<StopStatusesRequestModel> stopStatusesList = new ArrayList<>();
                dailyWorkOrderResultRequestModel.setId(dailyWorkOrder.getId());
                dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrder.getWorkItemId());
                dailyWorkOrderResultRequestModel.setStatus(ResultStatus.FINISHED);
                // finishedQr is true only after a successful QR scan, and false for the
                // confirmation-dialog path.
                dailyWorkOrderResultRequestModel.setFinishedQr(isFinishedQr);
                dailyWorkOrderResultRequestModel.setShift(dailyWorkOrder.getShift());
                for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {
                    PinLocationRequestModel pinLocationModel = new PinLocationRequestModel();
                    ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                    StopStatusesRequestModel stopStatusesModel = new StopStatusesRequestModel();
                    serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                    serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                    pinLocationModel.setLocation(serviceLocationRequestModel);
                    pinLocationModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                    pinLocationModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                    stopStatusesModel.setPinLocation(pinLocationModel);
                    stopStatusesModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                    stopStatusesList.add(stopStatusesModel);
                }
                dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesList);

                progressBar.setVisibility(View.VISIBLE);
                // The stored result carries the same QR flag as the request.
                dailyWorkOrderResult.setFinishedQr(isFinishedQr);
                VitaREST.getInstance().setDailyWorkOrderResultv2Service(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
                    @Override
                    public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                        progressBar.setVisibility(View.GONE);

                        // The result is written whatever the reply says. The deletes below wait
                        // for that write to complete.
                        DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                // A network failure or a non-200 body keeps both records and the
                                // activity open. The stored status stays FINISHED, so running
                                // doAction again repeats this step.
                                if (response.body() != null && response.body().getStatusCode() == 200) {
                                    DBContext.getInstance().getDailyWorkOrderDAO().delete(dailyWorkOrder.getId());
                                    DBContext.getInstance().getDailyWorkOrderResultDAO().delete(dailyWorkOrder.getId());
                                    getBaseActivity().finish();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                        Log.e("ErrorDaily", t.getMessage());
                        progressBar.setVisibility(View.GONE);

                    }
                });
                break;
        }
    }

    /**
     * Returns true when no stop is NOT_CHECKED, so NOT_OK counts as handled just like OK. An empty
     * list gives true. Example: OK, NOT_OK, NOT_CHECKED stops at the third entry and returns
     * false.
     */
    private boolean checkAllStopStatusesOk(List<ResultStopStatus> resultStopStatusList) {
        boolean allStopStatusesOk = true;
        for (ResultStopStatus resultStopStatus : resultStopStatusList) {
            if (resultStopStatus.getStopStatus() == StopStatus.NOT_CHECKED) {
                allStopStatusesOk = false;
                break;
            }
        }
        return allStopStatusesOk;
    }

    /**
     * Stops everything that could re-enter doAction while the fragment is not visible: both time
     * countdowns, the start-area polling timer and the remote stop-status listener.
     */
    @Override
    public void onStop() {
        if (countDownTimerForStartTimeValidation != null)
            countDownTimerForStartTimeValidation.cancel();
        if (countDownTimerForFinishTimeValidation != null)
            countDownTimerForFinishTimeValidation.cancel();
        // Because the Timer is cancelled here, the location branch always creates a new Timer
        // before it schedules.
        timerForStartLocationValidation.cancel();
        if (stopStatusesReference != null)
            stopStatusesReference.removeEventListener(stopStatusesListener);
        Log.e(TAG, "OnStop");
        super.onStop();
    }

    /**
     * Setters the host uses to wire the button listeners. They only store the references.
     */
    public void setStartServiceButtonEnabledListener(OneByOneStartServiceButtonEnabledListener oneByOneStartServiceButtonEnabledListener) {
        this.oneByOneStartServiceButtonEnabledListener = oneByOneStartServiceButtonEnabledListener;
    }

    public void setStartServiceButtonDisableListener(OneByOneStartServiceButtonDisableListener oneByOnestartServiceButtonDisableListener) {
        this.oneByOnestartServiceButtonDisableListener = oneByOnestartServiceButtonDisableListener;
    }

    public void setFinishServiceButtonDisableListener(OneByOneFinishServiceButtonDisableListener oneByOnefinishServiceButtonDisableListener) {
        this.oneByOnefinishServiceButtonDisableListener = oneByOnefinishServiceButtonDisableListener;
    }

    public void setFinishServiceButtonEnabledListener(OneByOneFinishServiceButtonEnabledListener oneByOnefinishServiceButtonEnabledListener) {
        this.oneByOnefinishServiceButtonEnabledListener = oneByOnefinishServiceButtonEnabledListener;
    }

    /**
     * Wires the listener that receives the whole result on each step.
     */
    public void setSendDailyWorkOrderResultListener(SendDailyWorkOrderResultListener sendDailyWorkOrderResultListener) {
        this.sendDailyWorkOrderResultListener = sendDailyWorkOrderResultListener;
    }

    /**
     * Handles the host's start/finish button. In READY_FOR_STARTED_WITH_ONE_BY_ONE,
     * READY_FOR_ONE_BY_ONE_GET_OFF_FINISH and WAITING_FOR_FINISH_LOCATION_VALIDATION it records
     * the press and runs doAction, whose branch then acts on the flag. While waiting for the start
     * area it shows a snackbar asking the driver to go there. Every other status calls
     * startBtnClick(false).
     */
    @Override
    public void onStartServiceClickListener(boolean isStartServiceClick, long dailyWorkOrderId, DailyWorkOrder dailyWorkOrder) {
        // The id and order supplied by the host replace the cached ones before the status is
        // checked.
        this.dailyWorkOrderId = dailyWorkOrderId;
        dailyWorkOrders = dailyWorkOrder;
        if (dailyWorkOrderResult.getStatus() == ResultStatus.READY_FOR_STARTED_WITH_ONE_BY_ONE || dailyWorkOrderResult.getStatus() == ResultStatus.READY_FOR_ONE_BY_ONE_GET_OFF_FINISH || dailyWorkOrderResult.getStatus() == ResultStatus.WAITING_FOR_FINISH_LOCATION_VALIDATION) {
            this.isStartServiceClick = isStartServiceClick;
            Log.e(TAG, "Button tıklandı");
            startBtnClick(true);
            // The press is handled inside the REST callback of the branch doAction runs, not
            // directly here.
            doAction(dailyWorkOrder);
        } else if (dailyWorkOrderResult.getStatus() == ResultStatus.WAITING_FOR_START_LOCATION_VALIDATION) {
            startBtnClick(false);
            MessageBox.SnackBar.showStatusSnackbar(getBaseActivity(), R.drawable.nav_red_info, "Başlatma alanına gidin.", "Servisi başlatabilmek için başlatma alanında olmanız gerekir.");
        } else {
            startBtnClick(false);
        }
    }

    /**
     * Casts the host to ServiceActivity, so the fragment works only inside that activity. It then
     * registers itself for the start button and the no-use callback.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ((ServiceActivity) context).setStartServiceClickListener(this);
        ((ServiceActivity) context).setServiceNoUseListener(this);
    }

    /**
     * Non-cancellable confirmation dialog for finishing. Close returns to
     * READY_FOR_ONE_BY_ONE_GET_OFF_FINISH in memory and re-runs doAction. OK stamps the end time
     * and then either deletes the result for the four listed ids and closes, or stores FINISHED
     * and runs the FINISHED step.
     */
    public void showFinishedDialogFragment() {
        // Set before the dialog is built, so a re-entry into the READY branch treats the dialog as
        // open.
        mFinishedDialogClick = true;
        Dialog dialog = new Dialog(getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.fragment_finish_service_dialog);
        // Back presses and outside taps do nothing, so the driver must pick one of the two labels,
        // which reset the flags.
        dialog.setCancelable(false);

        TextView closeLabel = dialog.findViewById(R.id.lbl_close);
        TextView okLabel = dialog.findViewById(R.id.lbl_ok);

        closeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibration.doClick();
                // The status is set in memory only. The READY branch that doAction runs posts it
                // again.
                dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_ONE_BY_ONE_GET_OFF_FINISH);
                isStartServiceClick = false;
                mFinishedDialogClick = false;
                isFinishedQrDialog = false;
                // doAction re-runs READY_FOR_ONE_BY_ONE_GET_OFF_FINISH with isStartServiceClick
                // false, so the dialog does not reopen.
                doAction(dailyWorkOrders);
                dialog.dismiss();
            }
        });

        okLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isStartServiceClick = false;
                mFinishedDialogClick = false;
                // The end time is stamped for both the listed ids and the normal finish.
                Date currentDate = new Date();
                dailyWorkOrderResult.setEndServiceDate(currentDate.getTime());
                // For these four ids the result is removed from the database and the activity
                // closes without the FINISHED report.
                if (dailyWorkOrderId == 10002 || dailyWorkOrderId == 10001 || dailyWorkOrderId == 10005 || dailyWorkOrderId == 10006) {
                    DBContext.getInstance().getDailyWorkOrderResultDAO().delete(dailyWorkOrderId);
                    dialog.dismiss();
                    getBaseActivity().finish();
                } else {

                    // FINISHED is stored first, so the FINISHED branch, run from the completion
                    // callback, works on the persisted status.
                    dailyWorkOrderResult.setStatus(ResultStatus.FINISHED);
                    DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            dialog.dismiss();
                            doAction(dailyWorkOrders);
                        }
                    });


                }

            }
        });

        dialog.show();
    }


    /**
     * Start button enabled, which happens only in READY_FOR_STARTED_WITH_ONE_BY_ONE.
     */
    public interface OneByOneStartServiceButtonEnabledListener {
        void onOneByOneStartServiceButtonEnableListener();
    }

    /**
     * Start button disabled in the three states before READY_FOR_STARTED_WITH_ONE_BY_ONE.
     */
    public interface OneByOneStartServiceButtonDisableListener {
        void onOneByOneStartServiceButtonDisableListener();
    }

    /**
     * Finish button disabled during boarding and while waiting for the finish time.
     */
    public interface OneByOneFinishServiceButtonDisableListener {
        void onOneByOneFinishServiceButtonDisableListener();
    }

    /**
     * Finish button enabled in WAITING_FOR_FINISH_LOCATION_VALIDATION and
     * READY_FOR_ONE_BY_ONE_GET_OFF_FINISH.
     */
    public interface OneByOneFinishServiceButtonEnabledListener {
        void onOneByOneFinishServiceEnabledListener();
    }

    /**
     * A tap on a stop. With no pending undo timers, it opens the stop menu unless one is already
     * open. During boarding with pending timers, it undoes the timer registered for that stop: the
     * stop returns to NOT_CHECKED and unswiped, the result is stored, and the timer is cancelled
     * and dropped from the list.
     */
    @Override
    public void onItemClickPutPosition(int adapterPosition) {
        if (timersModelList.size() == 0) {
            if (!navigationDialogShown) {
                showNavigationDialog(adapterPosition);
            }
        } else if (dailyWorkOrderResult.getStatus() == ResultStatus.STARTED_WITH_ONE_BY_ONE_GET_IN) {
            if (timersModelList != null && timersModelList.size() > 0) {
                for (int i = 0; i < timersModelList.size(); i++) {
                    // The match uses the stop description that was stored in the TimersModel when
                    // the swipe started.
                    if (timersModelList.get(i).getDescription() == dailyWorkOrders.getStops().get(adapterPosition).getDescription()) {
                        dailyWorkOrderResult.getStopStatuses().get(adapterPosition).setStopStatus(StopStatus.NOT_CHECKED);
                        dailyWorkOrderResult.getStopStatuses().get(adapterPosition).setSwipe(false);
                        dailyWorkOrderResult.getStopStatuses().get(adapterPosition).setStopStatus(StopStatus.NOT_CHECKED);
                        // The status write inside the callback restates
                        // STARTED_WITH_ONE_BY_ONE_GET_IN after the stop update. Neither write
                        // re-runs doAction.
                        DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                dailyWorkOrderResult.setStatus(ResultStatus.STARTED_WITH_ONE_BY_ONE_GET_IN);
                                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                                    }
                                });
                            }
                        });
                        // Cancelled before its onFinish can run, so this swipe is never decided or
                        // reported.
                        timersModelList.get(i).getTimer().cancel();

                        timersModelList.remove(i);
                        // The row is redrawn as NOT_CHECKED, so the stop can be swiped again.
                        rvRouteList.getAdapter().notifyItemChanged(adapterPosition);

                    }
                }
            }
        }
    }

    /**
     * Non-cancellable menu for one stop, showing its description and avatar, with call, WhatsApp,
     * SMS, in-app navigation and external maps options. Call, message and in-app navigation clear
     * navigationDialogShown without dismissing the dialog. Only Close dismisses it.
     */
    private void showNavigationDialog(int position) {
        navigationDialogShown = true;
        Dialog dialog = new Dialog(getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.fragment_service_menu);
        dialog.setCancelable(false);
        LinearLayout messageLayout = dialog.findViewById(R.id.ll_message);
        LinearLayout whatsAppLayout = dialog.findViewById(R.id.ll_whatsapp);
        LinearLayout navigationLayout = dialog.findViewById(R.id.ll_navigation);
        LinearLayout phoneLayout = dialog.findViewById(R.id.ll_phone);
        TextView closeLabel = dialog.findViewById(R.id.lbl_close);
        TextView studentNameLabel = dialog.findViewById(R.id.lbl_student_name);
        CircleImageView studentImage = dialog.findViewById(R.id.iv_student);

        // The position indexes the order's stops, the same list the tapped row came from.
        studentNameLabel.setText(dailyWorkOrders.getStops().get(position).getDescription());

        // Picasso loads the avatar asynchronously and shows error_avatar while it loads and on
        // failure.
        Picasso.get().load(dailyWorkOrders.getStops().get(position).getAvatarUrl())
                .placeholder(R.drawable.error_avatar)
                .error(R.drawable.error_avatar)
                .into(studentImage);

        closeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibration.doClick();
                dialog.dismiss();
                navigationDialogShown = false;
            }
        });
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same null-or-empty phone check guards call, WhatsApp and SMS. Without a
                // number, a toast is shown and nothing starts.
                if (dailyWorkOrders.getStops().get(position).getPhoneNumber() != null && !dailyWorkOrders.getStops().get(position).getPhoneNumber().isEmpty()) {
                    navigationDialogShown = false;
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // The number is prefixed with 0 before dialing. ACTION_DIAL only opens the
                    // dialer with the number filled in, so no call permission is needed.
                    intent.setData(Uri.parse("tel:0" + dailyWorkOrders.getStops().get(position).getPhoneNumber()));
                    startActivity(intent);
                } else
                    Toast.makeText(getBaseActivity(), "Sisteme kaydedilmiş bir telefon numarası bulunamadı.", Toast.LENGTH_SHORT).show();
            }
        });

        whatsAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dailyWorkOrders.getStops().get(position).getPhoneNumber() != null && !dailyWorkOrders.getStops().get(position).getPhoneNumber().isEmpty()) {
                    navigationDialogShown = false;
                    // WhatsApp and SMS both open SendMessageActivity and differ only in the
                    // IS_WHATSAPP extra.
                    Intent intent = new Intent(getContext(), SendMessageActivity.class);
                    intent.putExtra(SMS_NUMBER, dailyWorkOrders.getStops().get(position).getPhoneNumber());
                    intent.putExtra(IS_WHATSAPP, true);
                    startActivity(intent);
                } else
                    Toast.makeText(getBaseActivity(), "Sisteme kaydedilmiş bir telefon numarası bulunamadı.", Toast.LENGTH_SHORT).show();
            }
        });

        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dailyWorkOrders.getStops().get(position).getPhoneNumber() != null && !dailyWorkOrders.getStops().get(position).getPhoneNumber().isEmpty()) {
                    navigationDialogShown = false;
                    Intent intent = new Intent(getActivity(), SendMessageActivity.class);
                    intent.putExtra(SMS_NUMBER, dailyWorkOrders.getStops().get(position).getPhoneNumber());
                    intent.putExtra(IS_WHATSAPP, false);
                    startActivity(intent);
                } else
                    Toast.makeText(getBaseActivity(), "Sisteme kaydedilmiş bir telefon numarası bulunamadı.", Toast.LENGTH_SHORT).show();
            }
        });

        navigationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a bottom sheet for choosing in-app navigation or an external maps app. The
                // menu dialog behind it stays open.
                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
                bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                bottomSheetDialog.setContentView(R.layout.view_bottomsheet_navigation);
                LinearLayout googleMapsLayout = bottomSheetDialog.findViewById(R.id.ll_google_maps);
                LinearLayout mapboxNavigationLayout = bottomSheetDialog.findViewById(R.id.ll_navigation);
                LinearLayout closeNavLayout = bottomSheetDialog.findViewById(R.id.ll_close_nav);

                mapboxNavigationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigationDialogShown = false;
                        // Starts in-app navigation for every stop whose description equals the
                        // chosen one. Each start passes the order, the last location, the order
                        // id, the destination point and the matched index.
                        for (int i = 0; i < dailyWorkOrders.getStops().size(); i++) {
                            if (dailyWorkOrders.getStops().get(position).getDescription().equals(dailyWorkOrders.getStops().get(i).getDescription())) {
                                // Point.fromLngLat takes longitude first.
                                Point point = Point.fromLngLat(dailyWorkOrders.getStops().get(i).getLocation().getLongitude(), dailyWorkOrders.getStops().get(i).getLocation().getLatitude());
                                Intent intent = new Intent(getContext(), SingleNavigationActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable(ServiceActivity.DAILYWORKORDER, dailyWorkOrders);
                                bundle.putParcelable(ServiceActivity.LAST_LOCATION, ((ServiceActivity) getBaseActivity()).getLastLocation());
                                bundle.putLong(ServiceActivity.DAILYWORKORDERID, dailyWorkOrders.getId());
                                bundle.putSerializable(ServiceActivity.DESTINATION_LOCATION, point);
                                bundle.putInt(ServiceActivity.DAILYWORKORDERPOSITION, i);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                bottomSheetDialog.dismiss();
                            }
                        }
                    }
                });

                googleMapsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // External maps option: builds a maps query URI from the pin's latitude
                        // and longitude in the stop statuses, with a label appended.
                        String uri = "http://maps.google.com/maps?q=loc:" + dailyWorkOrderResult.getStopStatuses().get(position).getPinLocation().getLocation().getLatitude() + "," + dailyWorkOrderResult.getStopStatuses().get(position).getPinLocation().getLocation().getLongitude() + " (Alınış Adresi)";
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        // createChooser always shows the app picker, even when a default maps app
                        // is set.
                        startActivity(Intent.createChooser(intent, "Bir uygulama seçin"));

                    }
                });

                closeNavLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheetDialog.dismiss();
                    }
                });

                bottomSheetDialog.show();
            }
        });
        // Only the Close label dismisses this dialog.
        dialog.show();
    }

    /**
     * Sends the start report to the separate start endpoint. The reply is not used, and a failure
     * is only logged.
     */
    public void pushStartService(DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel) {
        VitaREST.getInstance().setDailyWorkOrderResultService(dailyWorkOrderResultRequestModel, new Callback<RESTResponse<Boolean>>() {
            @Override
            public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                response.isSuccessful();
            }

            @Override
            public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                Log.e("ErrorDaily", t.getMessage());
            }
        });
    }

    /**
     * Posts a report to the v2 endpoint and only logs the outcome; callers do not wait for it.
     */
    public void sendWorkOrderResultv2(DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel) {
        Log.e("WORKORDERRESULT2", dailyWorkOrderResultRequestModel.toString());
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
     * Builds the same full snapshot as the status branches for any given status and posts it
     * without a spinner or a status change; the outcome is only logged. The shift comes from the
     * inherited dailyWorkOrder field, the other order fields from dailyWorkOrders.
     */
    public void sendWorkOrderResult(ResultStatus status) {
        // Does nothing until both the cached order and the result exist.
        if (dailyWorkOrders != null && dailyWorkOrderResult != null) {
            DailyWorkOrderResultRequestModel dailyWorkOrderResultRequestModel = new DailyWorkOrderResultRequestModel();
            List<StopStatusesRequestModel> stopStatusesList = new ArrayList<>();
            dailyWorkOrderResultRequestModel.setId(dailyWorkOrders.getId());
            dailyWorkOrderResultRequestModel.setWorkItemId(dailyWorkOrders.getWorkItemId());
            dailyWorkOrderResultRequestModel.setStatus(status);
            dailyWorkOrderResultRequestModel.setShift(dailyWorkOrder.getShift());
            for (ResultStopStatus resultStopStatus : dailyWorkOrderResult.getStopStatuses()) {
                PinLocationRequestModel pinLocationModel = new PinLocationRequestModel();
                ServiceLocationRequestModel serviceLocationRequestModel = new ServiceLocationRequestModel();
                StopStatusesRequestModel stopStatusesModel = new StopStatusesRequestModel();

                try {
                    serviceLocationRequestModel.setLatitude((float) resultStopStatus.getPinLocation().getLocation().getLatitude());
                    serviceLocationRequestModel.setLongitude((float) resultStopStatus.getPinLocation().getLocation().getLongitude());
                } catch (Exception ex) {
                    serviceLocationRequestModel.setLatitude(0);
                    serviceLocationRequestModel.setLongitude(0);
                    ex.printStackTrace();
                }
                pinLocationModel.setLocation(serviceLocationRequestModel);
                pinLocationModel.setDescription(resultStopStatus.getPinLocation().getDescription());
                pinLocationModel.setTitle(resultStopStatus.getPinLocation().getTitle());
                stopStatusesModel.setPinLocation(pinLocationModel);
                stopStatusesModel.setStopStatus(resultStopStatus.getStopStatus().toString());
                stopStatusesList.add(stopStatusesModel);
            }
            dailyWorkOrderResultRequestModel.setStopStatuses(stopStatusesList);

            Log.e("WORKORDERRESULT", "" + dailyWorkOrderResultRequestModel.id);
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
     * Result of the QR dialog, under request code 1. Code 1 means the QR was accepted:
     * isFinishedQr is set, the end time stamped, and the confirmation dialog's finish path
     * follows. Code 2 falls back to the confirmation dialog. Code 0 returns to
     * READY_FOR_ONE_BY_ONE_GET_OFF_FINISH in memory with the finish flags cleared, and doAction
     * posts that state again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 1) {
                dailyWorkOrderResult.setStatus(ResultStatus.FINISHED);
                isStartServiceClick = false;
                mFinishedDialogClick = false;
                isFinishedQrDialog = false;
                // Marks this finish as QR-confirmed. The FINISHED branch sends the flag as
                // finishedQr.
                isFinishedQr = true;
                Date currentDate = new Date();
                dailyWorkOrderResult.setEndServiceDate(currentDate.getTime());
                // The same four ids as the confirmation dialog: the result is deleted and the
                // activity closes.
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
            } else if (resultCode == 2) {
                // Code 2 reopens the confirmation dialog and leaves isFinishedQrDialog as it was.
                isStartServiceClick = false;
                mFinishedDialogClick = false;
                showFinishedDialogFragment();
            } else if (resultCode == 0) {
                // Code 0 acts only when an order is cached.
                if (dailyWorkOrders != null) {
                    dailyWorkOrderResult.setStatus(ResultStatus.READY_FOR_ONE_BY_ONE_GET_OFF_FINISH);
                    isStartServiceClick = false;
                    mFinishedDialogClick = false;
                    isFinishedQrDialog = false;
                    doAction(dailyWorkOrders);
                }
            }
        }
    }


    /**
     * Only for results whose getInAction is ONE_BY_ONE or MULTIPLE, swaps in a child listener on
     * this result's stopStatuses node. When a child changes during boarding and arrives as
     * NOT_CHECKED, it replaces the local stop at its currentPosition and the list is rebuilt, so a
     * reset written to the database by any writer shows here.
     */
    private void sendNotificationFirebase() {
        // A null or different action attaches nothing and leaves any earlier listener in place.
        if (dailyWorkOrderResult.getGetInAction() != null && (dailyWorkOrderResult.getGetInAction().equals("ONE_BY_ONE") || dailyWorkOrderResult.getGetInAction().equals("MULTIPLE"))) {
            if (stopStatusesReference != null)
                stopStatusesReference.removeEventListener(stopStatusesListener);
            // The path is dailyWorkOrderResults, then the result id, then stopStatuses, on the
            // database instance named here.
            stopStatusesReference = FirebaseDatabase.getInstance("https://realtime-db.example/")
                    .getReference("dailyWorkOrderResults")
                    .child(String.valueOf(dailyWorkOrderResult.getId()))
                    .child("stopStatuses");
            stopStatusesListener = stopStatusesReference.addChildEventListener(new ChildEventAdapter() {
                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                            // Changes are ignored outside STARTED_WITH_ONE_BY_ONE_GET_IN and for
                            // snapshots that no longer exist.
                            if (dataSnapshot.exists() && dailyWorkOrderResult.getStatus() == ResultStatus.STARTED_WITH_ONE_BY_ONE_GET_IN) {
                                ResultStopStatus resultStopStatus = dataSnapshot.getValue(ResultStopStatus.class);
                                if (resultStopStatus != null && resultStopStatus.getStopStatus() == StopStatus.NOT_CHECKED) {
                                    Log.e("XXX", resultStopStatus.toString());
                                    // The index is the currentPosition written in onSwiped.
                                    dailyWorkOrderResult.getStopStatuses().set(resultStopStatus.getCurrentPosition(), resultStopStatus);
                                    // A new adapter over the same list is set, then the changed
                                    // row is notified.
                                    rvRouteList.setAdapter(new GetInRecyclerViewAdapter(getBaseActivity(), dailyWorkOrderResult.getStopStatuses(), approacItemPosition, SchoolServiceOneByOneGetInFragment.this, false, null));
                                    rvRouteList.getAdapter().notifyItemChanged(resultStopStatus.getCurrentPosition());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The host reports a stop as not used. An unchecked stop becomes NOT_OK with the current
     * pickup time and is stored. If no unchecked stop remains, the status moves to
     * WAITING_FOR_FINISH_LOCATION_VALIDATION and doAction runs with the inherited order.
     */
    @Override
    public void onServiceNoUseListener(int position, StopStatus stopStatus) {
        // Ignored until a result is loaded.
        if (dailyWorkOrderResult != null) {
            // Only NOT_CHECKED stops change, so a repeated report for the same stop has no effect.
            if (dailyWorkOrderResult.getStopStatuses().get(position).getStopStatus() == StopStatus.NOT_CHECKED) {
                dailyWorkOrderResult.getStopStatuses().get(position).setStopStatus(StopStatus.NOT_OK);
                Date currentDate = new Date();
                dailyWorkOrderResult.getStopStatuses().get(position).setPickupDate(currentDate.getTime());
                // The row is redrawn before the write completes.
                rvRouteList.getAdapter().notifyItemChanged(position);
                DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrderId, dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        // Unlike the swipe path, the next status here is always the
                        // finish-location check. That branch moves on to the finish-time check
                        // when the order has no finish areas.
                        if (checkAllStopStatusesOk(dailyWorkOrderResult.getStopStatuses())) {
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
            }
        }
    }
}
