/*
 * Renders the stops a driver works through in a RecyclerView, binding each ResultStopStatus in one
 * of two modes chosen by isSwipe. In normal mode the row shows the stop's status colours,
 * attendance markers and notification icons. In swipe mode it shows the redo panel, a whole-second
 * countdown and, while time remains, a 500 ms colour fade toward the attended or not-attended
 * colour picked by isSwipeLeft. A tap cancels the animation stored in the shared colorAnimation
 * field and passes the bound position to ItemClickPutPosition; a long press passes the layout
 * position to RecyclerViewOnLongClickListener.
 */
package com.valdaro.vitadrive.adapter.dailyworkorder;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.base.interfaces.ItemClickPutPosition;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStopStatus;
import com.valdaro.vitadrive.model.entity.dailyworkorder.StopStatus;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Personelin getin yapmak zorunda olduğu durakları listeler.Swipe işlemini burada yapıyoruz
 */
public class GetInRecyclerViewAdapter extends RecyclerView.Adapter<GetInRecyclerViewAdapter.RouteViewHolder> {

    private final Context context;
    /**
     * Stored as given; each row reflects its item's isSwipe, isSwipeLeft and timer values as of
     * the row's last bind.
     */
    private final List<ResultStopStatus> dailyWorkOrderStops;
    /**
     * Receives the bound position of a tapped row.
     */
    private ItemClickPutPosition itemClickPutPosition;

    /**
     * May be null; onLongClick then only consumes the event.
     */
    private final RecyclerViewOnLongClickListener itemListener;

    private int approachItemPosition;
    private final Boolean swipeScroll;
    /**
     * Holds only the most recently started fade; each swipe-mode bind with time left overwrites
     * it, and a tap on any row cancels whichever animation it refers to at that moment.
     */
    ValueAnimator colorAnimation;

    public GetInRecyclerViewAdapter(Context context, List<ResultStopStatus> dailyWorkOrderStops, int approachItemPosition, ItemClickPutPosition itemClickPutPosition,Boolean swipeScroll, RecyclerViewOnLongClickListener itemListener) {
        Log.e("CurrentPage ", "GetInRecyclerViewAdapter");
        this.context= context;
        this.dailyWorkOrderStops = dailyWorkOrderStops;
        this.itemListener = itemListener;
        this.approachItemPosition= approachItemPosition;
        this.itemClickPutPosition= itemClickPutPosition;
        this.swipeScroll= swipeScroll;
    }

    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both modes share this one layout, so every holder has the redo, count and notification
        // views that either mode toggles.
        View view = LayoutInflater.from(this.context).inflate(R.layout.row_service_route, parent, false);

        return new RouteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RouteViewHolder holder, final int position) {


        // Normal mode rebuilds the row from the stop's status because the holder may still carry
        // swipe-mode state, so the redo panel is hidden and the title label shown again.
        if (!dailyWorkOrderStops.get(position).isSwipe()) {

            holder.llRedo.setVisibility(View.GONE);
            holder.lblEta.setVisibility(View.VISIBLE);

            final ResultStopStatus dailyWorkOrderStop = dailyWorkOrderStops.get(position);
            // StopStatus supplies colour resource ids for the background and the text, resolved
            // here against the context.
            holder.llContainer.setBackgroundColor(ContextCompat.getColor(context, dailyWorkOrderStop.getStopStatus().getColor()));
            holder.lblEta.setText(dailyWorkOrderStop.getPinLocation().getTitle());
            holder.lblEta.setTextColor(ContextCompat.getColor(context, dailyWorkOrderStop.getStopStatus().getTextColor()));
            holder.lblTitle.setText(dailyWorkOrderStop.getPinLocation().getDescription());
            holder.lblTitle.setTextColor(ContextCompat.getColor(context, dailyWorkOrderStop.getStopStatus().getTextColor()));
            Picasso.get().load(dailyWorkOrderStop.getPinLocation().getAvatarUrl()).placeholder(R.drawable.error_avatar).error(R.drawable.error_avatar).into(holder.ivAvatar);
            // Markers are hidden first so a recycled row starts clean; any status not matched
            // below keeps both hidden.
            holder.vvAttended.setVisibility(View.INVISIBLE);
            holder.vvNotAttended.setVisibility(View.INVISIBLE);

            // OK and GET_IN show the attended marker, NOT_OK and NOT_ATTENDED show the
            // not-attended marker; GET_IN and GET_OFF also replace the label text with a fixed
            // word and recolour the marker.
            if (dailyWorkOrderStop.getStopStatus()==StopStatus.OK) {
                holder.vvAttended.setVisibility(View.VISIBLE);
                holder.vvNotAttended.setVisibility(View.INVISIBLE);
            } else if (dailyWorkOrderStop.getStopStatus()==StopStatus.NOT_OK) {
                holder.vvAttended.setVisibility(View.INVISIBLE);
                holder.vvNotAttended.setVisibility(View.VISIBLE);
            } else if (dailyWorkOrderStop.getStopStatus()==StopStatus.GET_IN) {
                holder.vvAttended.setVisibility(View.VISIBLE);
                holder.vvNotAttended.setVisibility(View.INVISIBLE);
                holder.lblEta.setText("Bindi");
                holder.vvAttended.setBackgroundColor(context.getResources().getColor(R.color.colorControlActivated));
            }else if (dailyWorkOrderStop.getStopStatus()==StopStatus.GET_OFF){
                holder.vvAttended.setBackgroundColor(context.getResources().getColor(R.color.stop_attended_text_color));
                holder.vvAttended.setVisibility(View.VISIBLE);
                holder.lblEta.setText("İndi");
                holder.lblEta.setTextColor(ContextCompat.getColor(context,R.color.stop_attended_text_color));
                holder.vvNotAttended.setVisibility(View.INVISIBLE);
            }else if (dailyWorkOrderStop.getStopStatus()==StopStatus.NOT_ATTENDED) {
                holder.vvAttended.setVisibility(View.INVISIBLE);
                holder.vvNotAttended.setVisibility(View.VISIBLE);
            }

            if (dailyWorkOrderStops != null && dailyWorkOrderStops.size() > 0) {

                // Each notification channel code picks an icon: 0, 1 and 2 select distinct
                // drawables, and only 1 or 2 make llNotifications visible; any other code leaves
                // the recycled icon as it was. Without sent-notification data the container is
                // shown as well. This method never hides llNotifications, so a hidden state can
                // only come from the inflated layout.
                if (dailyWorkOrderStops.get(position).getPinLocation().getSentNotifications()!=null){
                    if (dailyWorkOrderStops.get(position).getPinLocation().getSentNotifications().getPushNotification()==0){
                        holder.ivPush.setImageResource(R.drawable.push_icon_false);
                    }else if (dailyWorkOrderStops.get(position).getPinLocation().getSentNotifications().getPushNotification()==1){
                        holder.ivPush.setImageResource(R.drawable.bildirim_icon_true);
                        holder.llNotifications.setVisibility(View.VISIBLE);
                    }else if (dailyWorkOrderStops.get(position).getPinLocation().getSentNotifications().getPushNotification()==2){
                        holder.ivPush.setImageResource(R.drawable.bildirim_icon_error);
                        holder.llNotifications.setVisibility(View.VISIBLE);
                    }

                    if (dailyWorkOrderStops.get(position).getPinLocation().getSentNotifications().getMessageNotification()==0){
                        holder.ivSms.setImageResource(R.drawable.sms_icon_false);
                    }else if (dailyWorkOrderStops.get(position).getPinLocation().getSentNotifications().getMessageNotification()==1){
                        holder.ivSms.setImageResource(R.drawable.sms_icon_true);
                        holder.llNotifications.setVisibility(View.VISIBLE);
                    }else if (dailyWorkOrderStops.get(position).getPinLocation().getSentNotifications().getMessageNotification()==2){
                        holder.ivSms.setImageResource(R.drawable.sms_icon_error);
                        holder.llNotifications.setVisibility(View.VISIBLE);
                    }

                    if (dailyWorkOrderStops.get(position).getPinLocation().getSentNotifications().getCallNotification()==0){
                        holder.ivCall.setImageResource(R.drawable.call_icon_false);
                    }else if (dailyWorkOrderStops.get(position).getPinLocation().getSentNotifications().getCallNotification()==1){
                        holder.ivCall.setImageResource(R.drawable.call_icon_true);
                        holder.llNotifications.setVisibility(View.VISIBLE);
                    }else if (dailyWorkOrderStops.get(position).getPinLocation().getSentNotifications().getCallNotification()==2){
                        holder.ivCall.setImageResource(R.drawable.arama_icon_error);
                        holder.llNotifications.setVisibility(View.VISIBLE);
                    }
                }else{
                    holder.llNotifications.setVisibility(View.VISIBLE);
                }
            }
        } else {



            // Swipe mode: the redo panel and countdown replace the title label; lblEta still
            // receives text below but stays gone.
            holder.llRedo.setVisibility(View.VISIBLE);
            holder.lblCount.setVisibility(View.VISIBLE);
            holder.lblEta.setVisibility(View.GONE);


            // isSwipeLeft picks the tint and the fade's target colour: false uses the attended
            // colours, true the not-attended ones.
            if (!dailyWorkOrderStops.get(position).isSwipeLeft()) {

                // setBackgroundTintList tints the redo panel's existing background rather than
                // replacing its drawable.
                holder.llRedo.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.stop_attended_text_color));

                // Integer division turns the millisecond timer into whole seconds, so the fade
                // starts only with at least 1000 ms left. Example: 4500 ms gives 4 and runs the
                // animation; 800 ms gives 0 and skips it.
                if (dailyWorkOrderStops.get(position).getTimerCount() / 1000 > 0) {

                    int colorFrom = context.getResources().getColor(R.color.row_field_nonselected_color);
                    int colorTo = context.getResources().getColor(R.color.attended);
                    // ArgbEvaluator interpolates each colour channel separately, blending smoothly
                    // between the two packed ARGB integers.
                    colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                    colorAnimation.setEvaluator(new ArgbEvaluator());
                    colorAnimation.setDuration(500);

                    // Each frame writes the interpolated colour into the container of the holder
                    // captured at bind time.
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            holder.llContainer.setBackgroundColor((Integer) animator.getAnimatedValue());
                        }

                    });
                    colorAnimation.start();
                }

            } else {

                holder.llRedo.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.stop_not_attended_text_color));

                if (dailyWorkOrderStops.get(position).getTimerCount() / 1000 > 0) {
                    int colorFrom = context.getResources().getColor(R.color.row_field_nonselected_color);
                    int colorTo = context.getResources().getColor(R.color.not_attended);
                    colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                    colorAnimation.setDuration(500);
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            holder.llContainer.setBackgroundColor((Integer) animator.getAnimatedValue());
                        }
                    });

                    colorAnimation.start();

                }

            }

            // Text, text colours and avatar are set after the fade starts; the container
            // background is left to the animation, or to whatever the holder last showed when no
            // time remains.
            final ResultStopStatus dailyWorkOrderStop = dailyWorkOrderStops.get(position);
            holder.lblEta.setText(dailyWorkOrderStop.getPinLocation().getTitle());
            holder.lblTitle.setText(dailyWorkOrderStop.getPinLocation().getDescription());
            holder.lblEta.setTextColor(ContextCompat.getColor(context, dailyWorkOrderStop.getStopStatus().getTextColor()));
            holder.lblTitle.setTextColor(ContextCompat.getColor(context, dailyWorkOrderStop.getStopStatus().getTextColor()));
            Picasso.get().load(dailyWorkOrderStop.getPinLocation().getAvatarUrl()).placeholder(R.drawable.error_avatar).error(R.drawable.error_avatar).into(holder.ivAvatar);

            // Shows the same whole-second value tested above; 4500 ms displays as 4 and 800 ms as
            // 0.
            holder.lblCount.setText((dailyWorkOrderStops.get(position).getTimerCount() / 1000) + "");


            if (dailyWorkOrderStops != null && dailyWorkOrderStops.size() > 0) {

                // Same channel-to-icon mapping as in normal mode, so swipe rows keep showing their
                // notification icons.
                if (dailyWorkOrderStops.get(position).getPinLocation().getSentNotifications()!=null){
                    if (dailyWorkOrderStops.get(position).getPinLocation().getSentNotifications().getPushNotification()==0){
                        holder.ivPush.setImageResource(R.drawable.push_icon_false);
                    }else if (dailyWorkOrderStops.get(position).getPinLocation().getSentNotifications().getPushNotification()==1){
                        holder.ivPush.setImageResource(R.drawable.bildirim_icon_true);
                        holder.llNotifications.setVisibility(View.VISIBLE);
                    }else if (dailyWorkOrderStops.get(position).getPinLocation().getSentNotifications().getPushNotification()==2){
                        holder.ivPush.setImageResource(R.drawable.bildirim_icon_error);
                        holder.llNotifications.setVisibility(View.VISIBLE);
                    }

                    if (dailyWorkOrderStops.get(position).getPinLocation().getSentNotifications().getMessageNotification()==0){
                        holder.ivSms.setImageResource(R.drawable.sms_icon_false);
                    }else if (dailyWorkOrderStops.get(position).getPinLocation().getSentNotifications().getMessageNotification()==1){
                        holder.ivSms.setImageResource(R.drawable.sms_icon_true);
                        holder.llNotifications.setVisibility(View.VISIBLE);
                    }else if (dailyWorkOrderStops.get(position).getPinLocation().getSentNotifications().getMessageNotification()==2){
                        holder.ivSms.setImageResource(R.drawable.sms_icon_error);
                        holder.llNotifications.setVisibility(View.VISIBLE);
                    }

                    if (dailyWorkOrderStops.get(position).getPinLocation().getSentNotifications().getCallNotification()==0){
                        holder.ivCall.setImageResource(R.drawable.call_icon_false);
                    }else if (dailyWorkOrderStops.get(position).getPinLocation().getSentNotifications().getCallNotification()==1){
                        holder.ivCall.setImageResource(R.drawable.call_icon_true);
                        holder.llNotifications.setVisibility(View.VISIBLE);
                    }else if (dailyWorkOrderStops.get(position).getPinLocation().getSentNotifications().getCallNotification()==2){
                        holder.ivCall.setImageResource(R.drawable.arama_icon_error);
                        holder.llNotifications.setVisibility(View.VISIBLE);
                    }
                }else{
                    holder.llNotifications.setVisibility(View.VISIBLE);
                }

            }
        }

        // A new listener is attached on every bind, so the captured position is the one from this
        // bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancelling stops the fade in progress, leaving the container at its current
                // interpolated colour, before the click is reported.
                if(colorAnimation!= null){
                    colorAnimation.cancel();
                }
                    itemClickPutPosition.onItemClickPutPosition(position);

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give zero rows.
        return dailyWorkOrderStops != null && dailyWorkOrderStops.size() > 0 ? dailyWorkOrderStops.size() : 0;
    }

    /**
     * Non-static so that onLongClick can reach the adapter's itemListener.
     */
    public class RouteViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        RelativeLayout llContainer, infoRowRl;
        TextView lblTitle, lblEta;
        View vvAttended, vvNotAttended;
        CircleImageView ivAvatar;
        LinearLayout llRedo, llNotifications;
        TextView lblCount;
        ImageView ivPush, ivSms, ivCall;

        public RouteViewHolder(View view) {
            super(view);
            llContainer = view.findViewById(R.id.ll_container);
            lblTitle = view.findViewById(R.id.lbl_title);
            lblEta = view.findViewById(R.id.lbl_eta);
            vvAttended = view.findViewById(R.id.vv_attended);
            vvNotAttended = view.findViewById(R.id.vv_not_attended);
            ivAvatar = view.findViewById(R.id.iv_avatar);
            lblCount = view.findViewById(R.id.lbl_count);
            llRedo = view.findViewById(R.id.ll_redo);
            infoRowRl = view.findViewById(R.id.info_row_rl);
            llNotifications= view.findViewById(R.id.ll_notifications);
            ivPush= view.findViewById(R.id.iv_push);
            ivSms= view.findViewById(R.id.iv_sms);
            ivCall= view.findViewById(R.id.iv_call);

            // The whole row gets the long-click listener, registered once per holder rather than
            // on every bind.
            view.setOnLongClickListener(this);

        }

        @Override
        public boolean onLongClick(View view) {
            if (itemListener != null) {
                itemListener.recyclerViewListClicked(view, this.getLayoutPosition());

            }
            // Returns true even without a listener, so the long press is consumed and no click
            // follows it.
            return true;
        }
    }

    /**
     * Callback for long presses, given the pressed row view and its layout position.
     */
    public interface RecyclerViewOnLongClickListener {
        void recyclerViewListClicked(View v, int position);
    }

}
