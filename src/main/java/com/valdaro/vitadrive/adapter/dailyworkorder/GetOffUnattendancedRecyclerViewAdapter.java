/*
 * Lists stops from ResultStopStatus items in row_service_route_2 rows, showing only each stop's
 * description and avatar. The undo icon in each row is the only registered click target. Tapping
 * it hands the icon view and the row's current layout position to the adapter's
 * RecyclerViewOnLongClickListener, if one was supplied.
 */
package com.valdaro.vitadrive.adapter.dailyworkorder;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStopStatus;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * İndirilemeyen durakların listeleneceği adapter.
 */

public class GetOffUnattendancedRecyclerViewAdapter extends RecyclerView.Adapter<GetOffUnattendancedRecyclerViewAdapter.RouteViewHolder>{

    private final Context context;
    /**
     * Must be non-null: getItemCount reads its size without a null check.
     */
    private final List<ResultStopStatus> dailyWorkOrderStops;

    private final RecyclerViewOnLongClickListener itemListener;

    public GetOffUnattendancedRecyclerViewAdapter(Context context, List<ResultStopStatus> dailyWorkOrderStops, RecyclerViewOnLongClickListener itemListener) {
        Log.e("CurrentPage ","GetOffUmattendancedRecycler");
        this.context= context;
        this.dailyWorkOrderStops = dailyWorkOrderStops;
        this.itemListener= itemListener;
    }

    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.row_service_route_2, parent, false);
        return new RouteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RouteViewHolder holder, int position) {
        // Only the description is bound; the item's title, status and timer are not shown in this
        // row.
        ResultStopStatus dailyWorkOrderStop = dailyWorkOrderStops.get(position);
        holder.lblTitle.setText(dailyWorkOrderStop.getPinLocation().getDescription());

        // The same drawable is used as placeholder and error image, so a missing or failing avatar
        // URL still shows an image.
        Picasso.get().load(dailyWorkOrderStop.getPinLocation().getAvatarUrl()).placeholder(R.drawable.error_avatar).error(R.drawable.error_avatar).into(holder.ivAvatar);
    }

    @Override
    public int getItemCount() {
        return dailyWorkOrderStops.size();
    }

    /**
     * Non-static so that the click handler can reach itemListener.
     */
    public class RouteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout llContainer;
        TextView lblTitle;
        ImageView ivUndo;
        CircleImageView ivAvatar;
        RouteViewHolder(View view) {
            super(view);
            llContainer= (RelativeLayout) view.findViewById(R.id.ll_container);
            lblTitle= (TextView) view.findViewById(R.id.lbl_title);
            ivUndo= (ImageView) view.findViewById(R.id.iv_undo);
            ivAvatar= (CircleImageView) view.findViewById(R.id.iv_avatar);

            ivUndo.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(itemListener!= null){
                itemListener.recyclerViewListClicked(view,this.getLayoutPosition());
            }
        }
    }

    /**
     * Invoked from taps on the undo icon with the icon view and the row's layout position.
     */
    public interface RecyclerViewOnLongClickListener {
        void recyclerViewListClicked(View v, int position);
    }
}
