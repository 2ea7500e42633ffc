/*
 * Lists service notification texts in a ListView, with one row_service_notification row for each
 * Notification, showing only its text. getCount and getView both read the supplied notifications
 * list rather than the ArrayAdapter's own items, so the two stay in step.
 */
package com.valdaro.vitadrive.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.fragment.dialog.tutorial.ServiceNotificationDialogFragment;
import com.valdaro.vitadrive.model.entity.WorkItemWorkingDay;
import com.valdaro.vitadrive.model.entity.dailyworkorder.Notification;

import java.util.List;

public class ServiceNotificationsListViewAdapter extends ArrayAdapter<WorkItemWorkingDay> {

    private List<Notification> notifications = null;


    public ServiceNotificationsListViewAdapter(ServiceNotificationDialogFragment serviceNotificationDialogFragment, List<Notification> notifications) {
        super(serviceNotificationDialogFragment.getBaseActivity(), R.layout.row_service_notification);
        this.notifications = notifications;
        Log.e("CurrentPage ", "ServiceNotificationListViewAdapter");
    }

    @Override
    public int getCount() {
        // Returns the size of the supplied list, the same list getView indexes into.
        return notifications.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when no recycled view is offered. Otherwise the reused row's title
        // is overwritten with this notification's text.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.row_service_notification, parent, false);
        }
        Notification notification = notifications.get(position);
        TextView lblTitle = convertView.findViewById(R.id.lbl_title);
        lblTitle.setText(notification.getText());

        return convertView;
    }
}
