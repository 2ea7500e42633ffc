/*
 * Lists work items in a RecyclerView, using one row layout for transfer services and another for
 * every other service type, and lets the list be narrowed by a text search. getItemViewType and
 * onBindViewHolder both test the service type, so the holder created for a position is the one the
 * bind code casts to. The constructor keeps the caller's list as the shown list and copies it into
 * a full snapshot. The Filter searches that snapshot and then refills the shown list in place. A
 * tap triggers a full refresh and then passes the tapped position to the WorkItemClick callback.
 */
package com.valdaro.vitadrive.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.activity.AbstractActivity;
import com.valdaro.vitadrive.base.interfaces.RecyclerViewClickListener;
import com.valdaro.vitadrive.base.interfaces.WorkItemClick;
import com.valdaro.vitadrive.model.entity.ServiceType;
import com.valdaro.vitadrive.model.entity.workItem.WorkItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WorkItemRecyclerViewAdapter extends RecyclerView.Adapter implements Filterable {

	public static final String TAG = WorkItemRecyclerViewAdapter.class.getName();
	/**
	 * Snapshot taken in the constructor and never changed afterward, so every search scans the
	 * items that existed when the adapter was built.
	 */
	private List<WorkItem> workItemListFull;
	/**
	 * Same object the caller passed in, not a copy; publishResults clears and refills it, so the
	 * caller's list changes with each search.
	 */
	private ArrayList<WorkItem> workItems;

	private RecyclerViewClickListener clickListener;
	AbstractActivity abstractActivity;
	private WorkItem lastSelectedWorkItem;

	private WorkItemClick workItemClick;
	/**
	 * Written during filtering for each transfer item and then read at once to match its status
	 * label against the search text.
	 */
	String completionStatusStr;


	public WorkItemRecyclerViewAdapter (AbstractActivity abstractActivity, ArrayList<WorkItem> workItems, WorkItemClick workItemClick){
		this.abstractActivity = abstractActivity;
		this.workItems = workItems;
		this.workItemClick=workItemClick;
		// The copy stays separate from workItems, so later clear() calls on the shown list do not
		// empty the snapshot.
		workItemListFull= new ArrayList<>(workItems);
		Log.e("CurrentPage ","WorkItemRecyclerViewAdapter");
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		// viewType comes from getItemViewType: 0 means a transfer item, anything else gets the
		// general row.
		if(viewType==0) {//transfer
			View view = inflater.inflate(R.layout.row_transfer_work_item, parent, false);
			return new ViewHolderTransfer(view);
		} else {
			View view = inflater.inflate(R.layout.row_work_item, parent, false);
			return new ViewHolder(view);
		}
	}

	@Override
	public void onBindViewHolder (RecyclerView.ViewHolder holder, final int position) {
		// Same test as getItemViewType, so this cast always meets the holder type that was
		// inflated for this position.
		if(workItems.get(position).getServiceType() == ServiceType.TRANSFER) {
			ViewHolderTransfer viewHolder = (ViewHolderTransfer) holder;
			final WorkItem workItem = workItems.get(position);
			viewHolder.lblTitle.setText(workItem.getTitle());
			viewHolder.lblName.setText(workItem.getName() != null ? workItem.getName() : "");

			// Forced visible on every bind, so the status badge is always shown on transfer rows.
			viewHolder.llCompletionStatus.setVisibility(View.VISIBLE);

			/* Start Time */
			if(workItem.getTransferService() != null) {
				// The transfer's start time goes into the service label; it is empty when there is
				// no transfer service or no start time.
				viewHolder.lblServiceLabel.setText(workItem.getTransferService().getStartTime() != null ? workItem.getTransferService().getStartTime() : "");
			} else {
				viewHolder.lblServiceLabel.setText("");
			}

			/* Hide Description */
			viewHolder.lblDescription.setVisibility(View.GONE);

			/* Set The ServiceType Image */
			Picasso.get().load(R.drawable.transfer_service_icon).into(viewHolder.ivServiceType);

			/* Address For Transfer */
			if(workItem.getTransferService() != null) {
				// Pickup and drop-off text fall back to empty strings, so a recycled row never
				// shows the previous item's addresses.
				viewHolder.lblPickupAddressTransfer.setText(workItem.getTransferService().getPickupAddress() != null ? workItem.getTransferService().getPickupAddress() : "");
				viewHolder.lblDropOffAddressTransfer.setText(workItem.getTransferService().getDropOffAddress() != null ? workItem.getTransferService().getDropOffAddress() : "");
			} else {
				viewHolder.lblPickupAddressTransfer.setText("");
				viewHolder.lblDropOffAddressTransfer.setText("");
			}

			/* Completion Status Show*/
			if(workItem.getCompletionStatus() == 1) { // Başlayacak
				// Status 1 picks its label from the completion text. For example, text "gecikti"
				// uppercased with the Turkish locale becomes "GECİKTİ" and selects the delayed
				// label. Any unrecognised text falls back to the to-start label. The color filter
				// tints the badge background with SRC_ATOP.
				if(workItem.getCompletionText().toUpperCase().equals("BAŞLAYACAK")) { // Başlayacak
					viewHolder.lblCompletionStatus.setText("Başlayacak");
					viewHolder.llCompletionStatus.getBackground().setColorFilter(Color.parseColor("#fac661"), PorterDuff.Mode.SRC_ATOP);
				} else if(workItem.getCompletionText().toUpperCase(new Locale("tr", "TR")).equals("GECİKTİ")) { // Gecikti
					viewHolder.lblCompletionStatus.setText("Gecikti");
					viewHolder.llCompletionStatus.getBackground().setColorFilter(Color.parseColor("#991427"), PorterDuff.Mode.SRC_ATOP);
				} else {
					viewHolder.lblCompletionStatus.setText("Başlayacak");
					viewHolder.llCompletionStatus.getBackground().setColorFilter(Color.parseColor("#fac661"), PorterDuff.Mode.SRC_ATOP);
				}
			} else if(workItem.getCompletionStatus() == 2) { // Tamamlandı
				// Status 2 always shows the completed label, whatever the completion text says.
				viewHolder.lblCompletionStatus.setText("Tamamlandı");
				viewHolder.llCompletionStatus.getBackground().setColorFilter(Color.parseColor("#07713b"), PorterDuff.Mode.SRC_ATOP);
			} else if(workItem.getCompletionStatus() == 3) { // Tamamlanmadı
				// Status 3 picks not-completed, cancelled or no-show from the completion text, all
				// with the same badge color; other text shows not-completed.
				if(workItem.getCompletionText().toUpperCase().equals("TAMAMLANMADI")) { // Tamamlanmadı
					viewHolder.lblCompletionStatus.setText("Tamamlanmadı");
					viewHolder.llCompletionStatus.getBackground().setColorFilter(Color.parseColor("#991427"), PorterDuff.Mode.SRC_ATOP);
				} else if(workItem.getCompletionText().toUpperCase(new Locale("tr", "TR")).equals("İPTAL")) { // İptal
					viewHolder.lblCompletionStatus.setText("İptal");
					viewHolder.llCompletionStatus.getBackground().setColorFilter(Color.parseColor("#991427"), PorterDuff.Mode.SRC_ATOP);
				} else if(workItem.getCompletionText().toUpperCase().equals("NO-SHOW")) { // Yolcu Gelmedi
					viewHolder.lblCompletionStatus.setText("Yolcu Gelmedi");
					viewHolder.llCompletionStatus.getBackground().setColorFilter(Color.parseColor("#991427"), PorterDuff.Mode.SRC_ATOP);
				} else {
					viewHolder.lblCompletionStatus.setText("Tamamlanmadı");
					viewHolder.llCompletionStatus.getBackground().setColorFilter(Color.parseColor("#991427"), PorterDuff.Mode.SRC_ATOP);
				}
			} else {
				// Any other status, including 0, shows the not-completed label.
				viewHolder.lblCompletionStatus.setText("Tamamlanmadı");
				viewHolder.llCompletionStatus.getBackground().setColorFilter(Color.parseColor("#991427"), PorterDuff.Mode.SRC_ATOP);
			}
			// A full rebind runs before the callback receives the bound position.
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (workItems != null && workItems.size() != 0) {
						notifyDataSetChanged();
						workItemClick.onWorkItemClick(position);
					}
				}
			});

		} else {
			// The shown list may have been emptied by a search, so nothing is bound unless it
			// still holds items.
			if (workItems != null && workItems.size() != 0) {
				final WorkItem workItem = workItems.get(position);
				ViewHolder viewHolder = (ViewHolder) holder;
				viewHolder.lblTitle.setText(workItem.getTitle());
				viewHolder.lblName.setText(workItem.getName());

				// Each service type chooses what goes in the label and description and which icon
				// Picasso loads; the label is a service-number string resource for personnel,
				// ring, school and tour-guide items.
				switch (workItem.getServiceType()) {
					case PERSONNEL:
						viewHolder.lblServiceLabel.setText(abstractActivity.getString(R.string.service_number, workItem.getPersonnelService().getServiceNumber()));
						viewHolder.lblDescription.setText(workItem.getDescription());
						Picasso.get().load(R.drawable.personel_servisi_hover).into(viewHolder.ivServiceType);
						break;
					case RING:
						viewHolder.lblServiceLabel.setText(abstractActivity.getString(R.string.service_number, workItem.getRingService().getServiceNumber()));
						viewHolder.lblDescription.setText(workItem.getDescription());
						Picasso.get().load(R.drawable.ring_hover).into(viewHolder.ivServiceType);
						break;
					case SCHOOL:
						// School rows get an empty label when the item has no school service.
						viewHolder.lblServiceLabel.setText(workItem.getSchoolService() != null ? abstractActivity.getString(R.string.service_number, workItem.getSchoolService().getServiceNumber()) : "");
						viewHolder.lblDescription.setText(workItem.getDescription());
						Picasso.get().load(R.drawable.school_service_icon).into(viewHolder.ivServiceType);
						break;
					case TOUR_GUIDE:
						viewHolder.lblServiceLabel.setText(abstractActivity.getString(R.string.service_number, workItem.getTourGuideService().getServiceNumber()));
						viewHolder.lblDescription.setText(workItem.getDescription());
						Picasso.get().load(R.drawable.rehber_hover).into(viewHolder.ivServiceType);
						break;
					case TRANSFER:
						viewHolder.lblServiceLabel.setText(workItem.getTransferService().getStartTime());
						viewHolder.lblDescription.setText(workItem.getTransferService().getStartLocation());
						Picasso.get().load(R.drawable.transfer_service_icon).into(viewHolder.ivServiceType);
						break;
					// Private services show their start time and start location instead of a
					// service number.
					case PRIVATE:
						viewHolder.lblServiceLabel.setText(workItem.getPrivateService().getStartTime());
						viewHolder.lblDescription.setText(workItem.getPrivateService().getStartLocation());
						Picasso.get().load(R.drawable.transfer_ozel_hover).into(viewHolder.ivServiceType);
						break;
				}

				viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (workItems != null && workItems.size() != 0) {
							notifyDataSetChanged();
							workItemClick.onWorkItemClick(position);
						}
					}
				});
			}
		}
	}

	@Override
	public int getItemViewType (int position) {
		// 0 for transfer items and 1 for all others; onCreateViewHolder inflates a different
		// layout for each value.
		if(workItems.get(position).getServiceType() == ServiceType.TRANSFER) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Holder for the general row: title, name, service label, description and service icon.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		LinearLayout llContainer;
		TextView lblTitle, lblName, lblServiceLabel, lblDescription;
		ImageView ivServiceType;
		View vwCardEdge;

		public ViewHolder (View view) {
			super(view);
			llContainer = view.findViewById(R.id.ll_container);
			lblTitle = view.findViewById(R.id.lbl_title);
			lblName = view.findViewById(R.id.lbl_name);
			lblServiceLabel = view.findViewById(R.id.lbl_service_label);
			ivServiceType = view.findViewById(R.id.iv_service_type);
			lblDescription = view.findViewById(R.id.lbl_description);
			vwCardEdge = view.findViewById(R.id.vw_card_edge);
		}
	}

	/**
	 * Holder for transfer rows: adds the pickup and drop-off address labels and the completion
	 * badge container and text.
	 */
	public class ViewHolderTransfer extends RecyclerView.ViewHolder {
		LinearLayout llContainer;
		TextView lblTitle, lblName, lblServiceLabel, lblDescription;
		ImageView ivServiceType;
		View vwCardEdge;
		//Transfer
		TextView lblPickupAddressTransfer, lblDropOffAddressTransfer;
		LinearLayout llCompletionStatus;
		TextView lblCompletionStatus;

		public ViewHolderTransfer (View view) {
			super(view);
			llContainer = view.findViewById(R.id.ll_container);
			lblTitle = view.findViewById(R.id.lbl_title);
			lblName = view.findViewById(R.id.lbl_name);
			lblServiceLabel = view.findViewById(R.id.lbl_service_label);
			ivServiceType = view.findViewById(R.id.iv_service_type);
			lblDescription = view.findViewById(R.id.lbl_description);
			vwCardEdge = view.findViewById(R.id.vw_card_edge);

			lblPickupAddressTransfer = view.findViewById(R.id.lbl_pickup_address_transfer);
			lblDropOffAddressTransfer = view.findViewById(R.id.lbl_drop_off_address_transfer);
			llCompletionStatus = view.findViewById(R.id.ll_completion_status);
			lblCompletionStatus = view.findViewById(R.id.lbl_completion_status);

		}
	}

	@Override
	public int getItemCount () {
		// Counts the shown list, so after a search the row count is the number of matches.
		return workItems.size();
	}

	/**
	 * Both selection methods change lastSelectedWorkItem and then rebind every row.
	 */
	public void clearSelectedItem() {
		lastSelectedWorkItem = null;
		notifyDataSetChanged();
	}

	public void selectItem(int position) {
		lastSelectedWorkItem = workItems.get(position);
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter () {
		return workItemsFilter;
	}

	/**
	 * Filter used by getFilter; performFiltering builds a new list from the snapshot, and
	 * publishResults copies it into the shown list.
	 */
	private Filter workItemsFilter = new Filter() {
		@Override
		protected FilterResults performFiltering (CharSequence constraint) {
			List<WorkItem> filteredList = new ArrayList<>();

			// Null or empty search text brings back every snapshot item.
			if(constraint == null || constraint.length()==0){
				filteredList.addAll(workItemListFull);
			} else {
				// Matching is a case-insensitive substring test: the pattern is lowercased and
				// trimmed, and each field is lowercased before contains().
				String filterPattern = constraint.toString().toLowerCase().trim();
				for (WorkItem workItem : workItemListFull){
					// Non-transfer items match on description, title, service type name, company
					// name, or the school service's number or start time. The else-if chain adds
					// an item at most once.
					if(workItem.getServiceType()!=ServiceType.TRANSFER){
						if(workItem.getDescription().toLowerCase().contains(filterPattern)){
							filteredList.add(workItem);
						} else if(workItem.getTitle().toLowerCase().contains(filterPattern)){
							filteredList.add(workItem);
						} else if(workItem.getServiceType().toString().toLowerCase().contains(filterPattern)){
							filteredList.add(workItem);
						} else if(workItem.getCompanyName().toLowerCase().contains(filterPattern)){
							filteredList.add(workItem);
						} else if(workItem.getSchoolService()!=null && workItem.getSchoolService().getServiceNumber().toLowerCase().contains(filterPattern)){
							filteredList.add(workItem);
						} else if(workItem.getSchoolService()!=null && workItem.getSchoolService().getStartTime().toLowerCase().contains(filterPattern)){
							filteredList.add(workItem);
						}
					} else if(workItem.getServiceType()==ServiceType.TRANSFER){
						// Transfer items match on description, title, service type name, company
						// name, name or transfer start time, and then on their status label below.
						if(workItem.getDescription().toLowerCase().contains(filterPattern)){
							filteredList.add(workItem);
						} else if(workItem.getTitle().toLowerCase().contains(filterPattern)){
							filteredList.add(workItem);
						} else if(workItem.getServiceType().toString().toLowerCase().contains(filterPattern)){
							filteredList.add(workItem);
						} else if(workItem.getCompanyName().toLowerCase().contains(filterPattern)){
							filteredList.add(workItem);
						} else if(workItem.getName().toLowerCase().contains(filterPattern)){
							filteredList.add(workItem);
						} else if(workItem.getTransferService().getStartTime().toString().toLowerCase().contains(filterPattern)){
							filteredList.add(workItem);
						}
						// Status 1 gives the to-start label and status 2 the completed label;
						// every other value, 0 included, gives not-completed. For example, search
						// text "tamam" matches the lowercase forms of both the completed and
						// not-completed labels.
						if(workItem.getCompletionStatus() == 0) {
							completionStatusStr = "Tamamlanmadı";
						}
						if(workItem.getCompletionStatus() == 1) {
							completionStatusStr = "Başlayacak";
						} else if(workItem.getCompletionStatus() == 2) {
							completionStatusStr = "Tamamlandı";
						} else {
							completionStatusStr = "Tamamlanmadı";
						}

						// skip items already matched by one of the fields above
						if(!filteredList.contains(workItem) && completionStatusStr.toString().toLowerCase().contains(filterPattern)){
							filteredList.add(workItem);
						}
					}
				}
			}


			// Only values is filled; publishResults reads nothing else from the results.
			FilterResults results = new FilterResults();
			results.values = filteredList;

			return results;
		}

		@Override
		protected void publishResults (CharSequence constraint, FilterResults results) {
			// Clears the caller's list object and then adds the matches, so workItems and
			// getItemCount follow the latest search.
			workItems.clear();
			if(results.values!=null){
				workItems.addAll((List) results.values);
			}
			notifyDataSetChanged();
		}
	};
}
