/*
 * Shows the host activity's notifications in a vertical list and passes taps back to that activity
 * as list positions. The host must be a NotificationActivity that also implements
 * NotificationsMenuBarSelectionListener. setupViews casts it to get the notifications for the
 * adapter, and each click casts it to report the selection. The list given to newInstance is
 * stored in the arguments under EXTRA_NOTIFICATION_LIST, but the adapter reads getNotifications()
 * from the activity. The activity calls updateNotifications after changing its data and
 * clearSelectedItem to drop the adapter's highlight.
 */
package com.valdaro.vitadrive.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.activity.NotificationActivity;
import com.valdaro.vitadrive.adapter.NotificationRecyclerViewAdapter;
import com.valdaro.vitadrive.base.interfaces.RecyclerViewClickListener;
import com.valdaro.vitadrive.model.entity.Notification;

import java.util.ArrayList;

public class NotificationsMenuBarFragment extends AbstractFragment {
    public static final String TAG = NotificationsMenuBarFragment.class.getName();
    public static final String EXTRA_NOTIFICATION_LIST = NotificationsMenuBarFragment.class.getSimpleName() + "_extra_notification_list";

    private RecyclerView rvNotificationList;

    public static NotificationsMenuBarFragment newInstance(ArrayList<Notification> notificationList) {
        Log.e(TAG, "NotificationsMenuBarFragment");
        Bundle bundle = new Bundle();
        // Notification items must be Parcelable for putParcelableArrayList.
        bundle.putParcelableArrayList(EXTRA_NOTIFICATION_LIST, notificationList);

        NotificationsMenuBarFragment fragment = new NotificationsMenuBarFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public NotificationsMenuBarFragment() {
        super(R.layout.fragment_notifications_menu_bar);
    }

    @Override
    protected void initializeViews(View view) {
        this.rvNotificationList = view.findViewById(R.id.rv_notification_list);
    }

    @Override
    protected void setupViews() {
        this.rvNotificationList.setHasFixedSize(true);
        this.rvNotificationList.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        this.rvNotificationList.setItemAnimator(new DefaultItemAnimator());
        // Throws ClassCastException if the host is not a NotificationActivity.
        this.rvNotificationList.setAdapter(new NotificationRecyclerViewAdapter((NotificationActivity) getBaseActivity(), ((NotificationActivity) getBaseActivity()).getNotifications()));
    }

    /**
     * Depends on setupViews having set a NotificationRecyclerViewAdapter, because the adapter is
     * fetched and cast here.
     */
    @Override
    protected void registerViewEvents() {

        ((NotificationRecyclerViewAdapter) this.rvNotificationList.getAdapter())
                .setClickListener(new RecyclerViewClickListener() {
                    @Override
                    public void recyclerViewListClicked(View v, int position) {
                        ((NotificationsMenuBarSelectionListener) getBaseActivity())
                                .onNotificationsMenuBarSelect(position);
                    }
                });
    }

    public void updateNotifications() {
        // Rebinds every row, so changes made to the activity's notifications show up without the
        // adapter being replaced.
        this.rvNotificationList.getAdapter().notifyDataSetChanged();
    }

    public void clearSelectedItem() {
        ((NotificationRecyclerViewAdapter) this.rvNotificationList.getAdapter()).clearSelectedItem();
    }

    public interface NotificationsMenuBarSelectionListener {

        /**
         * Receives the row position that the adapter reports for the tapped item.
         */
        void onNotificationsMenuBarSelect(int position);
    }
}
