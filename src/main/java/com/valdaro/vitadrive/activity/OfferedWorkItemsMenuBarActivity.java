/*
 * Lists pending work item offers kept up to date by a child event listener. onStart clears the
 * list and attaches the listener for the stored user id, phone number and SSID; onStop detaches it
 * with the same keys. Added, changed and removed children all update one list that the adapter
 * shows, and the list is re-sorted after each change. Tapping a row opens
 * OfferedWorkItemDescriptionActivity for that offer. A removal that leaves the list empty closes
 * this screen.
 */
package com.valdaro.vitadrive.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.adapter.OfferedWorkItemRecyclerViewAdapter;
import com.valdaro.vitadrive.base.interfaces.OfferedWorkItemClick;
import com.valdaro.vitadrive.model.DBContext;
import com.valdaro.vitadrive.model.entity.workItem.WorkItem;
import com.valdaro.vitadrive.model.utility.ChildEventAdapter;
import com.valdaro.vitadrive.utility.Vibration;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The driver's pending work item offers (Firebase offeredWorkItems); one opens OfferedWorkItemDescriptionActivity to
 * accept or reject it. Closes when no offer is left.
 */
public class OfferedWorkItemsMenuBarActivity extends AbstractActivity implements OfferedWorkItemClick {

    public static final String TAG = OfferedWorkItemsMenuBarActivity.class.getName();

    public static final String EXTRA_USER_ID = OfferedWorkItemsMenuBarActivity.class.getSimpleName() + "_extra_user_id";

    /**
     * Passed to the adapter by reference, so changes made here appear after notifyDataSetChanged.
     */
    private final ArrayList<WorkItem> offeredWorkItems = new ArrayList<>();
    private ImageView backBtn;
    private RecyclerView rvOfferedWorkItemList;
    private ChildEventAdapter offeredWorkItemsChildEventListener;

    public OfferedWorkItemsMenuBarActivity() {
        super(R.layout.activity_offered_work_items_menu_bar);
    }

    @Override
    protected void initializeViews() {
        backBtn = findViewById(R.id.back_btn);
        rvOfferedWorkItemList = findViewById(R.id.rv_offered_work_item_list);
    }

    @Override
    protected void setupViews() {
        rvOfferedWorkItemList.setLayoutManager(new LinearLayoutManager(this));
        rvOfferedWorkItemList.setAdapter(new OfferedWorkItemRecyclerViewAdapter(this, offeredWorkItems, this));

        // Created once and reused in onStart and onStop, so the same instance is both added and
        // removed.
        offeredWorkItemsChildEventListener = new ChildEventAdapter() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                offeredWorkItems.add(dataSnapshot.getValue(WorkItem.class));
                updateOfferedWorkItems();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                WorkItem workItem = dataSnapshot.getValue(WorkItem.class);
                // A changed child replaces every entry with its id instead of being edited in
                // place, which keeps ids unique.
                removeOfferedWorkItem(workItem.getId());
                offeredWorkItems.add(workItem);
                updateOfferedWorkItems();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                removeOfferedWorkItem(dataSnapshot.getValue(WorkItem.class).getId());
                updateOfferedWorkItems();
                // Only a removal closes the screen. A screen that starts with no offers stays open
                // and empty.
                if (offeredWorkItems.isEmpty())
                    finish();
            }
        };
    }

    @Override
    protected void registerViewEvents() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibration.doClick();
                finish();
            }
        });
    }

    private void removeOfferedWorkItem(long id) {
        // Walks backwards so that removing an entry does not shift indexes still to be checked.
        // Every entry with the id is removed; for example, ids [4, 7, 4] with id 4 leave [7].
        for (int i = offeredWorkItems.size() - 1; i >= 0; i--)
            if (offeredWorkItems.get(i).getId() == id)
                offeredWorkItems.remove(i);
    }

    private void updateOfferedWorkItems() {
        // Sorts by WorkItem's natural ordering, so row positions can change after any update, and
        // click positions index the sorted list.
        Collections.sort(offeredWorkItems);
        rvOfferedWorkItemList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onOfferedWorkItemClick(int position) {
        WorkItem offeredWorkItem = offeredWorkItems.get(position);
        Intent intent = new Intent(getApplicationContext(), OfferedWorkItemDescriptionActivity.class);
        intent.putExtra(HomeActivity.OFFEREDWORKITEM, offeredWorkItem);
        intent.putExtra(HomeActivity.OFFEREDWORKITEMID, offeredWorkItem.getId());
        // Passes -1 when this screen got no user id; the description screen then uses the stored
        // id.
        intent.putExtra(OfferedWorkItemDescriptionActivity.EXTRA_USER_ID, getIntent().getLongExtra(EXTRA_USER_ID, -1));
        intent.putExtra("DriveType", getIntent().getStringExtra("DriveType"));
        intent.putExtra("workItemActivity", false);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared before attaching, so entries from an earlier start do not remain next to the
        // ones the listener reports now.
        offeredWorkItems.clear();
        updateOfferedWorkItems();
        DBContext.getInstance().getOfferedWorkItemDAO().addChildEventListener(sPref().getLong("extra_user_id"),
                sPref().getString("DRIVER_PHONE_NUMBER"), sPref().getString("DRIVER_SSID"), offeredWorkItemsChildEventListener);
    }

    @Override
    protected void onStop() {
        // Detached before super.onStop with the same keys used in onStart, so no callbacks reach
        // the list while the screen is stopped.
        DBContext.getInstance().getOfferedWorkItemDAO().removeChildEventListener(sPref().getLong("extra_user_id"),
                sPref().getString("DRIVER_PHONE_NUMBER"), sPref().getString("DRIVER_SSID"), offeredWorkItemsChildEventListener);
        super.onStop();
    }
}
