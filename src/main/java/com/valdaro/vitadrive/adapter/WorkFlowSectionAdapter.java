/*
 * Builds a two-level daily work flow list. Each outer row is one DailyWorkFlowResponseModel
 * section with its description, total minutes, total kilometres, a type label and an icon. Each
 * section also holds a nested vertical RecyclerView of its items, driven by
 * WorkFlowSectionItemAdapter. Every nested adapter gets this adapter as its WorkFlowClickInterface
 * together with its section index. This adapter passes the three actions, with the positions
 * unchanged, on to the interface the caller supplied.
 */
package com.valdaro.vitadrive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.base.interfaces.WorkFlowClickInterface;
import com.valdaro.vitadrive.model.entity.DailyWorkFlowResponseModel;
import com.valdaro.vitadrive.model.entity.ServiceType;

import java.util.ArrayList;
import java.util.List;

public class WorkFlowSectionAdapter extends RecyclerView.Adapter<WorkFlowSectionAdapter.ViewHolder>
implements WorkFlowClickInterface{
    Context context;
    /**
     * The empty initial list is always replaced by the constructor argument.
     */
    List<DailyWorkFlowResponseModel> workFlowList = new ArrayList<>();
    /**
     * Holds the position of the section bound most recently. Nested item callbacks do not read it;
     * they use the index given to each nested adapter.
     */
    int sectionPosition = 0;
    /**
     * Outer receiver for the actions that nested item rows report through this adapter.
     */
    WorkFlowClickInterface workFlowClickInterface;


    public WorkFlowSectionAdapter(Context context, List<DailyWorkFlowResponseModel> workFlowList, WorkFlowClickInterface workFlowClickInterface) {
        this.context = context;
        this.workFlowList = workFlowList;
        this.workFlowClickInterface = workFlowClickInterface;
    }

    /**
     * Each section row keeps its header views and its own nested RecyclerView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView lblServiceType,lblServiceName,lblTotalTime,lblTotalDistance;
        ImageView ivServiceType;
        RecyclerView recyclerView;
        Context context;

        public ViewHolder(View view) {
            super(view);
            context = context;

            recyclerView = view.findViewById(R.id.recycler_view);
            lblServiceType = view.findViewById(R.id.lbl_service_type);
            lblServiceName = view.findViewById(R.id.lbl_service_name);
            lblTotalTime = view.findViewById(R.id.lbl_total_time);
            lblTotalDistance = view.findViewById(R.id.lbl_total_distance);
            ivServiceType = view.findViewById(R.id.iv_service_type);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_work_flow_section, parent, false);
        return new ViewHolder(view);    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int sectionPosition) {
        this.sectionPosition = sectionPosition;
        holder.lblServiceName.setText(workFlowList.get(sectionPosition).getServiceDescription());
        // Totals are joined as they are onto fixed prefixes. For example, a duration of 45 and a
        // distance of 12.5 give "Toplam Süre 45 dk" and "Toplam Mesafe 12.5 km".
        holder.lblTotalTime.setText("Toplam Süre " +workFlowList.get(sectionPosition).getTotalDuration()+" dk");
        holder.lblTotalDistance.setText("Toplam Mesafe "+workFlowList.get(sectionPosition).getTotalDistance()+" km");

        // Each ServiceType's getText is a string resource id. It is resolved through context and
        // compared with equals to the model's type string, and the first match sets the label and
        // icon. If nothing matches, the row keeps its recycled label and icon. A null type from
        // the model throws NullPointerException here.
        if (workFlowList.get(sectionPosition).getServiceType().equals(context.getString(ServiceType.PERSONNEL.getText()))){
            holder.lblServiceType.setText(ServiceType.PERSONNEL.getText());
            holder.ivServiceType.setImageResource(R.drawable.personel_servis);
        }
        else if (workFlowList.get(sectionPosition).getServiceType().equals(context.getString(ServiceType.RING.getText()))){
            holder.lblServiceType.setText(ServiceType.RING.getText());
            holder.ivServiceType.setImageResource(R.drawable.ring_servis);
        }
        else if (workFlowList.get(sectionPosition).getServiceType().equals(context.getString(ServiceType.SCHOOL.getText()))){
            holder.lblServiceType.setText(ServiceType.SCHOOL.getText());
            holder.ivServiceType.setImageResource(R.drawable.okul_servis);
        }
        else if (workFlowList.get(sectionPosition).getServiceType().equals(context.getString(ServiceType.TOUR_GUIDE.getText()))){
            holder.lblServiceType.setText(ServiceType.TOUR_GUIDE.getText());
            holder.ivServiceType.setImageResource(R.drawable.rehber_servis);
        }
        else if (workFlowList.get(sectionPosition).getServiceType().equals(context.getString(ServiceType.TRANSFER.getText()))){
            holder.lblServiceType.setText(ServiceType.TRANSFER.getText());
            holder.ivServiceType.setImageResource(R.drawable.transfer_servis);
        }
        else if (workFlowList.get(sectionPosition).getServiceType().equals(context.getString(ServiceType.PRIVATE.getText()))){
            holder.lblServiceType.setText(ServiceType.PRIVATE.getText());
            holder.ivServiceType.setImageResource(R.drawable.transfer_ozel_hover);
        }
        else if (workFlowList.get(sectionPosition).getServiceType().equals(context.getString(ServiceType.VARDIYA.getText()))){
            holder.lblServiceType.setText(ServiceType.VARDIYA.getText());
            holder.ivServiceType.setImageResource(R.drawable.personel_servis);
        }

            // Every bind builds a fresh nested adapter and layout manager for this section's
            // items. Passing sectionPosition lets item callbacks report which section they belong
            // to. setHasFixedSize tells RecyclerView that item changes do not resize the view.
            holder.recyclerView.setHasFixedSize(true);
            WorkFlowSectionItemAdapter adapter = new WorkFlowSectionItemAdapter(context, workFlowList.get(sectionPosition).getItems(), this, sectionPosition);
            holder.recyclerView.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            holder.recyclerView.setLayoutManager(layoutManager);

    }

    @Override
    public int getItemCount() {
        // Both branches give the list size, so an empty list shows no sections.
        return workFlowList.size() != 0 ? workFlowList.size() : 0;
    }

    /**
     * Called by the nested adapters. The section and item indices reach the outer interface
     * unchanged, so a call with (1, 2) arrives as (1, 2); the two methods below do the same.
     */
    @Override
    public void onSiradakiIsAction(int sectionPosition, int itemPosition) {
        workFlowClickInterface.onSiradakiIsAction(sectionPosition, itemPosition);
    }

    @Override
    public void onServisSaatiAction(int sectionPosition, int itemPosition) {
        workFlowClickInterface.onServisSaatiAction(sectionPosition, itemPosition);
    }

    @Override
    public void onBaslayacakAction(int sectionPosition, int itemPosition) {
        workFlowClickInterface.onBaslayacakAction(sectionPosition, itemPosition);
    }
}
