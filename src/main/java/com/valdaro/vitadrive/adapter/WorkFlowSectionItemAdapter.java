/*
 * Shows one section's daily work-flow entries as rows, each with start, end and work-hour text and
 * a status label and icon picked from the item's status code. The constructor takes the item list,
 * the click callback and the index of the section this adapter serves. The RecyclerView asks
 * onCreateViewHolder for row views and onBindViewHolder to fill them by position. Each bind first
 * resets the title text and label colors, then lets the status branch override them. Taps forward
 * both the section index and the row position to the callback, so the receiver can find the item
 * inside a list of sections.
 */
package com.valdaro.vitadrive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.base.interfaces.WorkFlowClickInterface;
import com.valdaro.vitadrive.rest.model.DailyWorkFlowItem;

import java.util.ArrayList;
import java.util.List;

public class WorkFlowSectionItemAdapter extends RecyclerView.Adapter<WorkFlowSectionItemAdapter.ViewHolder> {

    /**
     * Used only to resolve color resources while binding.
     */
    Context context;
    WorkFlowClickInterface workFlowClickInterface;
    /**
     * The empty list is replaced by the one passed to the constructor, so rows always come from
     * the caller's list object.
     */
    List<DailyWorkFlowItem> dailyWorkFlowItemList = new ArrayList<>();
    /**
     * Never used for display; it is only passed back with every click so the callback can tell
     * which section the tapped row belongs to.
     */
    int sectionPosition =0;

    public WorkFlowSectionItemAdapter(Context context, List<DailyWorkFlowItem> dailyWorkFlowItemList,WorkFlowClickInterface workFlowClickInterface, int sectionPosition) {
        this.context = context;
        this.dailyWorkFlowItemList = dailyWorkFlowItemList;
        this.workFlowClickInterface = workFlowClickInterface;
        this.sectionPosition = sectionPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_work_flow,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Missing times become empty strings, so a recycled row never keeps the previous item's
        // text.
        holder.lblStartDate.setText(dailyWorkFlowItemList.get(position).getWorkHourStart() != null
                ? dailyWorkFlowItemList.get(position).getWorkHourStart() : "");
        holder.lblEndDate.setText(dailyWorkFlowItemList.get(position).getWorkHourEnd() != null
                ? dailyWorkFlowItemList.get(position).getWorkHourEnd() : "");
        holder.lblCorporateTime.setText(dailyWorkFlowItemList.get(position).getWorkHour() != null
                ? dailyWorkFlowItemList.get(position).getWorkHour() : "");
        // These resets come before the status checks because holders are reused: status 0 changes
        // this title and several colors, and without the reset those changes would stay on rows
        // bound later with another status.
        holder.lblEndTitmeTitle.setText("Bitiş ");
        // Copies the start-date label's color state list, so the titles and work-hour text fall
        // back to whatever color the layout gives that label.
        holder.lblStartTimeTitle.setTextColor(holder.lblStartDate.getTextColors());
        holder.lblEndTitmeTitle.setTextColor(holder.lblStartDate.getTextColors());
        holder.lblCorporateTime.setTextColor(holder.lblStartDate.getTextColors());
        // Status codes -1, 0, 1, 2 and 3 each pick their own label text, text color and icon.
        if (dailyWorkFlowItemList.get(position).getStatus()==-1){ //Tamamlanmadı
            holder.lblStatus.setText("Tamamlanmadı");
            holder.lblStatus.setTextColor(context.getResources().getColor(R.color.stop_not_attended_text_color));
            holder.ivStatusImage.setImageResource(R.drawable.tamamlanmadi);
        }
        else if (dailyWorkFlowItemList.get(position).getStatus()==0){ // Başlayacak
            holder.lblStatus.setText("Başlayacak");
            holder.lblStatus.setTextColor(context.getResources().getColor(R.color.stop_not_controlled_text_color));
            holder.ivStatusImage.setImageResource(R.drawable.daily_baslayacak);
            // Only status 0 swaps the end title to a remaining-time caption; every other status
            // keeps the end caption set above.
            holder.lblEndTitmeTitle.setText("Kalan Süre");
            holder.lblStartTimeTitle.setTextColor(context.getResources().getColor(R.color.white));
            holder.lblEndTitmeTitle.setTextColor(context.getResources().getColor(R.color.white));
            holder.lblCorporateTime.setTextColor(context.getResources().getColor(R.color.white));


        }
        else if (dailyWorkFlowItemList.get(position).getStatus()==1){ //Tamamlandı
            holder.lblStatus.setText("Tamamlandı");
            holder.lblStatus.setTextColor(context.getResources().getColor(R.color.stop_attended_text_color));
            holder.ivStatusImage.setImageResource(R.drawable.work_flow_succes);



        }
        else if (dailyWorkFlowItemList.get(position).getStatus()==2){ //Servis Saati
            holder.lblStatus.setText("Servis Saati");
            holder.lblStatus.setTextColor(context.getResources().getColor(R.color.start_transfer));
            holder.ivStatusImage.setImageResource(R.drawable.daily_start_time);

            // Replaces the color set two lines earlier, so status 2 rows show their status label
            // in white.
            holder.lblStatus.setTextColor(context.getResources().getColor(R.color.white));

            holder.lblStartTimeTitle.setTextColor(context.getResources().getColor(R.color.white));
            holder.lblEndTitmeTitle.setTextColor(context.getResources().getColor(R.color.white));
            holder.lblCorporateTime.setTextColor(context.getResources().getColor(R.color.white));






        }
        else if (dailyWorkFlowItemList.get(position).getStatus()==3){ // Sıradaki İş
            holder.lblStatus.setText("Sıradaki İş");
            holder.lblStatus.setTextColor(context.getResources().getColor(R.color.yellow));
            holder.ivStatusImage.setImageResource(R.drawable.daily_siradaki_is);

            // As with status 2, this white replaces the yellow set just above.
            holder.lblStatus.setTextColor(context.getResources().getColor(R.color.white));
            holder.lblStartTimeTitle.setTextColor(context.getResources().getColor(R.color.white));
            holder.lblEndTitmeTitle.setTextColor(context.getResources().getColor(R.color.white));
            holder.lblCorporateTime.setTextColor(context.getResources().getColor(R.color.white));



        }

        // Only statuses 0, 2 and 3 react to a tap, each through its own callback method; taps on
        // status -1 or 1 rows do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dailyWorkFlowItemList.get(position).getStatus()==2){ //Servis Saati
                    workFlowClickInterface.onServisSaatiAction(sectionPosition, position);
                }
                else if (dailyWorkFlowItemList.get(position).getStatus()==3){ // Sıradaki İş
                    workFlowClickInterface.onSiradakiIsAction(sectionPosition, position);

                }
                else if (dailyWorkFlowItemList.get(position).getStatus()==0){ // Başlayacak
                    workFlowClickInterface.onBaslayacakAction(sectionPosition, position);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // Both branches give the list size, so an empty list yields 0 rows.
        return dailyWorkFlowItemList.size() != 0 ? dailyWorkFlowItemList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        Context context;

        TextView lblStartDate,lblEndDate,lblStatus;
        TextView lblEndTitmeTitle,lblStartTimeTitle;
        TextView lblCorporateTime;
        RelativeLayout rlInfo;
        ImageView ivStatusImage;

        /**
         * Looks up each view once per inflated row, so binding does not search the view tree
         * again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            context = context;

            lblCorporateTime = itemView.findViewById(R.id.lbl_corporate_time);

            lblStartDate = itemView.findViewById(R.id.lbl_start_date);
            lblEndDate = itemView.findViewById(R.id.lbl_end_date);
            lblEndTitmeTitle = itemView.findViewById(R.id.lbl_end_titme_title);
            lblStatus = itemView.findViewById(R.id.lbl_status);
            ivStatusImage = itemView.findViewById(R.id.iv_status_image);
            lblStartTimeTitle = itemView.findViewById(R.id.lbl_start_time_title);
            rlInfo = itemView.findViewById(R.id.rl_info);


        }
    }
}
