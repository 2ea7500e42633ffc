/*
 * Shows one work item, received through the launching intent, as two tabs (a summary tab and a
 * notes tab) under a header with the customer logo, the name and a label that depends on the
 * service type. preInitViews builds the fragments and the shared order listener, and setupViews
 * then adds those fragments to the pager, so preInitViews has to run first. The start button is
 * visible only while one of the user's daily work orders has a work item id equal to
 * lastWorkItemId. Its tag holds that order's id, or -1 when there is none, and the click handler
 * reads the tag to open ServiceActivity. The match is found by a listener attached in onStart and
 * onResume and detached in onPause and onStop, and also by the one-off lookups in
 * updateWorkItemData and updateWorkItemDatas.
 */
package com.valdaro.vitadrive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.fragment.ShiftWorkItemDetailFragment;
import com.valdaro.vitadrive.fragment.WorkItemDetailFragment;
import com.valdaro.vitadrive.fragment.WorkItemNotesFragment;
import com.valdaro.vitadrive.model.DBContext;
import com.valdaro.vitadrive.model.entity.ServiceType;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrder;
import com.valdaro.vitadrive.model.entity.workItem.WorkItem;
import com.valdaro.vitadrive.model.utility.ValueEventAdapter;
import com.valdaro.vitadrive.utility.ImageUtils;
import com.valdaro.vitadrive.utility.Vibration;

import java.util.ArrayList;
import java.util.List;

public class WorkItemDescriptionActivity extends AbstractActivity {

    private TabLayout tlDescriptions;
    private ViewPager vpContent;
    private Button btnRoutePreview;
    private WorkItemDetailFragment workItemDetailFragment;
    private ShiftWorkItemDetailFragment shiftWorkItemDetailFragment;
    private WorkItemNotesFragment workItemNotesFragment;
    private WorkItem workItem;
    private ImageView backIcon;
    private TextView lblName;
    private ImageView ivCustomerLogo;
    private TextView lblServiceLabel;
    private Button btnStartScreen;
    /**
     * userSsid and driverPhoneNumber are read from preferences in setupViews and passed with every
     * daily work order query. serviceNumber is set only for the PERSONNEL, TOUR_GUIDE, RING and
     * SCHOOL types, stays null otherwise, and is forwarded to ServiceActivity.
     */
    String userSsid, serviceNumber, driverPhoneNumber;
    private ValueEventAdapter dailyWorkItemValueEventAdapter;
    /**
     * The work item id that order lookups match against. The callbacks read this field when they
     * fire rather than capturing it, so they always compare with the latest value.
     */
    private long lastWorkItemId = -1;

    public static final String TAG = WorkItemDescriptionActivity.class.getName();
    public static final String EXTRA_WORK_ITEM = WorkItemDescriptionActivity.class.getSimpleName() + "_extra_work_item";

    public WorkItemDescriptionActivity() {
        super(R.layout.activity_work_item_description);
    }

    @Override
    protected void preInitViews(Bundle savedInstanceState) {
        // The item is read under "workitem", not EXTRA_WORK_ITEM. The separate "id" extra (2 when
        // absent) then overwrites whatever id the parcel carried.
        workItem = getIntent().getParcelableExtra("workitem");
        lastWorkItemId = getIntent().getLongExtra("id", 2);
        workItem.setId(lastWorkItemId);
        // Stop-based and shift personnel services use the shift detail view
        if(workItem.getServiceType() == ServiceType.PERSONNEL){
            // Only these two exact titles select the shift fragment, so exactly one of the two
            // detail fragment fields is non-null afterwards.
            if(workItem.getTitle().equals("Duraklı Personel Servisi") || workItem.getTitle().equals("Vardiya Servisi")){
                shiftWorkItemDetailFragment = ShiftWorkItemDetailFragment.newInstance(workItem);
            } else {
                workItemDetailFragment = WorkItemDetailFragment.newInstance(workItem);
            }
        } else {
            workItemDetailFragment = WorkItemDetailFragment.newInstance(workItem);
        }

        workItemNotesFragment = WorkItemNotesFragment.newInstance(workItem);

        // A single listener instance is kept so that the same object can be passed to both
        // addEventListener and removeEventListener.
        dailyWorkItemValueEventAdapter = new ValueEventAdapter() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                boolean isOrderExists = false;
                DailyWorkOrder order = null;
                if (dataSnapshot.getValue() != null) {
                    // Each child is one order. Finished orders are skipped, and the loop stops at
                    // the first unfinished order whose work item id matches, so that order's id
                    // becomes the tag.
                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                        order = d.getValue(DailyWorkOrder.class);
                        if (order.isFinished())
                            continue;

                        if (order.getWorkItemId() == lastWorkItemId) {
                            isOrderExists = true;
                            break;
                        }
                    }
                }

                // The button is left untouched only when it is already visible and a match exists.
                // For example, if it is visible and the order becomes finished, isOrderExists is
                // false, so the button is hidden and tagged -1. If it is hidden and a match
                // appears, it is shown with the order's id.
                boolean isVisible = btnStartScreen.getVisibility() == View.VISIBLE ? true : false;
                if (!isVisible || !isOrderExists) {
                    btnStartScreen.setVisibility(isOrderExists == true ? View.VISIBLE : View.GONE);
                    btnStartScreen.setTag(isOrderExists ? order.getId() : -1L);
                }
            }
        };
    }

    @Override
    protected void initializeViews() {
        tlDescriptions = findViewById(R.id.tl_descriptions);
        vpContent = findViewById(R.id.vp_content);
        btnRoutePreview = findViewById(R.id.btn_route_preview);
        backIcon = findViewById(R.id.back_btn);
        ivCustomerLogo = findViewById(R.id.iv_customer_logo);
        lblName = findViewById(R.id.lbl_name);
        lblServiceLabel = findViewById(R.id.lbl_service_label);
        btnStartScreen = findViewById(R.id.btn_start_screen);
    }

    @Override
    protected void setupViews() {

        ImageUtils.loadImage(getApplicationContext(), workItem.getImageURL(), ivCustomerLogo);
        lblName.setText(workItem.getName());

        // Both values must be loaded before any order query runs, because they are query
        // arguments.
        userSsid = sPref().getString("DRIVER_SSID");
        driverPhoneNumber = sPref().getString("DRIVER_PHONE_NUMBER");

        // Types without a case leave the label with its layout text.
        switch (workItem.getServiceType()) {
            case TRANSFER:
                // The transfer start time is shown only when present and non-empty, so an empty
                // time never replaces the label.
                if (workItem.getTransferService().getStartTime() != null && !workItem.getTransferService().getStartTime().isEmpty())
                    lblServiceLabel.setText(workItem.getTransferService().getStartTime());
                break;
            case PERSONNEL:
                serviceNumber = workItem.getPersonnelService().getServiceNumber();
                lblServiceLabel.setText(getString(R.string.service_number, serviceNumber));
                // Route preview is hidden when neither route is set; one route is enough to keep
                // it.
                if (workItem.getPersonnelService().getFirstItemRoute() == null && workItem.getPersonnelService().getSecondItemRoute() == null)
                    btnRoutePreview.setVisibility(View.GONE);
                break;
            case TOUR_GUIDE:
                serviceNumber = workItem.getTourGuideService().getServiceNumber();
                lblServiceLabel.setText(getString(R.string.service_number, serviceNumber));
                break;
            case PRIVATE:
                lblServiceLabel.setText(workItem.getPrivateService().getStartTime());
                break;
            case RING:
                serviceNumber = workItem.getRingService().getServiceNumber();
                lblServiceLabel.setText(getString(R.string.service_number, serviceNumber));
                break;

            case SCHOOL:
                // A missing school service hides the route button and leaves serviceNumber null.
                if (workItem.getSchoolService() != null) {
                    serviceNumber = workItem.getSchoolService().getServiceNumber();
                    lblServiceLabel.setText(getString(R.string.service_number, serviceNumber));
                    if (workItem.getSchoolService().getFirstItemRoute() == null && workItem.getSchoolService().getSecondItemRoute() == null)
                        btnRoutePreview.setVisibility(View.GONE);
                } else
                    btnRoutePreview.setVisibility(View.GONE);
                break;
        }

        // The summary tab is added first, so it sits at index 0; updateWorkItemData relies on that
        // index.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        if(workItem.getServiceType() == ServiceType.PERSONNEL){
            if(workItem.getTitle().equals("Duraklı Personel Servisi") || workItem.getTitle().equals("Vardiya Servisi")){
                adapter.addFragment(shiftWorkItemDetailFragment, getString(R.string.ozet));
            } else {
                adapter.addFragment(workItemDetailFragment, getString(R.string.ozet));
            }
        } else {
            adapter.addFragment(workItemDetailFragment, getString(R.string.ozet));
        }
        adapter.addFragment(workItemNotesFragment, getString(R.string.notes));
        vpContent.setAdapter(adapter);
        tlDescriptions.setupWithViewPager(vpContent);

        // An initial one-off lookup sets the button state before the listeners deliver data.
        updateWorkItemDatas(workItem);
    }

    /**
     * Swaps in a new item, moves back to the summary tab, pushes the item to the detail fragment
     * and re-queries orders. Unlike updateWorkItemDatas, it sets the button from the query result
     * whether the button is visible or not.
     */
    public void updateWorkItemData(WorkItem item) {
        this.workItem = item;
        lastWorkItemId = item.getId();
        if (tlDescriptions.getSelectedTabPosition() != 0)
            new Handler().post( new Runnable() {
                @Override
                public void run() {
                    tlDescriptions.getTabAt(0).select();
                }
            });

        workItemDetailFragment.updateWorkItemData(item);
        DBContext.getInstance().getDailyWorkOrderDAO().getByUserId(
                item.getUserId(),
                driverPhoneNumber,
                userSsid, new ValueEventAdapter() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        boolean isOrderExists = false;
                        DailyWorkOrder order = null;
                        if (dataSnapshot.getValue() != null) {
                            for (DataSnapshot d : dataSnapshot.getChildren()) {
                                // A child that fails to deserialize is skipped. Finished orders
                                // are not filtered out here, so a finished order can match too.
                                try {
                                    order = d.getValue(DailyWorkOrder.class);
                                } catch (Exception ex) {
                                    continue;
                                }
                                try {
                                    if (order.getWorkItemId() == lastWorkItemId) {
                                        isOrderExists = true;
                                        break;
                                    }
                                } catch (Exception ex) {

                                }
                            }
                        }

                        // Here a missing match always hides the button and resets its tag to -1.
                        btnStartScreen.setVisibility(isOrderExists == true ? View.VISIBLE : View.GONE);
                        btnStartScreen.setTag(isOrderExists ? order.getId() : -1L);
                    }
                });
    }

    @Override
    protected void registerViewEvents() {
        btnStartScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibration.doClick();
                // A null tag means no lookup has tagged the button yet, and a negative one means
                // no matching order, so both cases do nothing.
                if (btnStartScreen.getTag() == null)
                    return;

                // Parsing through toString accepts the tag whatever numeric type was stored.
                long id = Long.parseLong(btnStartScreen.getTag().toString());
                if (id < 0)
                    return;

                Intent activityIntent = new Intent(getApplicationContext(), ServiceActivity.class);
                // The order id travels to ServiceActivity through preferences, while the service
                // number, name and type go as intent extras.
                sPref().save("_extra_daily_work_order_id", id);
                activityIntent.putExtra(ServiceActivity.WORKDEATILSERVICENUMBER, serviceNumber);
                activityIntent.putExtra(ServiceActivity.WORKDETAILTITLE, workItem.getName());
                activityIntent.putExtra("ServiceType", workItem.getServiceType());
                startActivity(activityIntent);
            }
        });

        btnRoutePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibration.doClick();
                Intent intent = new Intent(getApplicationContext(), WorkItemRoutePreviewActivity.class);
                intent.putExtra(WorkItemRoutePreviewActivity.EXTRA_WORK_ITEM, workItem);
                startActivity(intent);
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public WorkItem getWorkItem() {
        return workItem;
    }

    /**
     * Holds fragments and titles in two lists filled together by addFragment, so index i in one
     * always pairs with index i in the other.
     */
    private static class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragmentList.get(i);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return fragmentTitleList.get(i);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user id comes from the "extra_user_id" preference, whereas the one-off lookups use
        // the work item's own user id.
        long userId = sPref().getLong("extra_user_id");
        DBContext.getInstance().getDailyWorkOrderDAO().addEventListener(userId, driverPhoneNumber, userSsid, dailyWorkItemValueEventAdapter);
    }

    @Override
    public void onPause() {
        long userId = sPref().getLong("extra_user_id");
        // Passing the same arguments and adapter as when attaching lets the DAO detach that
        // registration.
        DBContext.getInstance().getDailyWorkOrderDAO().removeEventListener(userId, driverPhoneNumber, userSsid, dailyWorkItemValueEventAdapter);
        super.onPause();
    }

    @Override
    public void onStart() {
        long userId = sPref().getLong("extra_user_id");
        DBContext.getInstance().getDailyWorkOrderDAO().addEventListener(userId, driverPhoneNumber, userSsid, dailyWorkItemValueEventAdapter);
        super.onStart();
    }

    @Override
    public void onStop() {
        long userId = sPref().getLong("extra_user_id");
        DBContext.getInstance().getDailyWorkOrderDAO().removeEventListener(userId, driverPhoneNumber, userSsid, dailyWorkItemValueEventAdapter);
        super.onStop();
    }

    /**
     * Refreshes only the start button for the given item. It changes the button only while the
     * button is hidden, so it can reveal the button but never hide one that is already shown.
     */
    public void updateWorkItemDatas(final WorkItem workItem) {
        lastWorkItemId = workItem.getId();
        DBContext.getInstance().getDailyWorkOrderDAO().getByUserId(
                workItem.getUserId(),
                driverPhoneNumber,
                userSsid, new ValueEventAdapter() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        boolean isOrderExists = false;
                        DailyWorkOrder order = null;
                        if (dataSnapshot.getValue() != null) {
                            for (DataSnapshot d : dataSnapshot.getChildren()) {

                                try {
                                    order = d.getValue(DailyWorkOrder.class);
                                } catch (Exception ex) {
                                    continue;
                                }

                                try {
                                    if (order.getWorkItemId() == lastWorkItemId) {
                                        isOrderExists = true;
                                        break;
                                    }
                                } catch (Exception ex) {

                                }
                            }
                        }
                        boolean isVisible = btnStartScreen.getVisibility() == View.VISIBLE ? true : false;
                        if (!isVisible) {
                            btnStartScreen.setVisibility(isOrderExists == true ? View.VISIBLE : View.GONE);
                            // If a match exists, order is the matched order, because the loop
                            // breaks right after assigning it.
                            btnStartScreen.setTag(isOrderExists ? order.getId() : -1L);
                        }
                    }
                });
    }
}
