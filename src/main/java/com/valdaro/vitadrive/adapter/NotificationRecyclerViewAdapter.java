/*
 * Shows notifications as rows of title and description and reports row taps. The list is handed in
 * once through the constructor and kept by reference. A tap records the tapped notification as the
 * last selected one, passes the view and position to a RecyclerViewClickListener if one was set,
 * then rebinds every row; clearSelectedItem drops that selection and rebinds as well.
 */
package com.valdaro.vitadrive.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.activity.NotificationActivity;
import com.valdaro.vitadrive.base.interfaces.RecyclerViewClickListener;
import com.valdaro.vitadrive.rest.model.NotificationResponseModel;

import java.util.ArrayList;

public class NotificationRecyclerViewAdapter extends RecyclerView.Adapter<NotificationRecyclerViewAdapter.ViewHolder> {
    public static final String TAG = NotificationRecyclerViewAdapter.class.getName();
    private final ArrayList<NotificationResponseModel> notifications;
    private final NotificationActivity notificationActivity;
    private NotificationResponseModel lastSelectedNotification;
    private RecyclerViewClickListener clickListener;

    public NotificationRecyclerViewAdapter(NotificationActivity notificationActivity, ArrayList<NotificationResponseModel> notifications) {
        this.notificationActivity = notificationActivity;
        this.notifications = notifications;
        Log.e("CurrentPage " , "NotificationRecyclerViewAdapter");
    }

    public void setClickListener(RecyclerViewClickListener recyclerViewClickListener) {
        this.clickListener = recyclerViewClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification, parent, false);
        return new NotificationRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (this.notifications == null || this.notifications.size() == 0)
            return;

        NotificationResponseModel notification = this.notifications.get(position);
        // The row's bind position is kept as the title's tag.
        holder.txtTitle.setTag(position);
        holder.txtTitle.setText(notification.getTitle());
        holder.txtDescription.setText(notification.getLedescription());

        // The badge is hidden on every bind of a non-empty list.
        holder.lnBadgeNotification.setVisibility(View.GONE);

    }


    @Override
    public int getItemCount() {
        return this.notifications.size();
    }


    public void clearSelectedItem() {
        this.lastSelectedNotification = null;
        notifyDataSetChanged();
    }

    /**
     * Each holder is its own click listener, attached once to the whole row when the holder is
     * created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout llContainer;
        TextView txtTitle;
        TextView txtDescription;
        TextView  txtTime;
        View vwCardEdge;

        LinearLayout lnBadgeNotification;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            llContainer = itemView.findViewById(R.id.ll_container);
            txtTitle = itemView.findViewById(R.id.lbl_title);
            txtDescription = itemView.findViewById(R.id.txt_description);
            txtTime = itemView.findViewById(R.id.txt_time);
            vwCardEdge = itemView.findViewById(R.id.vw_card_edge);
            lnBadgeNotification = itemView.findViewById(R.id.ln_badge_notification);
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // NO_POSITION means the row no longer maps to an item, for example while it is being
            // removed or before a pending layout, so the tap is ignored instead of indexing the
            // list with -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            // Uses getAdapterPosition at tap time rather than the bind position, so the selection
            // matches the current data even if rows moved after binding.
            lastSelectedNotification = notifications.get(getAdapterPosition());
            if (clickListener != null)
                clickListener.recyclerViewListClicked(v, getAdapterPosition());
            // Rebinds every row after the listener returns.
            notifyDataSetChanged();
        }
    }
}
