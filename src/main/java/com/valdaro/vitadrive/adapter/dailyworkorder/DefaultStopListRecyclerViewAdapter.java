/*
 * Binds a list of PinLocation stops to row_service_route rows in a RecyclerView, showing each
 * stop's title and description text and loading its avatar with Picasso. The list is stored as
 * given, so changes the caller makes to it appear only after the caller notifies the adapter.
 */
package com.valdaro.vitadrive.adapter.dailyworkorder;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.model.entity.PinLocation;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Service Route Stops RecyclerView Adapter'ı
 */

public class DefaultStopListRecyclerViewAdapter extends RecyclerView.Adapter<DefaultStopListRecyclerViewAdapter.StopViewHolder>{

    private final Context context;
    private final List<PinLocation> stops;

    public DefaultStopListRecyclerViewAdapter(Context context, List<PinLocation> items, int approachItemPosition) {
        Log.e("CurrentPage ", "DefaultStopListRecyclerViewAdapter");
        this.context= context;
        stops = items;
    }

    @Override
    public StopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.row_service_route, parent, false);
        return new StopViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StopViewHolder holder, final int position) {

        PinLocation pinLocation = stops.get(position);
        holder.lblTitle.setText(pinLocation.getTitle());
        holder.lblEta.setText(pinLocation.getDescription());
        // The same drawable serves as the placeholder while loading and as the fallback when the
        // URL fails to load.
        Picasso.get().load(pinLocation.getAvatarUrl()).placeholder(R.drawable.error_avatar).error(R.drawable.error_avatar).into(holder.ivAvatar);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows instead of a NullPointerException.
        return stops != null && stops.size() > 0 ? stops.size() : 0;
    }

    /**
     * Looks up the row's views once per inflated row so that binding does not repeat findViewById.
     */
    public static class StopViewHolder extends RecyclerView.ViewHolder {
        TextView lblTitle, lblEta;
        CircleImageView ivAvatar;
        public StopViewHolder(View view) {
            super(view);
            lblTitle= view.findViewById(R.id.lbl_eta);
            lblEta= view.findViewById(R.id.lbl_title);
            ivAvatar = view.findViewById(R.id.iv_avatar);
        }
    }
}
