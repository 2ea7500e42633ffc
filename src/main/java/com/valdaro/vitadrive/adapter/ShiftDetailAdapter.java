/*
 * Shows shifts in a RecyclerView, with one item_shift row for each ShiftResponseModel, showing its
 * work hour and a route button. Tapping the button parses the shift's route string as a URI. It
 * then starts an ACTION_VIEW activity for it through the stored Context, so whichever installed
 * app handles that URI opens it.
 */
package com.valdaro.vitadrive.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.rest.model.ShiftResponseModel;

import java.util.List;

public class ShiftDetailAdapter extends RecyclerView.Adapter<ShiftDetailAdapter.ViewHolder> {
    /**
     * Used only to start the view activity from the route button.
     */
    Context context;
    List<ShiftResponseModel> shiftResponseModelList;


    public ShiftDetailAdapter(Context context, List<ShiftResponseModel> shiftResponseModelList) {
        this.context = context;
        this.shiftResponseModelList = shiftResponseModelList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView lblTime;
        Button btnRoute;


        public ViewHolder(View view) {
            super(view);
            lblTime = view.findViewById(R.id.lbl_time);
            btnRoute = view.findViewById(R.id.btn_route);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_shift, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.lblTime.setText(shiftResponseModelList.get(position).getWork_hour());
        // Each bind replaces the button's listener. The route is read from the list when the
        // button is clicked, using the position captured at bind time.
        holder.btnRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uri.parse does not validate the string. If no installed activity handles the
                // resulting URI, startActivity throws ActivityNotFoundException.
                Uri gmmIntentUri = Uri.parse(shiftResponseModelList.get(position).getRoute());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                context.startActivity(mapIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shiftResponseModelList.size();
    }
}
