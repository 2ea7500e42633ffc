/*
 * Offers emergency and status actions for a work order. newInstance packs the user id,
 * coordinates, work-order id, DailyWorkOrder, its result and a type into the arguments.
 * initializeView only finds the views and wires the close label. onStart reads the type to show or
 * hide the delegate and delay rows, then attaches the click handlers. Crash, breakdown and ticket
 * share one handler: it saves a Help record built from the row's tag and the arguments, then
 * replaces this dialog with SupportTeamInfoDialogFragment. Delegate and delay start their
 * activities with the work order, and feedback sends a fixed web address to ACTION_VIEW.
 */
package com.valdaro.vitadrive.fragment.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.activity.DelayActivity;
import com.valdaro.vitadrive.activity.DelegateActivity;
import com.valdaro.vitadrive.model.DBContext;
import com.valdaro.vitadrive.model.entity.Help;
import com.valdaro.vitadrive.model.entity.Location;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrder;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrderResult;
import com.valdaro.vitadrive.utility.Vibration;

public class EmergencyStatusReportDialogFragment extends AbstractDialogFragment {

    /**
     * Keys are prefixed with the simple class name. EXTRA_WORK_ORDER_ID and
     * EXTRA_DAILIY_WORK_ORDER are also used as the intent extra names sent to DelegateActivity and
     * DelayActivity.
     */
    public final static String EXTRA_USER_ID = EmergencyStatusReportDialogFragment.class.getSimpleName() + "_extra_user_id";
    public final static String EXTRA_LATITUDE = EmergencyStatusReportDialogFragment.class.getSimpleName() + "_extra_latitude";
    public final static String EXTRA_LONGITUDE = EmergencyStatusReportDialogFragment.class.getSimpleName() + "_extra_longitude";
    public final static String EXTRA_WORK_ORDER_ID = EmergencyStatusReportDialogFragment.class.getSimpleName() + "_work_order_id";
    public final static String EXTRA_DAILIY_WORK_ORDER = EmergencyStatusReportDialogFragment.class.getSimpleName() + "_daily_work_order";
    public final static String TYPE= EmergencyStatusReportDialogFragment.class.getSimpleName() + "_type";
    public final static String DAILY_WORK_ORDER_RESULT= EmergencyStatusReportDialogFragment.class.getSimpleName() + "_daily_work_order_result";
    public static String TAG = EmergencyStatusReportDialogFragment.class.getName();
    private LinearLayout llCrash;
    private LinearLayout llBreakDown;
    private LinearLayout llTicketReport;
    private LinearLayout llFeedBack;
    private LinearLayout llDelegate;
    private LinearLayout llDelay;
    DailyWorkOrderResult dailyWorkOrderResult;
    private TextView lblDelegate;
    private TextView lblDelay;
    /**
     * Holds 1 until onStart reads the TYPE argument. A value of 0 hides the delegate and delay
     * rows, and any other value shows them.
     */
    int type=1;
    /**
     * Every input goes into the arguments bundle rather than into fields, so the values survive
     * when the fragment is recreated.
     */
    public static EmergencyStatusReportDialogFragment newInstance(DailyWorkOrder dailyWorkOrder, long userId, double latitude, double longitude, long workOrderId, int type, DailyWorkOrderResult dailyWorkOrderResult) {
        Bundle args = new Bundle();
        args.putLong(EXTRA_USER_ID, userId);
        args.putDouble(EXTRA_LATITUDE, latitude);
        args.putDouble(EXTRA_LONGITUDE, longitude);
        args.putLong(EXTRA_WORK_ORDER_ID, workOrderId);
        args.putParcelable(EmergencyStatusReportDialogFragment.EXTRA_DAILIY_WORK_ORDER ,dailyWorkOrder);
        args.putParcelable(DAILY_WORK_ORDER_RESULT,dailyWorkOrderResult);
        args.putInt(TYPE ,type);
        EmergencyStatusReportDialogFragment fragment = new EmergencyStatusReportDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected View initializeView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emergency_status_report_dialog, container);
        llCrash = (LinearLayout) view.findViewById(R.id.ll_crash);
        llBreakDown = (LinearLayout) view.findViewById(R.id.ll_breakdown);
        llTicketReport = (LinearLayout) view.findViewById(R.id.ll_ticket_report);

        llFeedBack = (LinearLayout) view.findViewById(R.id.ll_feedback);
        llDelegate = (LinearLayout) view.findViewById(R.id.ll_delegate);
        llDelay = (LinearLayout) view.findViewById(R.id.ll_delay);
        TextView lblClose = (TextView) view.findViewById(R.id.lbl_close);
        lblDelay = (TextView) view.findViewById(R.id.lbl_delay);

        lblDelegate = (TextView) view.findViewById(R.id.lbl_delegate);





        // Close only vibrates and dismisses. No Help record is saved.
        lblClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibration.doClick();
                dismiss();
            }
        });



        return view;
    }
    @Override
    public void onStart() {
        super.onStart();

        // With no dialog, neither visibility nor click handlers are set up.
        if (getDialog() == null)
            return;

        // getInt returns 0 for a missing key, which would hide both rows.
        type=getArguments().getInt(TYPE);
        if (type==0){
            llDelegate.setVisibility(View.GONE);
            llDelay.setVisibility(View.GONE);
        }else{
            llDelegate.setVisibility(View.VISIBLE);
            llDelay.setVisibility(View.VISIBLE);
        }

        // onStart runs each time the dialog becomes visible. setOnClickListener replaces the
        // earlier handlers instead of adding more.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibration.doClick();
                Help help = new Help();
                // Every row using this handler needs a tag in the layout. Its string is the only
                // thing that tells crash, breakdown and ticket apart in the saved record.
                help.setText(v.getTag().toString());
                help.setTimestamp(System.currentTimeMillis());
                help.setUserId(getArguments().getLong(EXTRA_USER_ID));

                Location location = new Location();
                location.setLatitude(getArguments().getDouble(EXTRA_LATITUDE));
                location.setLongitude(getArguments().getDouble(EXTRA_LONGITUDE));

                help.setLocation(location);
                // The Help record is linked through the work-order id argument, not through the
                // parcelled DailyWorkOrder.
                help.setDailyWorkOrderId(getArguments().getLong(EXTRA_WORK_ORDER_ID));

                // The record is saved before the dialog is dismissed.
                DBContext.getInstance().getHelpDAO().save(help);

                dismiss();

                // Shown through the host activity's fragment manager because this dialog has just
                // been dismissed. This needs a host that is an AbstractActivity.
                SupportTeamInfoDialogFragment.newInstance().show(getBaseActivity().getSupportFragmentManager(), SupportTeamInfoDialogFragment.TAG);
            }
        };

        llCrash.setOnClickListener(onClickListener);
        llBreakDown.setOnClickListener(onClickListener);
        llTicketReport.setOnClickListener(onClickListener);
        llDelegate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegate and delay do not dismiss this dialog, so it is still open when the
                // started activity returns.
                DailyWorkOrder dailyWorkOrder = getArguments().getParcelable(EXTRA_DAILIY_WORK_ORDER);

                Intent intent = new Intent(getContext(), DelegateActivity.class);
                intent.putExtra(EXTRA_WORK_ORDER_ID, getArguments().getLong(EXTRA_WORK_ORDER_ID));
                intent.putExtra(EXTRA_DAILIY_WORK_ORDER, dailyWorkOrder);
                startActivity(intent);
            }
        });
        llDelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DailyWorkOrder dailyWorkOrder = getArguments().getParcelable(EXTRA_DAILIY_WORK_ORDER);

                Intent intent = new Intent(getContext(), DelayActivity.class);
                intent.putExtra(EXTRA_WORK_ORDER_ID, getArguments().getLong(EXTRA_WORK_ORDER_ID));
                intent.putExtra(EXTRA_DAILIY_WORK_ORDER, dailyWorkOrder);

                startActivity(intent);
            }
        });
        llFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("http://driver-support.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });


    }


}
