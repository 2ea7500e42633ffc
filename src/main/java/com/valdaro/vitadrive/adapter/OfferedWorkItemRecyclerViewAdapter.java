/*
 * Binds a list of offered work items to row_work_item rows in a RecyclerView. Each row gets a
 * title, a name, a service label, a description and a service icon, chosen by the item's service
 * type. The adapter keeps the caller's list by reference, so getItemCount, binding and the click
 * handler all read the same list. A tap on a row stores the tapped item, rebinds every row with
 * notifyDataSetChanged, and then passes the row position to the OfferedWorkItemClick listener.
 */
package com.valdaro.vitadrive.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.activity.AbstractActivity;
import com.valdaro.vitadrive.base.interfaces.OfferedWorkItemClick;
import com.valdaro.vitadrive.base.interfaces.RecyclerViewClickListener;
import com.valdaro.vitadrive.model.entity.workItem.WorkItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OfferedWorkItemRecyclerViewAdapter extends RecyclerView.Adapter<OfferedWorkItemRecyclerViewAdapter.ViewHolder> {
    public static final String TAG = OfferedWorkItemRecyclerViewAdapter.class.getName();
    private RecyclerViewClickListener clickListener;
    /**
     * Shared with the caller and read by index when binding and when clicking, so every position
     * handed out must stay within this list's size.
     */
    private final ArrayList<WorkItem> workItems;
    /**
     * Used here only to resolve the service_number string resource with its format argument.
     */
    private AbstractActivity abstractActivity;
    /**
     * Set to the tapped item in the click handler, just before all rows are rebound.
     */
    private WorkItem currentWorkItem;
    OfferedWorkItemClick listener;

    public OfferedWorkItemRecyclerViewAdapter(AbstractActivity abstractActivity, ArrayList<WorkItem> workItems, OfferedWorkItemClick listener) {
        this.abstractActivity = abstractActivity;
        this.workItems = workItems;
        this.listener = listener;
        Log.e("CurrentPage ","OfferedWorkItemRecyclerViewAdapter");
    }

    /**
     * Looks up the row's child views once per inflated row, so later binds of a recycled row skip
     * the findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llContainer;
        TextView lblTitle;
        TextView lblName;
        TextView lblServiceLabel;
        ImageView ivServiceType;
        TextView lblDescription;
        View vwCardEdge;


        public ViewHolder(View view) {
            super(view);
            llContainer = view.findViewById(R.id.ll_container);
            lblTitle = view.findViewById(R.id.lbl_title);
            lblName = view.findViewById(R.id.lbl_name);
            lblServiceLabel = view.findViewById(R.id.lbl_service_label);
            ivServiceType = view.findViewById(R.id.iv_service_type);
            lblDescription = view.findViewById(R.id.lbl_description);
            vwCardEdge = view.findViewById(R.id.vw_card_edge);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_work_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final WorkItem workItem = workItems.get(position);

        holder.lblTitle.setText(workItem.getTitle());
        holder.lblName.setText(workItem.getName());
        // The service type decides where both labels come from. The four numbered types format
        // service_number with that service's number and use the item's own description. TRANSFER
        // and PRIVATE show the start time and the start location instead. Any other type falls to
        // default and leaves the label, description and icon as the recycled row last had them.
        switch (workItem.getServiceType()) {
            case PERSONNEL:
                // A null service number is passed to the format as an empty string, so the
                // placeholder is filled with nothing.
                holder.lblServiceLabel.setText(abstractActivity.getString(R.string.service_number, workItem.getPersonnelService().getServiceNumber() != null ? workItem.getPersonnelService().getServiceNumber() : ""));


                holder.lblDescription.setText(workItem.getDescription() != null ? workItem.getDescription() : "");

                Picasso.get().load(R.drawable.personel_servisi_hover).into(holder.ivServiceType);
                break;
            case RING:
                holder.lblServiceLabel.setText(abstractActivity.getString(R.string.service_number, workItem.getRingService().getServiceNumber() != null ? workItem.getRingService().getServiceNumber() : ""));

                holder.lblDescription.setText(workItem.getDescription() != null ? workItem.getDescription() : "");

                Picasso.get().load(R.drawable.ring_hover).into(holder.ivServiceType);
                break;
            case SCHOOL:
                holder.lblServiceLabel.setText(abstractActivity.getString(R.string.service_number, workItem.getSchoolService().getServiceNumber()));
                holder.lblDescription.setText(workItem.getDescription() != null ? workItem.getDescription() : "");

                Picasso.get().load(R.drawable.school_service_icon).into(holder.ivServiceType);
                break;
            case TOUR_GUIDE:
                holder.lblServiceLabel.setText(abstractActivity.getString(R.string.service_number, workItem.getTourGuideService().getServiceNumber()));

                holder.lblDescription.setText(workItem.getDescription() != null ? workItem.getDescription() : "");

                Picasso.get().load(R.drawable.rehber_hover).into(holder.ivServiceType);
                break;
            case TRANSFER:
                // Null start time or start location becomes empty text instead of being passed to
                // setText.
                holder.lblServiceLabel.setText(workItem.getTransferService().getStartTime() != null ? workItem.getTransferService().getStartTime() : "");

                holder.lblDescription.setText(workItem.getTransferService().getStartLocation() != null ? workItem.getTransferService().getStartLocation() : "");

                Picasso.get().load(R.drawable.transfer_service_icon).into(holder.ivServiceType);
                break;
            case PRIVATE:
                holder.lblServiceLabel.setText(workItem.getPrivateService().getStartTime() != null ? workItem.getPrivateService().getStartTime() : "");

                holder.lblDescription.setText(workItem.getPrivateService().getStartLocation() != null ? workItem.getPrivateService().getStartLocation() : "");

                Picasso.get().load(R.drawable.transfer_ozel_hover).into(holder.ivServiceType);
                break;
            default:
                break;
        }

        // Each bind sets a new listener that replaces the one from any earlier bind of this row;
        // the handler uses the position captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early when the captured position equals NO_POSITION.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                currentWorkItem = workItems.get(position);
                // Rebinds every row before the listener is told, so the rows are redrawn after
                // currentWorkItem changes.
                notifyDataSetChanged();

                // The listener receives the index into workItems, not the WorkItem itself.
                listener.onOfferedWorkItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return workItems.size();
    }
}
