/*
 * Feeds a ListView with one row per point of a WorkItemRoute: the start location first, then each
 * waypoint in order, then the finish location if one is set. Rows are derived from the route
 * object rather than from the ArrayAdapter's own list, so getCount and getView together define the
 * index mapping. Replacing the route or the selected index through the setters redraws the list.
 */
package com.valdaro.vitadrive.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.fragment.WorkItemRoutePreviewFragment;
import com.valdaro.vitadrive.model.entity.PinLocation;
import com.valdaro.vitadrive.model.entity.WorkItemWorkingDay;
import com.valdaro.vitadrive.model.entity.workItem.WorkItemRoute;

import java.util.List;

/**
 * Work order yolculuğunun listelendiği adapter
 */

public class WorkItemRouteListViewAdapter extends ArrayAdapter<WorkItemWorkingDay> {

    /**
     * Source of every row; getCount and getView read it on each call, so it must be non-null, and
     * swapping it through setWorkItemRoute is what triggers a redraw.
     */
    private WorkItemRoute workItemRoute;

    /**
     * Index of the highlighted row; -1 matches no position, so nothing is highlighted until
     * setSelectedItem is called.
     */
    private int selectedItem= -1;

    public WorkItemRouteListViewAdapter(WorkItemRoutePreviewFragment fragment, WorkItemRoute workItemRoute) {
        super(fragment.getBaseActivity(), R.layout.row_work_item_route_list);
        Log.e("CurrentPage ", "WorkItemRouteLitViewAdapter");
        this.workItemRoute = workItemRoute;
    }

    @Override
    public int getCount() {
        // Starts at 1 for the start location, then adds the waypoints and the finish. Example: 3
        // waypoints and a finish give 5 rows; no waypoint list with a finish gives 2 rows.
        int count= 1;
        if(workItemRoute.getWayPoints()!= null)
            count+= workItemRoute.getWayPoints().size();
        if(workItemRoute.getFinishLocation()!= null)
            count+= 1;
        return count;
    }

    public WorkItemRoute getWorkItemRoute() {
        return workItemRoute;
    }

    public void setWorkItemRoute(WorkItemRoute workItemRoute) {
        this.workItemRoute = workItemRoute;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PinLocation pinLocation;

        // Position 0 is the start; with 3 waypoints, positions 1 to 3 map to waypoints 0 to 2 and
        // position 4 (size + 1) maps to the finish. When the waypoint list is null, every position
        // after 0 maps to the finish.
        if(position == 0){
            pinLocation = workItemRoute.getStartLocation();
        }
        else if (workItemRoute.getWayPoints() == null || position == workItemRoute.getWayPoints().size()+1){
            pinLocation = workItemRoute.getFinishLocation();
        }
        else {
            pinLocation = workItemRoute.getWayPoints().get(position- 1);
        }

        if(convertView == null){
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.row_work_item_route_list,parent,false);
        }

        TextView lbl_title= convertView.findViewById(R.id.lbl_title);
        TextView lbl_description= convertView.findViewById(R.id.lbl_description);

        lbl_title.setText(pinLocation.getTitle());
        lbl_description.setText(pinLocation.getDescription());

        LinearLayout ll_item_container= convertView.findViewById(R.id.row_item_container);
        //if selected
        if(position== this.selectedItem){
            ll_item_container.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.bottomsheet_selected_list_color));
            lbl_title.setTextColor(ContextCompat.getColor(getContext(),android.R.color.black));
            lbl_description.setTextColor(ContextCompat.getColor(getContext(),android.R.color.black));
        }
        else {
            ll_item_container.setBackgroundColor(ContextCompat.getColor(getContext(),android.R.color.white));
            lbl_title.setTextColor(ContextCompat.getColor(getContext(),android.R.color.black));
            lbl_description.setTextColor(ContextCompat.getColor(getContext(),android.R.color.black));
        }

        return convertView;
    }

    public void setSelectedItem(int position){
        this.selectedItem= position;
        notifyDataSetChanged();
    }
}
