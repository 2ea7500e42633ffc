/*
 * Shows route stop changes in a ListView, with one row_route_change row for each StopChanges
 * entry. Each row has a tinted status icon and a sentence built from the student's name. getCount
 * and getView both read the supplied list, not the ArrayAdapter's own item storage.
 */
package com.valdaro.vitadrive.adapter;

import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.fragment.dialog.tutorial.RouteChangesDialogFragment;
import com.valdaro.vitadrive.model.entity.WorkItemWorkingDay;
import com.valdaro.vitadrive.model.entity.dailyworkorder.StopChanges;

import java.util.List;

public class RouteChangesListViewAdapter extends ArrayAdapter<WorkItemWorkingDay> {
    private List<StopChanges> routeChanges;

    public RouteChangesListViewAdapter(RouteChangesDialogFragment routeChangesDialogFragment, List<StopChanges> routeChanges) {
        // The context used for inflation and colour lookups is the dialog fragment's base
        // activity.
        super(routeChangesDialogFragment.getBaseActivity(), R.layout.row_route_change);
        this.routeChanges = routeChanges;
        Log.e("CurrentPage ", "RouteChangesListViewAdapter");
    }



    @Override
    public int getCount() {
        // Row count comes from the stop-change list, which is the same list getView indexes into.
        return routeChanges.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the ListView offers one and inflates a new row only when
        // none is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.row_route_change, parent, false);
        }
        StopChanges routeChange = routeChanges.get(position);
        TextView lblTitle = convertView.findViewById(R.id.lbl_title);
        ImageView ivRouteChangesStatus = convertView.findViewById(R.id.iv_route_changes_status);

        // Added entries get the attended colour and the added sentence. Every other entry gets the
        // not-attended colour and the other sentence. MULTIPLY mixes the colour into the icon's
        // pixels rather than replacing them.
        if (routeChange.isAdded()){
            ivRouteChangesStatus.setColorFilter(ContextCompat.getColor(getContext(), R.color.stop_attended_text_color), PorterDuff.Mode.MULTIPLY);
            lblTitle.setText(routeChange.getName()+"  adlı öğrenci geçici olarak servise eklendi.");
        }else {
            ivRouteChangesStatus.setColorFilter(ContextCompat.getColor(getContext(), R.color.stop_not_attended_text_color), PorterDuff.Mode.MULTIPLY);
            lblTitle.setText(routeChange.getName()+"  adlı öğrenci servis kullanmayacaktır.");
        }

        return convertView;
    }
}
