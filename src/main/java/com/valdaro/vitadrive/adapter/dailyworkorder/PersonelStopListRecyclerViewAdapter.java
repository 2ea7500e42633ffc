/*
 * Shows a list of passenger stop sections, each as a colored header row with a stop count above a
 * nested vertical list of its stops, which PersonelStopPassengerListRecyclerViewAdapter draws.
 * Each section item carries its own expanded flag. The arrow button flips that flag and rebinds
 * the row, and the bind shows or hides the nested list from it. Swipes on a nested stop and taps
 * on the options button go to the listeners with the section position. Taps on a nested stop come
 * back through onPersonelStopPassengerClickInterface, which finds the section index before calling
 * the action listener.
 */
package com.valdaro.vitadrive.adapter.dailyworkorder;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.base.interfaces.PersonelPassengerSwipeListener;
import com.valdaro.vitadrive.base.interfaces.PersonelStopOptionButtonClickInterface;
import com.valdaro.vitadrive.base.interfaces.PersonelStopPassengerActionListener;
import com.valdaro.vitadrive.base.interfaces.PersonelStopPassengerClickInterface;
import com.valdaro.vitadrive.callback.ServiceRouteSwipeCallback;
import com.valdaro.vitadrive.model.entity.dailyworkorder.PassengerResultStopStatuses;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStopStatus;

import java.util.List;

/**
 * It hands itself to every nested adapter it creates, as their
 * PersonelStopPassengerClickInterface, so stop taps come back here.
 */
public class PersonelStopListRecyclerViewAdapter extends RecyclerView.Adapter<PersonelStopListRecyclerViewAdapter.ViewHolder>
implements PersonelStopPassengerClickInterface {
    Context context;
    /**
     * The constructor stores the caller's list reference, and the expanded flags are changed on
     * these items in place, so the caller sees those changes.
     */
    List<PassengerResultStopStatuses> passengerStopStatuses;
    PersonelPassengerSwipeListener personelPassengerSwipeListener;
    PersonelStopOptionButtonClickInterface personelStopOptionButtonClickInterface;
    PersonelStopPassengerActionListener personelStopPassengerActionListener;

    public PersonelStopListRecyclerViewAdapter(Context context, List<PassengerResultStopStatuses> stopStatuses,
                                               PersonelPassengerSwipeListener personelPassengerSwipeListener, PersonelStopOptionButtonClickInterface personelStopOptionButtonClickInterface,
                                               PersonelStopPassengerActionListener personelStopPassengerActionListener) {
        this.context = context;
        this.passengerStopStatuses = stopStatuses;
        this.personelPassengerSwipeListener = personelPassengerSwipeListener;
        this.personelStopOptionButtonClickInterface = personelStopOptionButtonClickInterface;
        this.personelStopPassengerActionListener = personelStopPassengerActionListener;
    }

    @NonNull
    @Override
    public PersonelStopListRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View nView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_personnel_item, parent, false);
        return new PersonelStopListRecyclerViewAdapter.ViewHolder(nView);
    }

    /**
     * Set to the position of the most recent bind.
     */
    int sectionPosition = 0;

    @Override
    public void onBindViewHolder(@NonNull PersonelStopListRecyclerViewAdapter.ViewHolder holder, final int position) {
        sectionPosition = position;

        // Prepare rows data
        if (passengerStopStatuses.get(position).getStopStatuses() != null && passengerStopStatuses.get(position).getStopStatuses().size() > 0) {
            // The header reads description plus stop count; for example, a section with 3 stops
            // reads "<description> (3)".
            holder.lblSectionName.setText(passengerStopStatuses.get(position).getDescription() + " (" + (passengerStopStatuses.get(position).getStopStatuses().size() > 0 ? passengerStopStatuses.get(position).getStopStatuses().size() : 0) + ")");
            // The status string "OK" gives a green bar and "NOT_OK" a red bar, both with white
            // arrow, options icon and text; any other string gives the light bar with black ones.
            // equals is called on the status itself, so a null status throws a
            // NullPointerException.
            if (passengerStopStatuses.get(position).getPassengerStopStatus().equals("OK")) {
                holder.rlSection.setBackgroundColor(Color.parseColor("#07713b"));
                holder.ibArrow.setColorFilter(Color.parseColor("#ffffff"));
                holder.ibOptions.setColorFilter(Color.parseColor("#ffffff"));
                holder.lblSectionName.setTextColor(Color.parseColor("#ffffff"));
            }
            else if (passengerStopStatuses.get(position).getPassengerStopStatus().equals("NOT_OK")) {
                holder.rlSection.setBackgroundColor(Color.parseColor("#991427"));
                holder.ibArrow.setColorFilter(Color.parseColor("#ffffff"));
                holder.ibOptions.setColorFilter(Color.parseColor("#ffffff"));
                holder.lblSectionName.setTextColor(Color.parseColor("#ffffff"));
            } else {
                holder.rlSection.setBackgroundColor(Color.parseColor("#f5f6f6"));
                holder.ibArrow.setColorFilter(Color.parseColor("#000000"));
                holder.ibOptions.setColorFilter(Color.parseColor("#000000"));
                holder.lblSectionName.setTextColor(Color.parseColor("#000000"));
            }

        } else {
            holder.lblSectionName.setText(passengerStopStatuses.get(position).getDescription() + " (0)");
            holder.rlSection.setBackgroundColor(Color.parseColor("#f5f6f6"));
            holder.ibArrow.setColorFilter(Color.parseColor("#000000"));
            holder.ibOptions.setColorFilter(Color.parseColor("#000000"));
            holder.lblSectionName.setTextColor(Color.parseColor("#000000"));
        }

        // The click listener captures the position from this bind and passes it to the options
        // callback.
        holder.ibOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personelStopOptionButtonClickInterface.onPersonelStopOptionButtonClickInterface(position);
            }
        });

        // Change arrow state and collapse/expand
        holder.ibArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing sets the up-arrow image and expanding sets the down-arrow image, and
                // then the flag is flipped. notifyItemChanged rebinds this row, so the nested
                // list's visibility is set again from the new flag.
                boolean isExpandable = passengerStopStatuses.get(position).isExpandable();
                if (isExpandable) {
                    holder.ibArrow.setImageResource(R.drawable.ic_arrow_top);
                } else {
                    holder.ibArrow.setImageResource(R.drawable.ic_arrow_bottom);
                }
                passengerStopStatuses.get(position).setExpandable(!isExpandable);
                notifyItemChanged(position);
            }
        });

        boolean isExpandable = passengerStopStatuses.get(position).isExpandable();
        // Visibility comes from the item's flag on every bind, so a recycled holder does not keep
        // the previous section's expanded state.
        holder.recyclerView.setVisibility(isExpandable ? View.VISIBLE : View.GONE);

        if (passengerStopStatuses.get(position).getStopStatuses() != null && passengerStopStatuses.get(position).getStopStatuses().size() > 0) {
            // On each bind a new nested adapter and a new vertical layout manager are built over
            // this section's stops.
            List<ResultStopStatus> stopStatuses = passengerStopStatuses.get(position).getStopStatuses();
            if (stopStatuses.size() > 0) {
                holder.recyclerView.setHasFixedSize(true);
                PersonelStopPassengerListRecyclerViewAdapter serviceRouteRecyclerAdapter = new PersonelStopPassengerListRecyclerViewAdapter(context, stopStatuses, this);

                holder.recyclerView.setAdapter(serviceRouteRecyclerAdapter);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                holder.recyclerView.setLayoutManager(linearLayoutManager);

                // Left and right swipes are both enabled. A swipe reports the stop's layout
                // position in the nested list, the outer row's current adapter position and the
                // direction; for example, swiping the third stop of the second section left gives
                // (2, 1, ItemTouchHelper.LEFT).
                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ServiceRouteSwipeCallback(context, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                    public void onSwiped(RecyclerView.ViewHolder inViewHolder, int inDirection) {
                        Log.e("Swipe", "Swipe");
                        int current_stop_index = inViewHolder.getLayoutPosition();
                        personelPassengerSwipeListener.onPersonelPassengerSwipeListener(current_stop_index, holder.getAdapterPosition(), inDirection);
                    }

                    public boolean isItemViewSwipeEnabled() {
                        return true;
                    }


                });
                // a rebound row's list keeps one swipe helper: the last bind's
                if (holder.itemTouchHelper != null) {
                    // Without this detach, each rebind of a reused holder would attach one more
                    // helper to the same nested list, and a single swipe would then be handled by
                    // several helpers.
                    holder.itemTouchHelper.attachToRecyclerView(null);
                }
                holder.itemTouchHelper = itemTouchHelper;
                itemTouchHelper.attachToRecyclerView(holder.recyclerView);
            }
        }

    }

    @Override
    public int getItemCount() {
        // Returns the section count; an empty list gives 0.
        return passengerStopStatuses.size() != 0 ? passengerStopStatuses.size() : 0;
    }

    /**
     * Finds which section holds the tapped stop. It scans the sections in order, skips any with
     * fewer than position+1 stops, and takes the first whose stop at that same index has the same
     * pin description as the tapped stop. If two sections match, the earlier one wins, and if none
     * match, no callback fires.
     */
    @Override
    public void onPersonelStopPassengerClickInterface(int position, List<ResultStopStatus> stopStatuses) {
        for (int i = 0; i < passengerStopStatuses.size(); i++) {
            if(passengerStopStatuses.get(i).getStopStatuses() != null && passengerStopStatuses.get(i).getStopStatuses().size() > position) {
                if (passengerStopStatuses.get(i).getStopStatuses().get(position).getPinLocation().getDescription().equals(stopStatuses.get(position).getPinLocation().getDescription())) {
                    personelStopPassengerActionListener.onPersonelStopPassengerActionListener(i, position);
                    break;
                }
            }
        }
    }

    /**
     * Holds the header views, the nested stop list, and the swipe helper last attached to that
     * list.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        Context context;
        RecyclerView recyclerView;
        TextView lblSectionName;
        ImageButton ibArrow, ibOptions;
        RelativeLayout rlSection;
        ItemTouchHelper itemTouchHelper;

        public ViewHolder(View view) {
            super(view);
            this.context = context;
            lblSectionName = (TextView) view.findViewById(R.id.lbl_section_name);
            recyclerView = (RecyclerView) view.findViewById(R.id.recylerView);
            ibArrow = (ImageButton) view.findViewById(R.id.ib_arrow);
            ibOptions = (ImageButton) view.findViewById(R.id.ib_options);
            rlSection = (RelativeLayout) view.findViewById(R.id.rl_section);
        }
    }
}
