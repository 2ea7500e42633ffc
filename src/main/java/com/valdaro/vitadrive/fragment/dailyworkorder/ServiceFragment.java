/*
 * Follows one daily work order in the database and prepares its result record before handing
 * control to a subclass. onStart registers a value listener keyed by the order id from the
 * fragment arguments, and onStop removes it, so order updates are handled only between those two
 * calls. On each change the listener reads the order, sets header visibility by service type, then
 * reads the matching result once. If no result exists or its status is null, it builds one with a
 * NOT_CHECKED entry per stop, writes it and calls doAction when the write completes; otherwise it
 * calls doAction directly.
 */
package com.valdaro.vitadrive.fragment.dailyworkorder;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.activity.HomeActivity;
import com.valdaro.vitadrive.activity.ServiceActivity;
import com.valdaro.vitadrive.fragment.AbstractFragment;
import com.valdaro.vitadrive.fragment.dialog.tutorial.TutorialDialogFragment;
import com.valdaro.vitadrive.model.DBContext;
import com.valdaro.vitadrive.model.entity.PinLocation;
import com.valdaro.vitadrive.model.entity.PinLocationPassenger;
import com.valdaro.vitadrive.model.entity.SendStudentNotificationModel;
import com.valdaro.vitadrive.model.entity.ServiceType;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrder;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrderResult;
import com.valdaro.vitadrive.model.entity.dailyworkorder.PassengerResultStopStatuses;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStatus;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStopStatus;
import com.valdaro.vitadrive.model.entity.dailyworkorder.StopStatus;
import com.valdaro.vitadrive.model.utility.ValueEventAdapter;
import com.valdaro.vitadrive.utility.adapter.CountDownTimerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract, so each concrete screen is a subclass; the order and result fields are package-visible
 * so those subclasses can read what the listener stored.
 */
public abstract class ServiceFragment extends AbstractFragment {

    public static String TAG = ServiceFragment.class.getName();
    /**
     * The order id must be put into the arguments bundle as a long under this exact key, because
     * onStart and onStop both read it with getLong to add and remove the same listener.
     */
    public static final String EXTRA_ORDER_ID = SchoolServiceOneByOneGetInFragment.class.getSimpleName() + "_extra_order_id";
    /**
     * Milliseconds for the info box timer; updateHeader ticks it every fifth of this, so 5000
     * gives a tick every 1000 ms.
     */
    private static final int INFO_BOX_TIME_OUT = 5000;

    /**
     * Holds the status layout most recently inflated by updateHeader and is replaced each time a
     * status with a layout arrives; the view parameter of initializeViews shadows this field and
     * does not set it.
     */
    public View view;
    RecyclerView rvRouteList;
    RecyclerView rvRouteList2;
    TextView nonPolledText;
    LinearLayout nonPolledLn;

    TextView showPolledText;
    NestedScrollView nestedScrollView;
    RelativeLayout rlTitle;
    public LinearLayout lnTransferUserInfo;
    public ImageButton ibMessage, ibPhone;
    public ProgressBar progressBar;
    /**
     * Copied from the order on every database change.
     */
    private int period = 0;
    /**
     * Null until the single-value result read has returned at least once; then replaced by the
     * stored result or a newly built one.
     */
    DailyWorkOrderResult dailyWorkOrderResult;
    /**
     * Replaced on every change of the order node, so it always reflects the latest snapshot rather
     * than the first.
     */
    DailyWorkOrder dailyWorkOrder;

    /**
     * Only one info box timer is kept; updateHeader cancels the previous one before creating the
     * next.
     */
    private CountDownTimer infoBoxCountDownTimer;
    /**
     * Created at most once while this field is null, so later order updates do not start more
     * timers.
     */
    private CountDownTimer pbRemainingTimeCountDownTimer;

    /**
     * May return null if called before the result read callback has run.
     */
    public DailyWorkOrderResult getDailyWorkOrderResult() {

        return dailyWorkOrderResult;
    }

    /**
     * Built in postInitViews and registered in onStart, so it is null until postInitViews has run.
     */
    private ValueEventListener dailyWorkOrderValueEventListener;

    /**
     * Both Bluetooth fields are looked up again from the host activity on every order change that
     * reaches that step.
     */
    BluetoothAdapter bluetoothAdapter;
    BluetoothManager bluetoothManager;

    /**
     * Passes the layout resource to the base class, which inflates it.
     */
    public ServiceFragment() {
        super(R.layout.service_fragment);

    }

    @Override
    protected void initializeViews(View view) {
        Log.e("Current Page:", "ServiceFragment");

        rvRouteList = view.findViewById(R.id.rv_route_list);
        rvRouteList2 = view.findViewById(R.id.rv_route_list_2);
        nonPolledText = view.findViewById(R.id.none_polled_text);

        nonPolledLn = view.findViewById(R.id.none_polled_ln);
        nonPolledLn = view.findViewById(R.id.none_polled_ln);
        showPolledText = view.findViewById(R.id.none_polled_show);


        nestedScrollView = view.findViewById(R.id.layout_scorll);
        rlTitle = view.findViewById(R.id.rl_title);
        lnTransferUserInfo = view.findViewById(R.id.ln_transfer_user_info);

        ibMessage = view.findViewById(R.id.ib_message);
        ibPhone = view.findViewById(R.id.ib_phone);

        progressBar = view.findViewById(R.id.loadingBar);
    }

    @Override
    protected void setupViews() {
        // Each list gets its own vertical LinearLayoutManager, since a RecyclerView lays out no
        // items without one.
        rvRouteList.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        rvRouteList2.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
    }

    @Override
    protected void postInitViews() {

        // Order listener: every update of the order node runs this whole sequence again, including
        // the result read below.
        dailyWorkOrderValueEventListener = new ValueEventAdapter() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                try {
                    // A missing order node takes the else branch, which returns the user to the
                    // home screen.
                    if (dataSnapshot.exists()) {

                        dailyWorkOrder = dataSnapshot.getValue(DailyWorkOrder.class);

                        // A null or finished order stops handling here: the header is not touched,
                        // no result is read and doAction is not called.
                        if (dailyWorkOrder == null || dailyWorkOrder.isFinished()) {
                            return;
                        }

                        period = dailyWorkOrder.getPeriod();
                        dailyWorkOrder.getId();


                        // Transfer orders leave lnTransferUserInfo as it is; every other type
                        // hides it.
                        if (dailyWorkOrder.getServiceType() == ServiceType.TRANSFER) {

                            rlTitle.setVisibility(View.VISIBLE);
                            nestedScrollView.setVisibility(View.VISIBLE);


                        } else {

                            rlTitle.setVisibility(View.VISIBLE);
                            nestedScrollView.setVisibility(View.VISIBLE);
                            lnTransferUserInfo.setVisibility(View.GONE);
                        }

                        // Runs after the branch above has just made the title visible, so
                        // personnel orders end with the title hidden.
                        if (dailyWorkOrder.getServiceType() == ServiceType.PERSONNEL) {
                            rlTitle.setVisibility(View.GONE);
                        }

                        bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                        bluetoothAdapter = bluetoothManager.getAdapter();


                        // Duration is the start time minus now; for a start 60000 ms ahead the
                        // timer runs 60 s with a tick every 10000 ms, about six ticks.
                        if (dailyWorkOrder.getStartTime() != null && pbRemainingTimeCountDownTimer == null) {
                            pbRemainingTimeCountDownTimer = new CountDownTimerAdapter(dailyWorkOrder.getStartTime() - System.currentTimeMillis(), 10000) {

                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {

                                }
                            };
                            pbRemainingTimeCountDownTimer.start();
                        }

                        // Reads the result stored under the same order id once, rather than
                        // listening to it.
                        DBContext.getInstance().getDailyWorkOrderResultDAO().addListenerForSingleValueEvent(dailyWorkOrder.getId(), new ValueEventAdapter() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    // Work item id, id and shift are copied from the order onto
                                    // the loaded result, so the order's values win over whatever
                                    // was stored.
                                    dailyWorkOrderResult = dataSnapshot.getValue(DailyWorkOrderResult.class);
                                    dailyWorkOrderResult.setWorkItemId(dailyWorkOrder.getWorkItemId());
                                    dailyWorkOrderResult.setId(dailyWorkOrder.getId());
                                    dailyWorkOrderResult.setShift(dailyWorkOrder.getShift());

                                    // A stored result with a null status is treated as not yet set
                                    // up: its stop list is rebuilt and it is written back.
                                    if (dailyWorkOrderResult.getStatus() == null) { //null ise burdaki block calisacak
                                        List<ResultStopStatus> resultStopStatuses = new ArrayList<>();
                                        // Starts at -1 so the first increment gives 0; stops A, B,
                                        // C get positions 0, 1 and 2, all NOT_CHECKED.
                                        int position = -1;
                                        if (dailyWorkOrder.getStops() != null && dailyWorkOrder.getStops().size() > 0) {
                                            for (PinLocation pinLocation : dailyWorkOrder.getStops()) {
                                                position++;
                                                ResultStopStatus resultStopStatus = new ResultStopStatus();
                                                resultStopStatus.setPinLocation(pinLocation);
                                                resultStopStatus.setStopStatus(StopStatus.NOT_CHECKED);

                                                pinLocation.setOwnerId(pinLocation.getOwnerId());
                                                pinLocation.setSentNotifications(pinLocation.getSentNotifications());

                                                resultStopStatus.setCurrentPosition(position);

                                                resultStopStatuses.add(resultStopStatus);
                                            }
                                        }
                                        // A null or empty stop list on the order leaves an empty
                                        // list here, not null.
                                        dailyWorkOrderResult.setStopStatuses(resultStopStatuses);
                                        dailyWorkOrderResult.setStatus(ResultStatus.INITIAL);
                                        dailyWorkOrderResult.setBluetoothId("A8:1B:6A:85:C9:F3");

                                        // doAction runs in the completion callback whether or not
                                        // error is set.
                                        DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrder.getId(), dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(DatabaseError error, DatabaseReference ref) {
                                                doAction(dailyWorkOrder);

                                            }
                                        });
                                    } else {

                                        // The result already has a status, so nothing is written
                                        // and the subclass acts on it as loaded.
                                        doAction(dailyWorkOrder);
                                    }


                                } else if (dailyWorkOrder.isStops) {

                                    // No stored result and the order has per-passenger stops:
                                    // build a result nested by passenger, each with its own stop
                                    // list.
                                    dailyWorkOrderResult = new DailyWorkOrderResult();
                                    dailyWorkOrderResult.setWorkItemId(dailyWorkOrder.getWorkItemId());
                                    dailyWorkOrderResult.setId(dailyWorkOrder.getId());
                                    dailyWorkOrderResult.setGetInAction(dailyWorkOrder.getGetInAction().toString());

                                    // One entry per passenger location, in the order the work
                                    // order lists them.
                                    List<PassengerResultStopStatuses> passengerResultStopStatuses = new ArrayList<>();
                                    ResultStopStatus resultStopStatus;
                                    new SendStudentNotificationModel();

                                    if (dailyWorkOrder.getStopsPassenger() != null && dailyWorkOrder.getStopsPassenger().size() > 0) {
                                        for (PinLocationPassenger pinLocationPassenger : dailyWorkOrder.getStopsPassenger()) {
                                            PassengerResultStopStatuses passengerResultStopStatus = new PassengerResultStopStatuses();

                                            List<ResultStopStatus> resultStopStatuses = new ArrayList<>();
                                            Log.e(TAG, "ÜST");

                                            if (pinLocationPassenger.getStops() != null && pinLocationPassenger.getStops().size() > 0) {
                                                // Positions restart for every passenger, so two
                                                // stops give 0, 1 and the next passenger's three
                                                // give 0, 1, 2.
                                                int position = -1;
                                                for (PinLocation pinLocation : pinLocationPassenger.getStops()) {
                                                    Log.e(TAG, "ALT");
                                                    position++;
                                                    resultStopStatus = new ResultStopStatus();
                                                    resultStopStatus.setPinLocation(pinLocation);
                                                    resultStopStatus.setStopStatus(StopStatus.NOT_CHECKED);

                                                    pinLocation.setOwnerId(pinLocation.getOwnerId());
                                                    pinLocation.setLocation(pinLocation.getLocation());

                                                    pinLocation.setSentNotifications(pinLocation.getSentNotifications());

                                                    resultStopStatus.setCurrentPosition(position);

                                                    resultStopStatuses.add(resultStopStatus);
                                                }
                                                // The stop list is set only when at least one stop
                                                // was added, so a passenger without stops keeps the
                                                // entry's own default.
                                                if (resultStopStatuses.size() > 0)
                                                    passengerResultStopStatus.setStopStatuses(resultStopStatuses);
                                            }

                                            passengerResultStopStatus.setDescription(pinLocationPassenger.getDescription());
                                            passengerResultStopStatus.setTitle(pinLocationPassenger.getTitle());
                                            passengerResultStopStatus.setLocation(pinLocationPassenger.getLocation());
                                            // The passenger-level status is the plain string
                                            // NOT_CHECKED, while each stop uses the StopStatus
                                            // enum.
                                            passengerResultStopStatus.setPassengerStopStatus("NOT_CHECKED");
                                            passengerResultStopStatuses.add(passengerResultStopStatus);
                                        }

                                    }
                                    // Status INITIAL marks the new result as set up, so a later
                                    // read of this node goes to the branch that only calls
                                    // doAction.
                                    dailyWorkOrderResult.setPassengerStopStatuses(passengerResultStopStatuses);
                                    dailyWorkOrderResult.setStatus(ResultStatus.INITIAL);
                                    dailyWorkOrderResult.setBluetoothId("A8:1B:6A:85:C9:F3");

                                    // As above, the write must finish before doAction so the
                                    // subclass sees a result that is already stored.
                                    DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrder.getId(), dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(DatabaseError error, DatabaseReference ref) {
                                            doAction(dailyWorkOrder);

                                        }
                                    });

                                } else {
                                    // No stored result and no per-passenger stops: build a flat
                                    // stop list like the null-status branch, but in a new object
                                    // that also records the get-in action and has no shift set.
                                    dailyWorkOrderResult = new DailyWorkOrderResult();
                                    dailyWorkOrderResult.setWorkItemId(dailyWorkOrder.getWorkItemId());
                                    dailyWorkOrderResult.setId(dailyWorkOrder.getId());
                                    dailyWorkOrderResult.setGetInAction(dailyWorkOrder.getGetInAction().toString());

                                    List<ResultStopStatus> resultStopStatuses = new ArrayList<>();
                                    ResultStopStatus resultStopStatus;

                                    if (dailyWorkOrder.getStops() != null && dailyWorkOrder.getStops().size() > 0) {
                                        // Same position numbering as above: the first stop gets 0
                                        // and each next stop one more.
                                        int position = -1;
                                        for (PinLocation pinLocation : dailyWorkOrder.getStops()) {
                                            position++;
                                            resultStopStatus = new ResultStopStatus();
                                            resultStopStatus.setPinLocation(pinLocation);
                                            resultStopStatus.setStopStatus(StopStatus.NOT_CHECKED);

                                            pinLocation.setOwnerId(pinLocation.getOwnerId());

                                            pinLocation.setSentNotifications(pinLocation.getSentNotifications());

                                            resultStopStatus.setCurrentPosition(position);

                                            resultStopStatuses.add(resultStopStatus);
                                        }
                                    }


                                    dailyWorkOrderResult.setStopStatuses(resultStopStatuses);
                                    dailyWorkOrderResult.setStatus(ResultStatus.INITIAL);
                                    dailyWorkOrderResult.setBluetoothId("A8:1B:6A:85:C9:F3");

                                    // doAction is called only from this completion callback in
                                    // this branch, after the new result is written.
                                    DBContext.getInstance().getDailyWorkOrderResultDAO().setValue(dailyWorkOrder.getId(), dailyWorkOrderResult, new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(DatabaseError error, DatabaseReference ref) {
                                            doAction(dailyWorkOrder);

                                        }
                                    });

                                }

                            }
                        });

                    } else {
                        // The order node no longer exists: open the home screen with a fade, then
                        // finish the host activity so it is not left on the back stack.
                        Intent intent = new Intent(getContext(), HomeActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                        getActivity().finish();
                    }
                } catch (Exception ex) {

                    // Catches only what is thrown while this callback runs; the nested result
                    // callback runs later, outside this try.
                    ex.printStackTrace();
                }

            }
        };
    }


    /**
     * Shows the status info box and, once per result, the tutorial dialog; the result's status
     * must be non-null here because its layout is read without a check.
     */
    public void updateHeader(DailyWorkOrderResult result, DailyWorkOrder workOrder) {

        if (workOrder == null || result == null)
            return;

        // Stops the earlier info box timer so only one counts down at a time.
        if (infoBoxCountDownTimer != null) {
            infoBoxCountDownTimer.cancel();
        }

        // A layout of -1 means the status has no info box, so nothing is inflated and no timer
        // starts.
        if (result.getStatus().getLayout() != -1) {
            // Inflated with no parent and not attached, so it appears only if other code adds it
            // to a container.
            view = getBaseActivity().getLayoutInflater().inflate(result.getStatus().getLayout(), null, false);


            infoBoxCountDownTimer = new CountDownTimerAdapter(INFO_BOX_TIME_OUT, INFO_BOX_TIME_OUT / 5) {

                @Override
                public void onFinish() {
                }
            };
            infoBoxCountDownTimer.start();
            // When the start button flag is set, the timer is cancelled and started again from its
            // full 5000 ms.
            if (isStartBtnClick) {

                infoBoxCountDownTimer.cancel();
                infoBoxCountDownTimer.start();
            }

            // Only the two waiting statuses fill the remaining time text, using the start or
            // finish tolerance in minutes.
            if (result.getStatus() == ResultStatus.WAITING_FOR_START_TIME_VALIDATION) {
                ((TextView) view.findViewById(R.id.tv_remaining_time)).setText(getString(R.string.remaining_time, workOrder.getStartTimeToleranceInMinute()));
            } else if (result.getStatus() == ResultStatus.WAITING_FOR_FINISH_TIME_VALIDATION) {
                ((TextView) view.findViewById(R.id.tv_remaining_time)).setText(getString(R.string.remaining_time, workOrder.getFinishTimeToleranceInMinute()));
            }


        }

        // The shown flag is set only on this in-memory result and is not written to the database
        // in this method.
        if (!result.isTutorialShowed()) {
            try {
                // Transfer orders never get the tutorial, and their flag stays false.
                if (workOrder.getServiceType() != ServiceType.TRANSFER) {
                    TutorialDialogFragment.newInstance(workOrder.isShowTutorial(), workOrder.getStopChanges(), workOrder.getNotifications(), false, false, false, "").show(getActivity().getSupportFragmentManager(), TutorialDialogFragment.TAG);
                    result.setTutorialShowed(true);

                }

            } catch (Exception e) {
                // A failure while showing the dialog is printed and skipped, and the flag is then
                // not set.
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers the listener built in postInitViews; the first callback delivers the current
        // order node.
        DBContext.getInstance().getDailyWorkOrderDAO().addValueEventListener(getArguments().getLong(EXTRA_ORDER_ID), dailyWorkOrderValueEventListener);
    }

    @Override
    public void onStop() {
        // Cancels the countdown but leaves the field set, so the null check in the listener still
        // sees it.
        if (pbRemainingTimeCountDownTimer != null) {
            pbRemainingTimeCountDownTimer.cancel();
        }
        // Works only when the host is ServiceActivity; any other host throws on the cast, which is
        // caught and printed.
        try {
            ((ServiceActivity) getActivity()).closeLoadingDialog();
        } catch (Exception en) {
            en.printStackTrace();
        }

        // Removed with the same id and listener instance that onStart added, and before
        // super.onStop, so no more order updates reach a stopped fragment.
        DBContext.getInstance().getDailyWorkOrderDAO().removeValueEventListener(getArguments().getLong(EXTRA_ORDER_ID), dailyWorkOrderValueEventListener);
        super.onStop();
    }

    /**
     * Read by updateHeader to decide whether to restart the info box timer.
     */
    public boolean isStartBtnClick = false;

    /**
     * Only records the flag; it takes effect the next time updateHeader runs.
     */
    public void startBtnClick(boolean clicked) {
        isStartBtnClick = clicked;
    }

    /**
     * Called once per handled order update, after the result is stored or loaded; empty here, so
     * subclasses override it to act on the order and the result field.
     */
    public void doAction(DailyWorkOrder workOrder) {

    }


}
