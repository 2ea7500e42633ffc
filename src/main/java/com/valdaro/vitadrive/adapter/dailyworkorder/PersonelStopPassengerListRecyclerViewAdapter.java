/*
 * Binds each ResultStopStatus of one section into a row. The background and text colors are color
 * resources taken from the stop's StopStatus, the two labels come from its pin location, and
 * Picasso loads the avatar. Two marker views show whether the stop is OK or NOT_OK. A tap on the
 * row passes the row position and this adapter's whole stop list to the click interface, which
 * uses them to find the section the stop belongs to.
 */
package com.valdaro.vitadrive.adapter.dailyworkorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.base.interfaces.PersonelStopPassengerClickInterface;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStopStatus;
import com.valdaro.vitadrive.model.entity.dailyworkorder.StopStatus;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PersonelStopPassengerListRecyclerViewAdapter extends RecyclerView.Adapter<PersonelStopPassengerListRecyclerViewAdapter.ViewHolder> {
    Context context;
    List<ResultStopStatus> stopStatuses;

    /**
     * Receives row taps; the section adapter passes itself in here.
     */
    PersonelStopPassengerClickInterface clickInterface;

    public PersonelStopPassengerListRecyclerViewAdapter(Context context, List<ResultStopStatus> stopStatuses, PersonelStopPassengerClickInterface clickInterface) {
        this.context = context;
        this.stopStatuses = stopStatuses;
        this.clickInterface = clickInterface;
    }

    @NonNull
    @Override
    public PersonelStopPassengerListRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View nView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_service_route, parent, false);
        return new PersonelStopPassengerListRecyclerViewAdapter.ViewHolder(nView);
    }

    @Override
    public void onBindViewHolder(@NonNull PersonelStopPassengerListRecyclerViewAdapter.ViewHolder holder, final int position) {
        // The redo area is hidden and the ETA label shown on every bind, so a recycled row always
        // starts from the same state.
        holder.llRedo.setVisibility(View.GONE);
        holder.lblEta.setVisibility(View.VISIBLE);

        ResultStopStatus serviceRouteStop = stopStatuses.get(position);

        // getColor and getTextColor return color resource ids that ContextCompat turns into color
        // values; a null stop status throws a NullPointerException here.
        holder.llContainer.setBackgroundColor(ContextCompat.getColor(context, serviceRouteStop.getStopStatus().getColor()));

        // The ETA label shows the pin location's title.
        holder.lblEta.setText(serviceRouteStop.getPinLocation().getTitle());
        holder.lblEta.setTextColor(ContextCompat.getColor(context, serviceRouteStop.getStopStatus().getTextColor()));

        holder.lblTitle.setText(serviceRouteStop.getPinLocation().getDescription());
        holder.lblTitle.setTextColor(ContextCompat.getColor(context, serviceRouteStop.getStopStatus().getTextColor()));

        // The error_avatar drawable shows while the image loads and stays if the load fails.
        Picasso.get().load(serviceRouteStop.getPinLocation().getAvatarUrl())
                .placeholder(R.drawable.error_avatar)
                .error(R.drawable.error_avatar)
                .into(holder.ivAvatar);

        // Both markers start invisible and the notifications area gone. The status checks below
        // then show at most one marker: OK shows the attended marker and NOT_OK the not-attended
        // one. NOT_CHECKED and any other status leave both hidden, and INVISIBLE keeps their
        // layout space so the row does not shift.
        holder.vvAttended.setVisibility(View.INVISIBLE);
        holder.vvNotAttended.setVisibility(View.INVISIBLE);

        holder.llNotifications.setVisibility(View.GONE);

        if(serviceRouteStop.getStopStatus() == StopStatus.OK){
            holder.vvAttended.setVisibility(View.VISIBLE);
            holder.vvNotAttended.setVisibility(View.INVISIBLE);
        }else if(serviceRouteStop.getStopStatus() == StopStatus.NOT_OK){
            holder.vvAttended.setVisibility(View.INVISIBLE);
            holder.vvNotAttended.setVisibility(View.VISIBLE);
        }else if(serviceRouteStop.getStopStatus() == StopStatus.NOT_CHECKED){
            holder.vvAttended.setVisibility(View.INVISIBLE);
            holder.vvNotAttended.setVisibility(View.INVISIBLE);
        }else if(serviceRouteStop.getStopStatus() == StopStatus.OK){
            holder.vvAttended.setBackgroundColor(context.getResources().getColor(R.color.stop_attended_text_color));
            holder.vvAttended.setVisibility(View.VISIBLE);
            holder.vvNotAttended.setVisibility(View.INVISIBLE);
        }else if(serviceRouteStop.getStopStatus() == StopStatus.NOT_OK){
            holder.vvAttended.setVisibility(View.INVISIBLE);
            holder.vvNotAttended.setVisibility(View.VISIBLE);
        }

        // The listener captures the position from this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickInterface.onPersonelStopPassengerClickInterface(position, stopStatuses);

            }
        });

        holder.lblTitle.setText(stopStatuses.get(position).getPinLocation().getDescription());
        holder.lblEta.setText(stopStatuses.get(position).getPinLocation().getTitle());
        Picasso.get().load(stopStatuses.get(position).getPinLocation().getAvatarUrl())
                .placeholder(R.drawable.error_avatar)
                .error(R.drawable.error_avatar)
                .into(holder.ivAvatar);
    }



    @Override
    public int getItemCount() {
        // Returns the number of stops; an empty list gives 0.
        return stopStatuses.size() != 0 ? stopStatuses.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        Context context;
        TextView lblTitle, lblEta, lblCount;

        CircleImageView ivAvatar;
        LinearLayout llRedo;
        LinearLayout llNotifications;
        RelativeLayout llContainer;
        RelativeLayout infoRowRl;

        View vvAttended, vvNotAttended;

        /**
         * Each child view is looked up once, when the holder is created. Every cast assumes
         * row_service_route declares that id with a matching view type; otherwise a
         * ClassCastException is thrown here.
         */
        public ViewHolder(View view) {
            super(view);
            this.context = context;


            llContainer = (RelativeLayout) view.findViewById(R.id.ll_container);

            lblTitle = (TextView) view.findViewById(R.id.lbl_title);
            lblEta = (TextView) view.findViewById(R.id.lbl_eta);
            vvAttended = view.findViewById(R.id.vv_attended);
            vvNotAttended = view.findViewById(R.id.vv_not_attended);
            ivAvatar = (CircleImageView) view.findViewById(R.id.iv_avatar);
            lblCount = (TextView) view.findViewById(R.id.lbl_count);
            llRedo = (LinearLayout) view.findViewById(R.id.ll_redo);

            infoRowRl = (RelativeLayout) view.findViewById(R.id.info_row_rl);
            llNotifications = (LinearLayout)view.findViewById(R.id.ll_notifications);
        }
    }
}
