/*
 * Shows daily calendar log entries in a RecyclerView, one row_calendar_row layout per entry. The
 * owning CalendarActivity hands over a list through setLogs, which replaces the shown data and
 * rebinds every row; until then the list is empty and no rows appear. Each bind fills the company
 * name, a service number line formatted from a string resource of the activity, and the
 * description. It also picks an icon from the service type and tints it by the entry's status.
 */
package com.valdaro.vitadrive.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.activity.CalendarActivity;
import com.valdaro.vitadrive.rest.model.DailyCalendarLog;

import java.util.Collections;
import java.util.List;

public class CalendarLogRecyclerViewAdapter extends RecyclerView.Adapter<CalendarLogRecyclerViewAdapter.ViewHolder> {
    public static final String TAG = CalendarLogRecyclerViewAdapter.class.getName();
    /**
     * Starts as an immutable empty list, so getItemCount returns 0 before setLogs is first called.
     */
    private List<DailyCalendarLog> logs = Collections.emptyList();
    /**
     * Used during binding to resolve the service_number string resource.
     */
    private CalendarActivity calendarActivity;

    public CalendarLogRecyclerViewAdapter(CalendarActivity calendarActivity) {
        this.calendarActivity = calendarActivity;
    }

    /**
     * Stores the given list by reference and calls notifyDataSetChanged, so every visible row is
     * rebound; later edits to that same list only show after another notify.
     */
    public void setLogs(List<DailyCalendarLog> logs) {
        this.logs = logs;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_calendar_row, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final DailyCalendarLog log = logs.get(position);

        holder.lblName.setText(log.getCompanyName());


        // The four listed service types write the same two labels; only these cases set
        // lblServiceLabel and lblDescription here.
        switch (log.getServiceType()) {
            case PERSONNEL: {
                holder.lblServiceLabel.setText(this.calendarActivity.getString(R.string.service_number, log.getServiceNumber()));
                holder.lblDescription.setText(log.getDescription());
                break;
            }
            case RING: {
                holder.lblServiceLabel.setText(calendarActivity.getString(R.string.service_number, log.getServiceNumber()));
                holder.lblDescription.setText(log.getDescription());
                break;
            }
            case SCHOOL:
                holder.lblServiceLabel.setText(calendarActivity.getString(R.string.service_number, log.getServiceNumber()));
                holder.lblDescription.setText(log.getDescription());
                break;
            case TOUR_GUIDE:
                holder.lblServiceLabel.setText(calendarActivity.getString(R.string.service_number, log.getServiceNumber()));
                holder.lblDescription.setText(log.getDescription());
                break;
        }

        holder.ivServiceType.setImageResource(log.getServiceType().getImage());
        // A true status tints the icon translucent red and false tints it translucent green; alpha
        // 48 of 255 lays about a fifth of the colour over the image.
        holder.ivServiceType.setColorFilter(log.isStatus() ? Color.argb(48, 255, 0, 0) : Color.argb(48, 0, 255, 0));

    }

    @Override
    public int getItemCount() {
        return this.logs.size();
    }

    /**
     * Caches the row's child views once per inflated layout, so binding does not repeat the
     * findViewById lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llContainer;
        TextView lblName, lblServiceLabel, lblDescription;
        ImageView ivServiceType;
        View vwCardEdge;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            llContainer = itemView.findViewById(R.id.ll_container);
            lblName = itemView.findViewById(R.id.lbl_name);
            lblServiceLabel = itemView.findViewById(R.id.lbl_service_label);
            ivServiceType = itemView.findViewById(R.id.iv_service_type);
            lblDescription = itemView.findViewById(R.id.lbl_description);
            vwCardEdge = itemView.findViewById(R.id.vw_card_edge);
        }
    }
}
