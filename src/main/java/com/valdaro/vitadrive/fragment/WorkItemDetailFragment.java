/*
 * Shows one work item's details. newInstance puts the item into the arguments, setupViews reads it
 * back, and updateWorkItemData fills the labels and picks the visible sections by service type.
 * The views bound in initializeViews must exist before updateWorkItemData runs, because it uses
 * all of them except the scroll view without null checks. For personnel, school, ring and
 * tour-guide items, populateTable builds bordered grids in code from a Table's column names and
 * its flat cell list. It appends them to the table container, which each update clears first. The
 * transfer case also wires the UETDS row and the call button to the current item.
 */
package com.valdaro.vitadrive.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.model.entity.workItem.Table;
import com.valdaro.vitadrive.model.entity.workItem.WorkItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WorkItemDetailFragment extends AbstractFragment {

    public static final String TAG = WorkItemDetailFragment.class.getName();

    /**
     * Argument key under which newInstance stores the parcelable WorkItem and setupViews reads it
     * back; the simple-class-name prefix keeps it apart from the notes fragment's key.
     */
    public static final String EXTRA_WORK_ITEM = WorkItemDetailFragment.class.getSimpleName() + "_extra_work_item";
    /**
     * Work item list.
     */
    private final ArrayList<WorkItem> workItems = new ArrayList<>();

    /**
     * Last read work item id on created
     */
    private long lastWorkItemId = -1;

    private ScrollView svContainer;
    /**
     * Component objects
     */
    private TextView lblCompanyName, lblDescription, lblStartTimeLabel, lblEndDate, lblServiceNumber, lblServiceType;
    private LinearLayout llTableContainer, llContainer, llUetds;
    /**
     * Value objects
     */
    private ImageView serviceTypeImg ;

    private LinearLayout llTransferDate, llPickupAddressTransfer, llDropOffAddressTransfer, llServiceRoute, llServiceDate, llPassengerCount,llTransferUserInfo;

    TextView lblStartTimeLabelTransfer;

    private TextView lblPickupAddress, lblDropOffAddress, lblTransferUserInfo;

    private ImageButton ibCall;

    String serviceDescription;

    /**
     * Set only in the personnel, school (when school data exists), ring and tour-guide cases;
     * transfer and private updates leave it holding the previous item's number.
     */
    String serviceNumber;

    public WorkItemDetailFragment() {
        super(R.layout.fragment_work_item_details);
    }

    /**
     * Packs the item as a Parcelable under EXTRA_WORK_ITEM so the fragment rebuilds from arguments
     * rather than constructor state.
     */
    public static WorkItemDetailFragment newInstance(WorkItem workItem) {
        Log.e(TAG, "WorkItemDetailFragment");
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_WORK_ITEM, workItem);
        WorkItemDetailFragment workItemDetailFragment = new WorkItemDetailFragment();
        workItemDetailFragment.setArguments(bundle);
        return workItemDetailFragment;
    }

    @Override
    protected void initializeViews(View view) {
        svContainer = view.findViewById(R.id.sv_container);
        lblCompanyName = view.findViewById(R.id.lbl_company_name);
        lblDescription = view.findViewById(R.id.lbl_description);
        lblStartTimeLabel = view.findViewById(R.id.lbl_start_time_label);
        lblEndDate = view.findViewById(R.id.lbl_begin_date);
        llTableContainer = view.findViewById(R.id.ll_table_container);
        lblServiceNumber = view.findViewById(R.id.lbl_service_number);
        lblServiceType = view.findViewById(R.id.lbl_service_type);
        serviceTypeImg = view.findViewById(R.id.iv_service_type);
        llContainer = view.findViewById(R.id.ll_container);

        lblStartTimeLabelTransfer = view.findViewById(R.id.lbl_start_time_label_transfer);
        llTransferDate = view.findViewById(R.id.ll_transfer_date);
        llPickupAddressTransfer = view.findViewById(R.id.ll_pickup_address_transfer);
        llServiceRoute = view.findViewById(R.id.ll_service_route);
        llDropOffAddressTransfer = view.findViewById(R.id.ll_drop_off_address_transfer);
        llPassengerCount = view.findViewById(R.id.ll_passenger_count);
        llServiceDate = view.findViewById(R.id.ll_service_date);
        lblDropOffAddress = view.findViewById(R.id.lbl_drop_off_address_transfer);
        lblPickupAddress = view.findViewById(R.id.lbl_pickup_address_transfer);
        llTransferUserInfo = view.findViewById(R.id.ll_transfer_user_info);

        lblTransferUserInfo = view.findViewById(R.id.lbl_user_info);
        ibCall = view.findViewById(R.id.ib_call );
        llUetds = view.findViewById(R.id.ll_uetds );

    }

    @Override
    protected void setupViews() {

        // Without arguments nothing is filled in; with them the item takes the same path as an
        // outside call to updateWorkItemData.
        if (getArguments() != null) {
            WorkItem incomingWorkItem = getArguments().getParcelable(EXTRA_WORK_ITEM);
            updateWorkItemData(incomingWorkItem);
        }

    }

    /**
     * Can be called again on a live fragment to show another item. Scroll position, description,
     * tables and section visibility are reset before the per-type switch, so sections and grids
     * from the previous item don't carry over. A null item throws on the first line.
     */
    public void updateWorkItemData(final WorkItem workItem) {
        lastWorkItemId = workItem.getId();
        if (svContainer != null) {

            // Scrolls back to the top so a newly shown item starts at its beginning; skipped while
            // the scroll view is not yet bound.
            svContainer.scrollTo(0, 0);

        }
        serviceDescription = workItem.getDescription();
        lblDescription.setText(serviceDescription);
        // Needed because populateTable only appends; without this, grids from earlier items would
        // stack up under the new ones.
        llTableContainer.removeAllViews();
        // the transfer's sections are shown only for a transfer, the others for the rest
        for (View transferSection : new View[]{llTransferDate, llPickupAddressTransfer, llDropOffAddressTransfer, llPassengerCount})
            transferSection.setVisibility(View.GONE);
        for (View serviceSection : new View[]{llServiceRoute, llContainer, llServiceDate})
            serviceSection.setVisibility(View.VISIBLE);

        // TRANSFER reverses the default visibility set above; the other cases keep it and fill the
        // shared number, start and end labels.
        switch (workItem.getServiceType()) {
            case TRANSFER:
                llTransferDate.setVisibility(View.VISIBLE);
                llPickupAddressTransfer.setVisibility(View.VISIBLE);
                llDropOffAddressTransfer.setVisibility(View.VISIBLE);
                llPassengerCount.setVisibility(View.VISIBLE);
                llServiceRoute.setVisibility(View.GONE);
                llContainer.setVisibility(View.GONE);
                llServiceDate.setVisibility(View.GONE);
                llTransferUserInfo.setVisibility(View.VISIBLE);
                // a field left empty shows nothing, not the previous item's value
                lblStartTimeLabelTransfer.setText("");
                lblTransferUserInfo.setText("");
                lblPickupAddress.setText("");
                lblDropOffAddress.setText("");

                // Each transfer field is written only when it is non-null and non-empty; otherwise
                // the label cleared above stays blank.
                if (workItem.getTransferService().getStartTime() != null && !workItem.getTransferService().getStartTime().isEmpty()) {
                    lblStartTimeLabelTransfer.setText(workItem.getTransferService().getStartTime());
                }

                if (workItem.getTransferService().getPhoneNumber() != null && !workItem.getTransferService().getPhoneNumber().isEmpty()) {
                    // Shows the item name with the phone number in parentheses, with a 0
                    // prepended; the call button below dials the same 0-prefixed number.
                    lblTransferUserInfo.setText(workItem.getName() + " (0" + workItem.getTransferService().getPhoneNumber() + ")");
                }

                if (workItem.getTransferService().getEndTime() != null && !workItem.getTransferService().getEndTime().isEmpty()) {
                    lblEndDate.setText(workItem.getTransferService().getEndTime());
                }

                if (workItem.getTransferService().getPickupAddress() != null && !(workItem.getTransferService().getPickupAddress().isEmpty())) {
                    lblPickupAddress.setText(workItem.getTransferService().getPickupAddress());
                }

                if (workItem.getTransferService().getDropOffAddress() != null && !(workItem.getTransferService().getDropOffAddress().isEmpty())) {
                    lblDropOffAddress.setText(workItem.getTransferService().getDropOffAddress());
                }



                lblServiceType.setText("Transfer Servisi");

                Picasso.get().load(R.drawable.transfer_servis).into(serviceTypeImg);

                // The UETDS row is shown only when a non-empty URL exists.
                if(workItem.getUetdsUrl() != null && workItem.getUetdsUrl().length()>0)
                {
                    llUetds.setVisibility(View.VISIBLE);

                }
                else
                {
                    llUetds.setVisibility(View.GONE);
                }


                // Captures this call's workItem and is replaced on every transfer update; it
                // checks the URL again before opening it, so a click never parses an empty
                // address.
                llUetds.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(workItem != null && workItem.getUetdsUrl() != null && workItem.getUetdsUrl().length()>0) {
                            // Turns percent-encoded slashes back into '/' before parsing, then
                            // lets whatever app handles ACTION_VIEW open the address.
                            Uri uri = Uri.parse(workItem.getUetdsUrl().replace("%2F", "/"));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    }
                });

                ibCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        if(workItem.getTransferService().getPhoneNumber() != null)
                        {
                            if(!workItem.getTransferService().getPhoneNumber().isEmpty()) {
                                // ACTION_DIAL only opens the dialer with the number filled in, so
                                // no call permission is needed; the user still places the call.
                                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                                phoneIntent.setData(Uri.parse("tel:"+"0"+workItem.getTransferService().getPhoneNumber()));
                                startActivity(phoneIntent);
                            }else{
                                // A null number and an empty number get the same toast.
                                Toast.makeText(getBaseActivity(), "Sisteme kaydedilmiş bir telefon numarası bulunamadı.", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getBaseActivity(), "Sisteme kaydedilmiş bir telefon numarası bulunamadı.", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                break;
            case PERSONNEL:
                lblServiceType.setText("Personel Servisi");
                serviceNumber = workItem.getPersonnelService().getServiceNumber();
                lblServiceNumber.setText(serviceNumber);
                Picasso.get().load(R.drawable.personel_servis).into(serviceTypeImg);
                lblStartTimeLabel.setText(workItem.getPersonnelService().getStartTime());
                lblEndDate.setText(workItem.getPersonnelService().getEndTime());
                // A personnel item carries a single table.
                populateTable(workItem.getPersonnelService().getTable());
                llTransferUserInfo.setVisibility(View.GONE);
                llUetds.setVisibility(View.GONE);
                break;
            case SCHOOL:
                lblServiceType.setText("Okul Servisi");
                // Without school data only the type label changes: the table container stays
                // empty, and number, image and times keep the previous item's values.
                if (workItem.getSchoolService() == null)
                    break;
                serviceNumber = workItem.getSchoolService().getServiceNumber();
                lblServiceNumber.setText(serviceNumber);
                Picasso.get().load(R.drawable.okul_servis).into(serviceTypeImg);
                lblStartTimeLabel.setText(workItem.getSchoolService().getStartTime());
                lblEndDate.setText(workItem.getSchoolService().getEndTime());
                populateTable(workItem.getSchoolService().getTable());
                llTransferUserInfo.setVisibility(View.GONE);
                llUetds.setVisibility(View.GONE);
                break;
            case RING:
                lblServiceType.setText("Ring Servisi");
                serviceNumber = workItem.getRingService().getServiceNumber();

                lblServiceNumber.setText(serviceNumber);
                Picasso.get().load(R.drawable.ring_servis).into(serviceTypeImg);
                lblStartTimeLabel.setText(workItem.getRingService().getStartTime());
                lblEndDate.setText(workItem.getRingService().getEndTime());
                llTransferUserInfo.setVisibility(View.GONE);
                // A ring item can carry several tables; each becomes its own bordered grid,
                // stacked in list order.
                for (Table table : workItem.getRingService().getTables()) {
                    populateTable(table);
                }
                llUetds.setVisibility(View.GONE);
                break;
            case TOUR_GUIDE:
                lblServiceType.setText("Rehber Servisi");
                serviceNumber = workItem.getTourGuideService().getServiceNumber();
                lblServiceNumber.setText(serviceNumber);
                Picasso.get().load(R.drawable.rehber_servis).into(serviceTypeImg);
                lblStartTimeLabel.setText(workItem.getTourGuideService().getStartTime());
                lblEndDate.setText(workItem.getTourGuideService().getEndTime());
                populateTable(workItem.getTourGuideService().getTable());
                llTransferUserInfo.setVisibility(View.GONE);
                llUetds.setVisibility(View.GONE);
                break;
            case PRIVATE:
                lblServiceType.setText("Özel Transfer Servisi");
                Picasso.get().load(R.drawable.transfer_ozel_hover).into(serviceTypeImg);
                // A private item has no times or table: the start location goes into the start
                // label and the end label shows the dash string.
                lblStartTimeLabel.setText(workItem.getPrivateService().getStartLocation());
                lblEndDate.setText(R.string.dash);
                llTransferUserInfo.setVisibility(View.GONE);
                llUetds.setVisibility(View.GONE);
                break;
        }

        // Set after the switch so it applies to every type, including the school case that breaks
        // out early.
        this.lblCompanyName.setText(workItem.getCompanyName());
    }

    /**
     * Builds one bordered grid: a header of upper-cased column names, a separator, then rows cut
     * from the flat getRows() list, one column's worth of cells at a time. Needs at least one
     * column, since the row count divides by the column count.
     */
    private void populateTable(Table table) {
        LinearLayout gridContainer = new LinearLayout(getBaseActivity());
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins and padding here are in pixels; the 16 px top margin spaces out consecutive
        // grids such as several ring tables.
        llParams.setMargins(0, 16, 0, 0);
        gridContainer.setLayoutParams(llParams);
        gridContainer.setBackgroundResource(R.drawable.bg_border_title_rounded_layout);
        gridContainer.setOrientation(LinearLayout.VERTICAL);
        gridContainer.setPadding(0, 10, 0, 16);

        LinearLayout headerContainer = new LinearLayout(getBaseActivity());
        LinearLayout.LayoutParams headerLLparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerContainer.setLayoutParams(headerLLparams);
        headerContainer.setGravity(Gravity.CENTER_VERTICAL);
        headerContainer.setOrientation(LinearLayout.HORIZONTAL);
        headerContainer.setBackgroundResource(R.drawable.bg_border_rounded_layout);

        for (int i = 0; i < table.getColumns().size(); i++) {
            TextView columnTextView = new TextView(getBaseActivity());
            // Zero width with weights splits the row by weight: the first column gets 40 parts and
            // each other column 30, so three columns take 40%, 30% and 30%. Header cells are fixed
            // at 120 px high.
            LinearLayout.LayoutParams llColumnParams = new LinearLayout.LayoutParams(0, 120, i == 0 ? 40f : 30f);
            columnTextView.setLayoutParams(llColumnParams);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setTypeface(ResourcesCompat.getFont(getBaseActivity(), R.font.exo_semibold));
            columnTextView.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.table_column_color));
            columnTextView.setText(table.getColumns().get(i).toUpperCase());
            columnTextView.setTextSize(12f);
            headerContainer.addView(columnTextView);
        }
        gridContainer.addView(headerContainer);
        gridContainer.addView(createSeperator());

        int rowIndex = 0;
        // Integer division: 7 cells over 3 columns gives 2 rows, and the seventh cell is never
        // shown.
        for (int j = 0; j < table.getRows().size() / table.getColumns().size(); j++) {
            LinearLayout rowContainer = new LinearLayout(getBaseActivity());
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowContainer.setLayoutParams(rowParams);
            // Called after setLayoutParams, but on the same params object, so the margins still
            // apply when the row is laid out.
            rowParams.setMargins(20, 10, 20, 0);
            rowContainer.setGravity(Gravity.CENTER_VERTICAL);
            rowContainer.setOrientation(LinearLayout.HORIZONTAL);
            rowContainer.setPadding(20, 12, 20, 12);

            for (int i = 0; i < table.getColumns().size(); i++) {
                TextView rowTextView = new TextView(getBaseActivity());
                LinearLayout.LayoutParams llRowParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, i == 0 ? 40f : 30f);
                rowTextView.setLayoutParams(llRowParams);
                // The first column keeps the default start alignment; the other columns are
                // centred horizontally.
                if (i > 0) {
                    rowTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                }
                rowTextView.setTypeface(ResourcesCompat.getFont(getBaseActivity(), R.font.exo_medium));
                rowTextView.setTextColor(ContextCompat.getColor(getBaseActivity(), android.R.color.white));
                // rowIndex runs across all rows, so flat cell k lands in row k / columns and
                // column k % columns.
                rowTextView.setText(table.getRows().get(rowIndex++));
                rowTextView.setTextSize(14f);
                rowTextView.setPadding(20, 0, 20, 0);
                rowContainer.addView(rowTextView);
            }
            gridContainer.addView(rowContainer);

            // Traced for 3 columns and 9 cells: after row one rowIndex is 3 < 7 and after row two
            // it is 6 < 7, so a separator follows each. After row three, 9 is not below 7, so the
            // grid ends without a line.
            if (rowIndex < table.getRows().size() - 2) {
                gridContainer.addView(createSeperator());
            }

        }

        // Appended after any grids already in the container, which is what lets ring tables stack.
        llTableContainer.addView(gridContainer);

    }

    /**
     * Returns a 1 px full-width line in the separator colour with 8 px above it. A new view is
     * made on every call because a view can have only one parent.
     */
    private View createSeperator() {
        View seperatorView = new View(getBaseActivity());
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        viewParams.setMargins(0, 8, 0, 0);
        seperatorView.setLayoutParams(viewParams);
        seperatorView.setBackgroundColor(ContextCompat.getColor(getBaseActivity(), R.color.seperator_color));
        return seperatorView;
    }

}
