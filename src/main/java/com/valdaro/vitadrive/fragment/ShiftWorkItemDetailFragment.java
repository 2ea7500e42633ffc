/*
 * Shows a work item's title, company, description and service number from its arguments. It then
 * requests the shifts for the work item id and lists them with ShiftDetailAdapter. Create it
 * through newInstance, because setupViews reads the item from the arguments and does nothing
 * without them. The no-shift label appears when the request fails or returns no entries.
 */
package com.valdaro.vitadrive.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.adapter.ShiftDetailAdapter;
import com.valdaro.vitadrive.model.entity.workItem.WorkItem;
import com.valdaro.vitadrive.rest.VitaREST;
import com.valdaro.vitadrive.rest.model.RESTResponse;
import com.valdaro.vitadrive.rest.model.ShiftResponseModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Summary of a shift personnel service: its shift hours (REST Service/GetServiceShifts/{work item id}), each with its route.
 */
public class ShiftWorkItemDetailFragment extends AbstractFragment {

    public static final String TAG = ShiftWorkItemDetailFragment.class.getName();

    public static final String EXTRA_WORK_ITEM = ShiftWorkItemDetailFragment.class.getSimpleName() + "_extra_work_item";

    private TextView lblServiceType, lblCompanyName, lblDescription, lblServiceNumber, lblNoShift;
    private RecyclerView rvShiftList;

    public ShiftWorkItemDetailFragment() {
        super(R.layout.fragment_shift_work_item_detail);
    }

    public static ShiftWorkItemDetailFragment newInstance(WorkItem workItem) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_WORK_ITEM, workItem);
        ShiftWorkItemDetailFragment shiftWorkItemDetailFragment = new ShiftWorkItemDetailFragment();
        shiftWorkItemDetailFragment.setArguments(bundle);
        return shiftWorkItemDetailFragment;
    }

    @Override
    protected void initializeViews(View view) {
        lblServiceType = view.findViewById(R.id.lbl_service_type);
        lblCompanyName = view.findViewById(R.id.lbl_company_name);
        lblDescription = view.findViewById(R.id.lbl_description);
        lblServiceNumber = view.findViewById(R.id.lbl_service_number);
        lblNoShift = view.findViewById(R.id.lbl_no_shift);
        rvShiftList = view.findViewById(R.id.rv_shift_list);
        // The layout manager is set here, so the list is ready for an adapter whenever the
        // response arrives.
        rvShiftList.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
    }

    @Override
    protected void setupViews() {
        // Without arguments, no text is set and no request is sent.
        if (getArguments() == null)
            return;

        WorkItem workItem = getArguments().getParcelable(EXTRA_WORK_ITEM);
        lblServiceType.setText(workItem.getTitle());
        lblCompanyName.setText(workItem.getCompanyName());
        lblDescription.setText(workItem.getDescription());
        // The service number is filled in only for items that have personnel service data;
        // otherwise the label keeps its layout text.
        if (workItem.getPersonnelService() != null)
            lblServiceNumber.setText(getString(R.string.service_number, workItem.getPersonnelService().getServiceNumber()));

        VitaREST.getInstance().getShiftService(workItem.getId(), new Callback<RESTResponse<List<ShiftResponseModel>>>() {
            @Override
            public void onResponse(Call<RESTResponse<List<ShiftResponseModel>>> call, Response<RESTResponse<List<ShiftResponseModel>>> response) {
                // The response can arrive after the fragment is detached, in which case views and
                // getBaseActivity are not touched.
                if (!isAdded())
                    return;

                // A missing body or null data counts as no shifts, the same as an empty list.
                List<ShiftResponseModel> shifts = response.body() != null ? response.body().getData() : null;
                boolean found = shifts != null && !shifts.isEmpty();
                lblNoShift.setVisibility(found ? View.GONE : View.VISIBLE);
                // The adapter is set only when shifts exist, so an empty result leaves the list
                // without an adapter.
                if (found)
                    rvShiftList.setAdapter(new ShiftDetailAdapter(getBaseActivity(), shifts));
            }

            @Override
            public void onFailure(Call<RESTResponse<List<ShiftResponseModel>>> call, Throwable t) {
                Log.e(TAG, "shifts not read", t);
                if (isAdded())
                    lblNoShift.setVisibility(View.VISIBLE);
            }
        });
    }
}
