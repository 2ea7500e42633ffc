/*
 * Lets the driver mark a daily work order as delayed by a typed count and sends this to the REST
 * reject service. setupViews reads intent extras, including a parcelled DailyWorkOrder whose
 * number, description, start date and period fill the info label. The OK button parses the count
 * into a DelayRequestModel with reject type 1 and blank driver fields. It then shows a blurred
 * loader and calls VitaREST.getRejectservice. The screen closes only when the HTTP call succeeds
 * and the body reports status code 200; every other outcome leaves the form open.
 */
package com.valdaro.vitadrive.activity;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.fragment.dialog.EmergencyStatusReportDialogFragment;
import com.valdaro.vitadrive.fragment.dialog.LoadingDialogFragment;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrder;
import com.valdaro.vitadrive.rest.VitaREST;
import com.valdaro.vitadrive.rest.model.DelayRequestModel;
import com.valdaro.vitadrive.rest.model.RESTResponse;
import com.valdaro.vitadrive.utility.Vibration;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DelayActivity extends AbstractActivity {
    ImageButton ibBack;
    EditText etDelayCount;
    /**
     * Raw text of the delay field, read again on each OK press.
     */
    String delayCount;
    Button btnOk;
    long userID;
    long workOrderId;
    /**
     * Id of the order sent to the service. It is read from the same extra as workOrderId but
     * defaults to -1 rather than 0 when the extra is absent.
     */
    long dailyWorkOrderId;
    /**
     * Null when the intent carries no parcelled order.
     */
    DailyWorkOrder dailyWorkOrder;
    TextView lblServiceInfo;
    double latitude;
    double longitude;
    boolean isSupportDialog = false;
    DelayRequestModel delayRequestModel;
    static final int DEFAULT_BLUR_RADIUS = 8;
    static final float DEFAULT_BLUR_DOWN_SCALE_FACTOR = 4f;

    public DelayActivity() {
        super(R.layout.activity_delay);
    }

    @Override
    protected void initializeViews() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        etDelayCount = (EditText) findViewById(R.id.et_delay_count);
        btnOk = (Button) findViewById(R.id.btn_ok);
        lblServiceInfo = (TextView) findViewById(R.id.lbl_service_info);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        userID = getIntent().getLongExtra(EmergencyStatusReportDialogFragment.EXTRA_USER_ID, 0);
        workOrderId = getIntent().getLongExtra(EmergencyStatusReportDialogFragment.EXTRA_WORK_ORDER_ID, 0);
        latitude = getIntent().getDoubleExtra(EmergencyStatusReportDialogFragment.EXTRA_LATITUDE, 0);
        longitude = getIntent().getDoubleExtra(EmergencyStatusReportDialogFragment.EXTRA_LONGITUDE, 0);
        dailyWorkOrder = getIntent().getParcelableExtra(EmergencyStatusReportDialogFragment.EXTRA_DAILIY_WORK_ORDER);
        dailyWorkOrderId = getIntent().getLongExtra(EmergencyStatusReportDialogFragment.EXTRA_WORK_ORDER_ID, -1);
        // Without a parcelled order, the label keeps whatever text the layout defines.
        if (dailyWorkOrder != null) {
            // Date treats getStartTime as milliseconds since the epoch.
            final Date startTimeDate = new Date(dailyWorkOrder.getStartTime());
            // Formats in the device's default time zone as two-digit day, month and year joined by
            // slashes.
            final String startDate = new SimpleDateFormat("dd/MM/yy").format(startTimeDate);
            // Period 0 selects the morning wording ("Sabah") and any other value selects the
            // evening wording ("Akşam"). The rest of the sentence is identical in both cases.
            if (dailyWorkOrder.getPeriod() == 0)
                lblServiceInfo.setText(dailyWorkOrder.getServiceNumber() + " Numaralı " + dailyWorkOrder.getDescription() + ", " + startDate + " - Sabah tarihli servisi gecikeceğim olarak işaretliyorsunuz.");
            else
                lblServiceInfo.setText(dailyWorkOrder.getServiceNumber() + " Numaralı " + dailyWorkOrder.getDescription() + ", " + startDate + " - Akşam tarihli servisi gecikeceğim olarak işaretliyorsunuz.");
        }

    }

    @Override
    protected void registerViewEvents() {
        super.registerViewEvents();

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DelayActivity.this.onBackPressed();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delayCount = etDelayCount.getText().toString();
                // An empty field does nothing: no request is sent and no message is shown. Both
                // checks match only the empty string.
                if (delayCount.matches("") || delayCount.equals(""))
                    ;
                else {
                    // The user id sent comes from stored preferences under "extra_user_id", not
                    // from the userID intent extra.
                    Long userId = sPref().getLong("extra_user_id");
                    delayRequestModel = new DelayRequestModel();
                    delayRequestModel.setId(dailyWorkOrderId);
                    delayRequestModel.setUserId(userId);
                    // The typed text is read as a decimal int, so "15" becomes a lateSpan of 15.
                    delayRequestModel.setLateSpan(Integer.parseInt(delayCount));
                    delayRequestModel.setDriverName("");
                    delayRequestModel.setDriverPhone("");
                    delayRequestModel.setPlate("");
                    // A delay request carries reject type 1, with driver name, phone and plate
                    // sent as empty strings.
                    delayRequestModel.setRejectType(1);

                    // The loader opens before the call, and both callbacks close it.
                    openLoadingDialog();
                    VitaREST.getInstance().getRejectservice(delayRequestModel, new Callback<RESTResponse<Boolean>>() {
                        @Override
                        public void onResponse(Call<RESTResponse<Boolean>> call, Response<RESTResponse<Boolean>> response) {
                            closeLoadingDialog();
                            // Only an HTTP success whose body reports status 200 closes the
                            // screen. Any other status just removes the loader and keeps the typed
                            // count.
                            if (response.isSuccessful()) {
                                if (response.body().getStatusCode() == 200) {
                                    DelayActivity.this.onBackPressed();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<RESTResponse<Boolean>> call, Throwable t) {
                            // A failed call is only logged under the tag "Error"; the user sees no
                            // message and can press OK again.
                            Log.e("Error", t.getMessage());
                            closeLoadingDialog();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Both the back arrow and the support dialog's close link come through here. finish() then
        // closes the screen.
        super.onBackPressed();
        finish();
    }

    // Show Support Team Info Dialog
    public void showSupportTeamInfoDialog() {
        // Records that the support dialog has been shown.
        isSupportDialog = true;
        final Dialog dialog = new Dialog(DelayActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.fragment_support_team_info_dialog);
        // Back presses and outside taps cannot dismiss the dialog; only the close label ends it,
        // and it also leaves the screen.
        dialog.setCancelable(false);

        final TextView lblCancel = (TextView) dialog.findViewById(R.id.lbl_close);
        lblCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibration.doClick();
                dialog.dismiss();
                DelayActivity.this.onBackPressed();
            }
        });
        dialog.show();
    }

    // Open & Close Loading Dialog
    public void openLoadingDialog() {
        final LoadingDialogFragment fragment =
                LoadingDialogFragment.newInstance(DEFAULT_BLUR_RADIUS, DEFAULT_BLUR_DOWN_SCALE_FACTOR, true, false);

        // The tag "blur_loading_dialog" links this method to closeLoadingDialog, which finds the
        // fragment by the same tag.
        fragment.show(this.getFragmentManager(), "blur_loading_dialog");
    }

    public void closeLoadingDialog() {
        final LoadingDialogFragment fragment = (LoadingDialogFragment) getFragmentManager().findFragmentByTag("blur_loading_dialog");
        // A null lookup, meaning no loader is showing, is ignored.
        if (fragment != null)
            fragment.dismiss();
    }

}
