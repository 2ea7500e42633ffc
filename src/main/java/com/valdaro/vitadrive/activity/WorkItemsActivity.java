/*
 * Shows the signed-in driver's work items in a list, with a card that counts pending offered work
 * items and, for the TRANSFER drive type, tabs that filter the list. onStart attaches two database
 * listeners keyed by the user id, phone number and ssid from shared preferences, and onStop
 * removes the same two. The value listener rebuilds workItems, or for transfers splits items into
 * nextWorkItems and pastWorkItems by start time, then calls setupViews. The child listener keeps
 * offeredWorkItems sorted and refreshes the card through updateWorkItems. setupViews picks which
 * list backs the adapter, and clicks open the detail or offer screens with the chosen item as an
 * extra.
 */
package com.valdaro.vitadrive.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.adapter.WorkItemRecyclerViewAdapter;
import com.valdaro.vitadrive.base.interfaces.WorkItemClick;
import com.valdaro.vitadrive.model.DBContext;
import com.valdaro.vitadrive.model.entity.workItem.WorkItem;
import com.valdaro.vitadrive.model.utility.ChildEventAdapter;
import com.valdaro.vitadrive.model.utility.EventType;
import com.valdaro.vitadrive.model.utility.ValueEventAdapter;
import com.valdaro.vitadrive.utility.StringUtil;
import com.valdaro.vitadrive.utility.Vibration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class WorkItemsActivity extends AbstractActivity implements WorkItemClick {

    /**
     * Intent extra key under which onWorkItemClick passes the clicked work item to the detail
     * screen.
     */
    public final static String WORKITEM = "workitem";

    public final static String TAG = WorkItemsActivity.class.getName();

    /**
     * Extra key for the user id; the offer card's click handler reads it back with -1 as the
     * default when it is absent.
     */
    public final static String EXTRA_USER_ID = WorkItemsActivity.class.getSimpleName() + "_extra_user_id";

    public ImageView backBtn;

    public TextView lblOfferedItemCount;

    public CardView cvWorkItemOffer;

    public RecyclerView rvWorkItemList;

    public LinearLayout lnNotFound;

    public SearchView searchView;
    private TextView lblToolbarTitle;

    public ChildEventListener workItemsChildEventListener;

    /**
     * Items for a non-transfer drive type, or for any item when no drive type was given; refilled
     * from scratch on every value event.
     */
    public ArrayList<WorkItem> workItems;

    /**
     * Transfer items shown in the list: all of nextWorkItems followed by all of pastWorkItems,
     * copied in by setupViews only while this list is empty. onWorkItemClick indexes into it
     * whenever it has entries.
     */
    public ArrayList<WorkItem> transferWorkItems;

    /**
     * Transfers whose start time is already in the past.
     */
    public ArrayList<WorkItem> pastWorkItems;

    /**
     * Transfers starting now or later, re-sorted after each add so the earliest start comes first.
     */
    public ArrayList<WorkItem> nextWorkItems;

    /**
     * Attached in onStart; each change delivers the whole work-item set, not a single child.
     */
    private ValueEventAdapter workItemsValueEventListener;

    public ChildEventListener offeredWorkItemsChildEventListener;

    /**
     * Offered items maintained by the child listener and kept in WorkItem's natural order; cleared
     * in onStart because attaching the listener delivers every existing child again.
     */
    public ArrayList<WorkItem> offeredWorkItems;

    public WorkItemRecyclerViewAdapter adapter;

    /**
     * Id of the single offered item opened from the card, also passed as an extra.
     */
    public long offerdWorkItemId;

    private TabLayout tabLayout;


    /**
     * Offer count taken by setupViews; the card click uses it to choose between the single-offer
     * detail screen and the offer menu.
     */
    public int offeredWorkItemSize;


    ProgressDialog dialog;

    /**
     * Drive type from the launching intent's "DriveType" extra; "TRANSFER" turns on the start-time
     * split and the tabs, and the value is forwarded to the offer screens.
     */
    String driveType;

    /**
     * All lists are created here, so later code can call size() on them without null checks.
     */
    public WorkItemsActivity() {
        super(R.layout.activity_work_items);

        workItems = new ArrayList<>();
        transferWorkItems = new ArrayList<>();
        pastWorkItems = new ArrayList<>();
        nextWorkItems = new ArrayList<>();
        offeredWorkItems = new ArrayList<>();
    }

    @Override
    protected void initializeViews() {
        backBtn = findViewById(R.id.back_btn);
        lblOfferedItemCount = findViewById(R.id.lbl_offer_count);
        cvWorkItemOffer = findViewById(R.id.cv_work_item_offer);
        rvWorkItemList = findViewById(R.id.rv_work_item_list);
        lnNotFound = findViewById(R.id.ln_not_found);
        searchView = findViewById(R.id.search_btn);
        lblToolbarTitle = findViewById(R.id.lbl_toolbar_title);
        tabLayout = findViewById(R.id.tableLayout);

        Intent intent = getIntent();
        this.driveType = intent.getStringExtra("DriveType");

        // While the search field has focus the title and tabs are hidden to give it room; on
        // losing focus the title returns, but the tabs come back only for TRANSFER, since other
        // drive types never show them.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    lblToolbarTitle.setVisibility(View.GONE);
                    tabLayout.setVisibility(View.GONE);
                } else {
                    lblToolbarTitle.setVisibility(View.VISIBLE);

                    if (driveType != null && driveType.equals("TRANSFER")) {
                        tabLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Tab positions 0, 1 and 2 map to the three filter texts in onTabSelected, so adding or
        // reordering tabs must keep that mapping in step.
        tabLayout.addTab(tabLayout.newTab().setText("Başlayacak"));
        tabLayout.addTab(tabLayout.newTab().setText("Tamamlanan"));
        tabLayout.addTab(tabLayout.newTab().setText("Tamamlanmayan"));
    }

    @Override
    protected void postInitViews() {
        // The dialog stays up until the first value event arrives; onDataChange dismisses it
        // first, whether or not the snapshot exists.
        dialog = ProgressDialog.show(this, "",
                "Yükleniyor. Lütfen bekleyiniz...", true);

        workItemsValueEventListener = new ValueEventAdapter() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dialog != null) {
                    dialog.dismiss();
                }

                // A missing snapshot leaves the lists and views as they were and setupViews is not
                // called.
                if (dataSnapshot.exists()) {
                    // each call brings all the work items again
                    workItems.clear();
                    transferWorkItems.clear();
                    nextWorkItems.clear();
                    pastWorkItems.clear();
                    // In TRANSFER mode an item with no transfer service or an empty start time
                    // goes into neither list and is not shown.
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        long transferServiceStartTime = 0;
                        WorkItem workItem = snapshot.getValue(WorkItem.class);

                        if (WorkItemsActivity.this.driveType != null) {
                            if (WorkItemsActivity.this.driveType.equals("TRANSFER")) {
                                // Transfers are split into upcoming and past ones by their start time
                                if (workItem.getTransferService() != null &&
                                        workItem.getTransferService().getStartTime() != null &&
                                        !StringUtil.isEmpty(workItem.getTransferService().getStartTime())) {
                                    try {
                                        // The difference decides the list: a start 90 minutes
                                        // ahead gives 5,400,000 ms, so the item is upcoming; a
                                        // start time that fails to parse leaves the value at 0,
                                        // which also counts as upcoming.
                                        transferServiceStartTime = modifyDateLayout(workItem.getTransferService().getStartTime()) - System.currentTimeMillis();

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    if (transferServiceStartTime >= 0) {
                                        WorkItemsActivity.this.nextWorkItems.add(workItem);
                                        Collections.sort(nextWorkItems, new Comparator<WorkItem>() {
                                            @Override
                                            public int compare(WorkItem o1, WorkItem o2) {
                                                // A null start time sorts last as Long.MAX_VALUE; a
                                                // parse failure yields 0 for either item (time1 is
                                                // set to 0, time2 keeps its initial 0), so
                                                // unparsable times sort first.
                                                long time1 = Long.MAX_VALUE;
                                                long time2 = 0;

                                                try {
                                                    time1 = o1.getTransferService().getStartTime() == null ? Long.MAX_VALUE : WorkItemsActivity.this.modifyDateLayout(o1.getTransferService().getStartTime());
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                    time1 = 0;
                                                }

                                                try {
                                                    time2 = o2.getTransferService().getStartTime() == null ? Long.MAX_VALUE : WorkItemsActivity.this.modifyDateLayout(o2.getTransferService().getStartTime());
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }

                                                return Long.compare(time1, time2);
                                            }
                                        });

                                    } else {
                                        WorkItemsActivity.this.pastWorkItems.add(workItem);
                                    }
                                }

                            } else {
                                // Non-transfer drive types are listed unsplit and unsorted.
                                WorkItemsActivity.this.workItems.add(workItem);
                            }
                        } else {
                            WorkItemsActivity.this.workItems.add(workItem);
                        }
                    }

                    setupViews();
                }
            }
        };

        // Keeps offeredWorkItems in step with the offers node; a change is applied as a remove
        // then an add, so the old copy is found through WorkItem.equals.
        offeredWorkItemsChildEventListener = new ChildEventAdapter() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                WorkItem workItem = dataSnapshot.getValue(WorkItem.class);
                WorkItemsActivity.this.offeredWorkItems.add(workItem);
                updateOfferedWorkItems(workItem, EventType.ADDED, -1);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                WorkItem workItem = dataSnapshot.getValue(WorkItem.class);
                WorkItemsActivity.this.offeredWorkItems.remove(workItem);
                WorkItemsActivity.this.offeredWorkItems.add(workItem);
                updateOfferedWorkItems(workItem, EventType.UPDATED, -1);

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                WorkItem workItem = dataSnapshot.getValue(WorkItem.class);
                int index = WorkItemsActivity.this.offeredWorkItems.indexOf(workItem);
                // The last position is mapped to 0 before removal: with three offers, removing
                // index 2 reports 0 while index 1 stays 1; an item not found (-1) stays -1 unless
                // the list is empty, where size - 1 is also -1 and it becomes 0.
                index = index == WorkItemsActivity.this.offeredWorkItems.size() - 1 ? 0 : index;
                WorkItemsActivity.this.offeredWorkItems.remove(workItem);
                updateOfferedWorkItems(workItem, EventType.DELETED, index);
            }
        };
    }

    @Override
    protected void setupViews() {

        // The card is shown here whenever there are offers; it is hidden only in the all-empty
        // branch below or by updateWorkItems when the count is 0.
        if (offeredWorkItems != null) {
            offeredWorkItemSize = offeredWorkItems.size();
            if (offeredWorkItemSize > 0) {
                cvWorkItemOffer.setVisibility(View.VISIBLE);
                lblOfferedItemCount.setText(offeredWorkItemSize + "  adet bekleyen İş Kalemi teklifiniz var!");
            }
        }

        if ((workItems.size() == 0) && (offeredWorkItems.size() == 0) && (nextWorkItems.size() == 0) && (pastWorkItems.size() == 0)) {
            lnNotFound.setVisibility(View.VISIBLE);
            rvWorkItemList.setVisibility(View.GONE);
            cvWorkItemOffer.setVisibility(View.GONE);
        } else {

            // With no transfer split the adapter wraps workItems; otherwise transferWorkItems is
            // filled once while empty, next before past. If it already has entries neither branch
            // runs and the adapter from an earlier call is kept.
            if (pastWorkItems.size() == 0 && nextWorkItems.size() == 0) {
                adapter = new WorkItemRecyclerViewAdapter(WorkItemsActivity.this, workItems, this);
            } else if (transferWorkItems != null && transferWorkItems.size() == 0) {
                transferWorkItems.addAll(nextWorkItems);
                transferWorkItems.addAll(pastWorkItems);

                adapter = new WorkItemRecyclerViewAdapter(WorkItemsActivity.this, transferWorkItems, this);
            }

            if (driveType != null) {
                if (driveType.equals("TRANSFER")) {
                    tabLayout.setVisibility(View.VISIBLE);
                    // Selecting the first tab and applying its filter opens the transfer list on
                    // upcoming items.
                    tabLayout.getTabAt(0).select();
                    adapter.getFilter().filter("Başlayacak");
                } else {
                    tabLayout.setVisibility(View.GONE);
                }
            } else {
                tabLayout.setVisibility(View.GONE);
            }

            // Each tab passes its status text to the adapter's filter, which decides how items
            // match it.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int index = tab.getPosition();
                    if (index == 0) {
                        adapter.getFilter().filter("Başlayacak");
                    } else if (index == 1) {
                        adapter.getFilter().filter("Tamamlandı");
                    } else if (index == 2) {
                        adapter.getFilter().filter("Tamamlanmadı");
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            lnNotFound.setVisibility(View.GONE);
            // The list is attached here when offers exist and again below when either list has
            // items; each branch fully reconfigures the RecyclerView with the current adapter.
            if (offeredWorkItems.size() != 0) {
                cvWorkItemOffer.setVisibility(View.VISIBLE);
                rvWorkItemList.setVisibility(View.VISIBLE);
                rvWorkItemList.setHasFixedSize(true);
                rvWorkItemList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                rvWorkItemList.setItemAnimator(new DefaultItemAnimator());
                rvWorkItemList.setAdapter(adapter);
            }

            if (workItems.size() != 0 || transferWorkItems.size() != 0) {
                lnNotFound.setVisibility(View.GONE);
                rvWorkItemList.setVisibility(View.VISIBLE);
                rvWorkItemList.setHasFixedSize(true);
                rvWorkItemList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                rvWorkItemList.setItemAnimator(new DefaultItemAnimator());
                rvWorkItemList.setAdapter(adapter);
            }
        }

        cvWorkItemOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibration.doClick();

                // Exactly one offer opens its detail directly with the item, its id, the user id
                // and the drive type; any other count opens the offer menu screen.
                if (offeredWorkItemSize == 1) {
                    Intent intent = new Intent(getApplicationContext(),
                            OfferedWorkItemDescriptionActivity.class);

                    WorkItem offeredWorkItem = offeredWorkItems.get(0);
                    intent.putExtra(HomeActivity.OFFEREDWORKITEM, offeredWorkItem);


                    long userId = WorkItemsActivity.this.getIntent().
                            getLongExtra(WorkItemsActivity.EXTRA_USER_ID, -1);

                    intent.putExtra(OfferedWorkItemDescriptionActivity.EXTRA_USER_ID, userId);

                    offerdWorkItemId = offeredWorkItem.getId();
                    intent.putExtra(HomeActivity.OFFEREDWORKITEMID, offerdWorkItemId);

                    intent.putExtra("DriveType", driveType);

                    intent.putExtra("workItemActivity", false);

                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), OfferedWorkItemsMenuBarActivity.class);

                    long userId = WorkItemsActivity.this.getIntent().
                            getLongExtra(WorkItemsActivity.EXTRA_USER_ID, -1);

                    intent.putExtra(OfferedWorkItemsMenuBarActivity.EXTRA_USER_ID, userId);
                    intent.putExtra("DriveType", driveType);

                    startActivity(intent);
                }

            }
        });

        this.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibration.doClick();
                onBackPressed();
            }
        });

        // Every text change refilters the current adapter; returning false leaves the SearchView's
        // default handling in place.
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }
                return false;
            }
        });
    }

    /**
     * Called after offer changes: sets the card from the given count, then rebuilds through
     * setupViews. Returns early while the views are still null, which is the case before
     * initializeViews has run.
     */
    public void updateWorkItems(int offerCount) {
        if (cvWorkItemOffer == null || lblOfferedItemCount == null || rvWorkItemList == null) {
            return;
        }

        int visibility = offerCount == 0 ? View.GONE : View.VISIBLE;
        cvWorkItemOffer.setVisibility(visibility);
        lblOfferedItemCount.setText(offerCount + "  adet bekleyen İş Kalemi teklifiniz var!");

        if (rvWorkItemList != null) {
            setupViews();
        }
    }

    /**
     * Clears the selection in whichever adapter is currently attached to the list.
     */
    public void clearSelectedItem() {
        WorkItemRecyclerViewAdapter adapter =
                (WorkItemRecyclerViewAdapter) rvWorkItemList.getAdapter();

        adapter.clearSelectedItem();
    }

    private void updateWorkItems(WorkItem workitem, EventType eventType) {
        updateWorkItems(offeredWorkItems.size());

        WorkItemDescriptionActivity workItemDescriptionActivity =
                new WorkItemDescriptionActivity();

        try {
            if (eventType == EventType.UPDATED && workItemDescriptionActivity.getWorkItem().equals(workitem)) {
                workItemDescriptionActivity.updateWorkItemData(workitem);
            } else if (eventType == EventType.DELETED && workItemDescriptionActivity.getWorkItem().equals(workitem)) {
                clearSelectedItem();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sorting keeps offeredWorkItems.get(0) the first offer in WorkItem's natural order, which is
     * the one the card opens when there is a single offer.
     */
    private void updateOfferedWorkItems(WorkItem workitem, EventType eventType, int index) {
        Collections.sort(offeredWorkItems);

        updateWorkItems(offeredWorkItems.size());
    }

    @Override
    public void onWorkItemClick(int position) {
        Intent intent = new Intent(getApplicationContext(), WorkItemDescriptionActivity.class);

        // The position is resolved against transferWorkItems when it has entries and otherwise
        // against workItems, matching the list that backs the adapter; it must be a valid index in
        // that list.
        if (transferWorkItems != null && transferWorkItems.size() != 0) {
            intent.putExtra(WorkItemsActivity.WORKITEM, transferWorkItems.get(position));
            intent.putExtra("id", transferWorkItems.get(position).getId());
            startActivity(intent);
        } else {
            intent.putExtra(WorkItemsActivity.WORKITEM, workItems.get(position));
            intent.putExtra("id", workItems.get(position).getId());
            startActivity(intent);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Cleared before attaching because both listeners deliver existing data again on attach;
        // the transfer lists are cleared by the value listener itself.
        workItems.clear();
        offeredWorkItems.clear();

        // The same three preference keys are read in onStop, so the listeners are removed under
        // the same user id, phone number and ssid they were added with.
        long userId = sPref().getLong("extra_user_id");
        String phoneNumber = sPref().getString("DRIVER_PHONE_NUMBER");
        String ssid = sPref().getString("DRIVER_SSID");

        DBContext.
           getInstance().
           getOfferedWorkItemDAO().
           addChildEventListener(userId, phoneNumber, ssid, offeredWorkItemsChildEventListener);

        DBContext.
            getInstance().
            getWorkItemDAO().
            addEventListener(userId, phoneNumber, ssid, workItemsValueEventListener);
    }

    @Override
    protected void onStop() {
        long userId = sPref().getLong("extra_user_id");
        String phoneNumber = sPref().getString("DRIVER_PHONE_NUMBER");
        String ssid = sPref().getString("DRIVER_SSID");

        DBContext.
           getInstance().
           getOfferedWorkItemDAO().
           removeChildEventListener(userId, phoneNumber, ssid, offeredWorkItemsChildEventListener);

        DBContext.
           getInstance().
           getWorkItemDAO().
           removeEventListener(userId, phoneNumber, ssid, workItemsValueEventListener);

        // The superclass stop runs only after both listeners are detached.
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back always starts HomeActivity and finishes this screen instead of returning to
        // whatever screen opened it.
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Parses day.month.year hours:minutes text in the device's default time zone and returns epoch
     * milliseconds; text not matching the pattern throws ParseException, which callers catch.
     */
    private Long modifyDateLayout(String inputDate) throws ParseException {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        Date date = inputFormat.parse(inputDate);

        return date.getTime();

    }
}
