/*
 * Shows the day's work orders as rows that open ServiceActivity for the tapped order. Each bind
 * picks an icon with Picasso and a service number line from the order's service type, writes name
 * and description, and shows the start time in a fixed GMT+03:00 zone while it is still ahead. The
 * order id is stored as the icon's tag and read back by two identical click handlers, which save
 * it through the activity's preferences and pass service number, name, type and position as
 * extras. The context must be an AbstractActivity, since both handlers cast it to reach sPref().
 */
package com.valdaro.vitadrive.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.activity.AbstractActivity;
import com.valdaro.vitadrive.activity.ServiceActivity;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrder;
import com.valdaro.vitadrive.utility.Vibration;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DailyWorkStartAdapter extends RecyclerView.Adapter<DailyWorkStartAdapter.ViewHolder> {

    private long userId;
    private String serviceNumber;
    /**
     * Used to start ServiceActivity and, cast to AbstractActivity, to save the chosen order id;
     * any other Context type makes a click throw ClassCastException.
     */
    Context context;

    /**
     * Held by reference from the constructor; the positions given to onBindViewHolder and captured
     * by the click handlers index into this list.
     */
    private List<DailyWorkOrder> dailyWorkOrders;

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView lblName, lblRemainingTime, lblDescription, lblServiceLabel;
        private ImageView ivServiceType;
        private LinearLayout lnStartService;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            lblName = itemView.findViewById(R.id.lbl_name);
            lblRemainingTime = itemView.findViewById(R.id.lbl_remaining_time);
            ivServiceType = itemView.findViewById(R.id.iv_service_type);
            lblDescription = itemView.findViewById(R.id.lbl_description);
            lblServiceLabel = itemView.findViewById(R.id.lbl_service_label);
            lnStartService = itemView.findViewById(R.id.ln_start_service);
        }
    }

    public DailyWorkStartAdapter(Context context, List<DailyWorkOrder> dailyWorkOrders, long id) {
        this.context = context;
        this.dailyWorkOrders = dailyWorkOrders;
        userId = id;
    }

    @Override
    public DailyWorkStartAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_daily_work_start, parent, false);
        return new ViewHolder(view);
    }

    /**
     * One field for the whole adapter rather than per row, so binding any row cancels whatever
     * timer it holds.
     */
    private CountDownTimer nextDailyWorkOrderCountDownTimer;
    /**
     * Overwritten on every bind, so it holds the period of the most recently bound order, not of
     * any particular row.
     */
    private int period = 0;

    @Override
    public void onBindViewHolder(@NonNull DailyWorkStartAdapter.ViewHolder holder, int position) {
        // Reset first because holders are recycled: a TRANSFER row hides this label and other rows
        // leave text in it, so without the reset the next order would inherit that state.
        holder.lblServiceLabel.setVisibility(View.VISIBLE);
        holder.lblServiceLabel.setText("");
        switch (dailyWorkOrders.get(position).getServiceType()) {
            case PERSONNEL:
                Picasso.get()
                        .load(R.drawable.personel_servisi_s_radaki)
                        .into(holder.ivServiceType);
                holder.lblServiceLabel.setText("Servis No: " + dailyWorkOrders.get(position).getServiceNumber());
                break;
            case RING:
                Picasso.get()
                        .load(R.drawable.ring_servisi_s_radaki)
                        .into(holder.ivServiceType);
                holder.lblServiceLabel.setText("Servis No: " + dailyWorkOrders.get(position).getServiceNumber());
                break;
            case SCHOOL:

                // Only school orders set the remaining-time colour, chosen together with the icon
                // from how passengers get in.
                switch (dailyWorkOrders.get(position).getGetInAction()) {
                    case ONE_BY_ONE:
                        Picasso.get()
                                .load(R.drawable.start_time_daily)
                                .into(holder.ivServiceType);
                        holder.lblRemainingTime.setTextColor(Color.parseColor("#f8af47"));
                        break;
                    case MULTIPLE:
                        Picasso.get()
                                .load(R.drawable.end_time_daily)
                                .into(holder.ivServiceType);
                        holder.lblRemainingTime.setTextColor(Color.parseColor("#aa47f8"));
                        break;
                }

                holder.lblServiceLabel.setText("Servis No: " + dailyWorkOrders.get(position).getServiceNumber());
                break;

            // Tour guide and private orders keep the empty label set above, while transfer orders
            // hide it.
            case TOUR_GUIDE:
                Picasso.get()
                        .load(R.drawable.rehber_servisi_s_radaki)
                        .into(holder.ivServiceType);

                break;
            case TRANSFER:
                Picasso.get()
                        .load(R.drawable.transfer_service_icon)
                        .into(holder.ivServiceType);
                holder.lblServiceLabel.setVisibility(View.GONE);
                break;
            case PRIVATE:
                Picasso.get()
                        .load(R.drawable.transfer_ozel_hover)
                        .into(holder.ivServiceType);

                break;
        }
        period = dailyWorkOrders.get(position).getPeriod();
        // The order id reaches the click handlers through the icon's tag.
        holder.ivServiceType.setTag(dailyWorkOrders.get(position).getId());
        holder.lblDescription.setText(dailyWorkOrders.get(position).getDescription());
        holder.lblName.setText(dailyWorkOrders.get(position).getName());


        if (nextDailyWorkOrderCountDownTimer != null)
            nextDailyWorkOrderCountDownTimer.cancel();

        // Only a start time strictly in the future is shown, as hour and minute in GMT+03:00: a
        // start at 10:00 UTC appears as 13:00, while a time already passed or exactly now shows
        // --:--.
        if (dailyWorkOrders.get(position).getStartTime() - System.currentTimeMillis() > 0) {
            SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm");
            TimeZone trTimeZone = TimeZone.getTimeZone("GMT+03:00");
            sdfDate.setTimeZone(trTimeZone);
            Date startDate = new Date(dailyWorkOrders.get(position).getStartTime());
            holder.lblRemainingTime.setText("Sıradaki İş Kalemi: " + sdfDate.format(startDate));
        } else {
            holder.lblRemainingTime.setText("--:--");
        }

        holder.lnStartService.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Vibration.doClick();
                // Starts at -1 so an untagged row, or a negative id, fails the check below and the
                // click does nothing; the tag is parsed from its text form, so it must print as a
                // plain integer or parseLong throws.
                long id = -1;
                if (holder.ivServiceType.getTag() != null)
                    id = Long.parseLong(holder.ivServiceType.getTag() + "");


                if (id >= 0) {
                    // Reads the order at the position captured when the row was bound, so the list
                    // must not shift under a bound row before it is rebound; serviceNumber is a
                    // shared field left holding the last clicked order's number.
                    serviceNumber = dailyWorkOrders.get(position).getServiceNumber();
                    String title = dailyWorkOrders.get(position).getName();
                    Intent serviceIntent = new Intent(context, ServiceActivity.class);
                    // Besides this flag, the order id is saved through the activity's sPref()
                    // under _extra_daily_work_order_id instead of going into the intent; the other
                    // details go in as extras.
                    serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    ((AbstractActivity) context).sPref().save("_extra_daily_work_order_id", id);

                    serviceIntent.putExtra(ServiceActivity.WORKDEATILSERVICENUMBER, serviceNumber);

                    serviceIntent.putExtra(ServiceActivity.WORKDETAILTITLE, title);
                    serviceIntent.putExtra("ServiceType", dailyWorkOrders.get(position).getServiceType());
                    serviceIntent.putExtra("Position", position);
                    context.startActivity(serviceIntent);
                }
            }
        });
        // Runs the same steps as the start-service button above, so a tap anywhere on the row
        // opens the order; both listeners are replaced on every bind and use that bind's position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibration.doClick();
                long id = -1;
                if (holder.ivServiceType.getTag() != null)
                    id = Long.parseLong(holder.ivServiceType.getTag() + "");


                if (id >= 0) {
                    serviceNumber = dailyWorkOrders.get(position).getServiceNumber();
                    String title = dailyWorkOrders.get(position).getName();
                    Intent serviceIntent = new Intent(context, ServiceActivity.class);
                    serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    ((AbstractActivity) context).sPref().save("_extra_daily_work_order_id", id);

                    serviceIntent.putExtra(ServiceActivity.WORKDEATILSERVICENUMBER, serviceNumber);

                    serviceIntent.putExtra(ServiceActivity.WORKDETAILTITLE, title);
                    serviceIntent.putExtra("ServiceType", dailyWorkOrders.get(position).getServiceType());
                    serviceIntent.putExtra("Position", position);

                    context.startActivity(serviceIntent);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return dailyWorkOrders.size();
    }
}
