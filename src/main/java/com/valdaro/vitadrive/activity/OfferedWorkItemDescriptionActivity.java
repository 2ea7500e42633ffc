/*
 * Shows one offered work item and sends the driver's answer to it. The offer and its id come from
 * intent extras, and the user id comes from an extra or from stored preferences.
 * WorkItemDetailFragment shows the details. Accept or reject disables both buttons and sends the
 * answer to the transfer endpoint or the general status endpoint, depending on the service type.
 * On status code 200 the offer is deleted through the offered work item DAO and the screen closes;
 * otherwise the buttons are enabled again and an error message appears.
 */
package com.valdaro.vitadrive.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.fragment.WorkItemDetailFragment;
import com.valdaro.vitadrive.model.DBContext;
import com.valdaro.vitadrive.model.entity.ServiceType;
import com.valdaro.vitadrive.model.entity.workItem.WorkItem;
import com.valdaro.vitadrive.rest.VitaREST;
import com.valdaro.vitadrive.rest.model.RESTResponse;
import com.valdaro.vitadrive.rest.model.WorkOfferStatusRequestModel;
import com.valdaro.vitadrive.utility.Vibration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One work item offer: its summary, accepted or rejected through REST (drive/workitem/status, statustransfer for
 * transfers); once the server has it, the offer leaves offeredWorkItems.
 */
public class OfferedWorkItemDescriptionActivity extends AbstractActivity {

    public static final String TAG = OfferedWorkItemDescriptionActivity.class.getName();

    public static final String EXTRA_USER_ID = OfferedWorkItemDescriptionActivity.class.getSimpleName() + "_extra_user_id";

    private WorkItem workItem;
    private long offeredWorkItemId;
    private long userId;
    private ImageView backBtn;
    private TextView lblName;
    private Button btnAccept, btnReject;

    public OfferedWorkItemDescriptionActivity() {
        super(R.layout.activity_offered_work_item_description);
    }

    @Override
    protected void preInitViews(Bundle savedInstanceState) {
        // The work item extra must be present, because it is dereferenced right away for the
        // default offer id.
        workItem = getIntent().getParcelableExtra(HomeActivity.OFFEREDWORKITEM);
        // Without an explicit offer id, the work item's own id is used.
        offeredWorkItemId = getIntent().getLongExtra(HomeActivity.OFFEREDWORKITEMID, workItem.getId());
        // -1 marks a missing extra, and the stored id replaces it. OfferedWorkItemsMenuBarActivity
        // passes -1 when it received no user id itself, so that case also ends up using the
        // preference.
        userId = getIntent().getLongExtra(EXTRA_USER_ID, -1);
        if (userId == -1)
            userId = sPref().getLong("extra_user_id");
    }

    @Override
    protected void initializeViews() {
        backBtn = findViewById(R.id.back_btn);
        lblName = findViewById(R.id.lbl_name);
        btnAccept = findViewById(R.id.btn_accept);
        btnReject = findViewById(R.id.btn_reject);
    }

    @Override
    protected void setupViews() {
        lblName.setText(workItem.getName());
        beginTransaction()
                .replace(R.id.fl_offer_detail, WorkItemDetailFragment.newInstance(workItem))
                .commit();
    }

    @Override
    protected void registerViewEvents() {
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibration.doClick();
                sendStatus(true);
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibration.doClick();
                sendStatus(false);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibration.doClick();
                finish();
            }
        });
    }

    private void sendStatus(final boolean accepted) {
        // Both buttons stay disabled until a reply or failure arrives, so a second tap cannot send
        // another status while one is pending.
        btnAccept.setEnabled(false);
        btnReject.setEnabled(false);

        WorkOfferStatusRequestModel requestModel = new WorkOfferStatusRequestModel(offeredWorkItemId, userId, accepted);
        Callback<RESTResponse<Long>> callback = new Callback<RESTResponse<Long>>() {
            @Override
            public void onResponse(Call<RESTResponse<Long>> call, Response<RESTResponse<Long>> response) {
                // Only a body with status code 200 counts as success. An HTTP error without a body
                // also goes to failed().
                if (response.body() != null && response.body().getStatusCode() == 200) {
                    // Deletes the answered offer by its id before the screen closes.
                    DBContext.getInstance().getOfferedWorkItemDAO().delete(offeredWorkItemId);
                    Toast.makeText(getApplicationContext(), accepted ? "İş kalemi teklifi kabul edildi." : "İş kalemi teklifi reddedildi.", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    failed();
                }
            }

            @Override
            public void onFailure(Call<RESTResponse<Long>> call, Throwable t) {
                Log.e(TAG, "offer status not sent", t);
                failed();
            }
        };

        // Transfer offers go to a separate endpoint with the same request model and callback.
        if (workItem.getServiceType() == ServiceType.TRANSFER)
            VitaREST.getInstance().setWorkOfferTransferStatus(requestModel, callback);
        else
            VitaREST.getInstance().setWorkOfferStatus(requestModel, callback);
    }

    /**
     * Enables both buttons again so the driver can retry.
     */
    private void failed() {
        btnAccept.setEnabled(true);
        btnReject.setEnabled(true);
        Toast.makeText(getApplicationContext(), R.string.vita_server_error, Toast.LENGTH_SHORT).show();
    }
}
