/*
 * Lists the driver's notifications. On a fresh start it places an empty
 * NotificationsMenuBarFragment, then postInitViews requests the list for the stored user id. A
 * successful response refills the notifications list, which the fragment reads through
 * getNotifications, and tells the fragment to refresh. An info label shows a server error or a
 * fixed empty-list text, and is hidden when there are entries. Selecting an entry opens a dialog
 * with its title and description.
 */
package com.valdaro.vitadrive.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.fragment.NotificationsMenuBarFragment;
import com.valdaro.vitadrive.model.entity.Notification;
import com.valdaro.vitadrive.rest.VitaREST;
import com.valdaro.vitadrive.rest.model.NotificationResponseModel;
import com.valdaro.vitadrive.rest.model.RESTResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The driver's notification history (REST drive/notification/getlist/{id}) in a NotificationsMenuBarFragment.
 */
public class NotificationActivity extends AbstractActivity implements NotificationsMenuBarFragment.NotificationsMenuBarSelectionListener {
    public static final String TAG = NotificationActivity.class.getName();

    /**
     * Filled in place and never replaced, so a reference obtained through getNotifications keeps
     * seeing the current entries.
     */
    private final ArrayList<NotificationResponseModel> notifications = new ArrayList<>();
    private TextView lblNotificationsInfo;

    public NotificationActivity() {
        super(R.layout.activity_notification);
    }

    @Override
    protected void preInitViews(Bundle savedInstanceState) {
        if (savedInstanceState == null)
            beginTransaction().replace(R.id.fragment_container,
                    NotificationsMenuBarFragment.newInstance(new ArrayList<Notification>()), NotificationsMenuBarFragment.TAG).commit();
    }

    @Override
    protected void initializeViews() {
        this.lblNotificationsInfo = findViewById(R.id.lbl_notifications_info);
    }

    @Override
    protected void postInitViews() {
        VitaREST.getInstance().getNotificationList(sPref().getLong("extra_user_id"), new Callback<RESTResponse<List<NotificationResponseModel>>>() {
            @Override
            public void onResponse(Call<RESTResponse<List<NotificationResponseModel>>> call, Response<RESTResponse<List<NotificationResponseModel>>> response) {
                // A failed status, a missing body or missing data all count as a server error, and
                // the previous list is kept.
                if (!response.isSuccessful() || response.body() == null || response.body().getData() == null) {
                    showInfo(getString(R.string.vita_server_error));
                    return;
                }
                notifications.clear();
                notifications.addAll(response.body().getData());
                NotificationsMenuBarFragment fragment = (NotificationsMenuBarFragment) getSupportFragmentManager().findFragmentByTag(NotificationsMenuBarFragment.TAG);
                // The fragment is refreshed only when it exists and already has a view. Otherwise
                // only the list is updated.
                if (fragment != null && fragment.getView() != null)
                    fragment.updateNotifications();
                showInfo(notifications.isEmpty() ? "Bildiriminiz bulunmuyor." : null);
            }

            @Override
            public void onFailure(Call<RESTResponse<List<NotificationResponseModel>>> call, Throwable t) {
                showInfo(getString(R.string.vita_server_error));
            }
        });
    }

    /**
     * null hides the label; any other text shows it.
     */
    private void showInfo(String info) {
        this.lblNotificationsInfo.setText(info);
        this.lblNotificationsInfo.setVisibility(info == null ? View.GONE : View.VISIBLE);
    }

    public ArrayList<NotificationResponseModel> getNotifications() {
        return this.notifications;
    }

    @Override
    public void onNotificationsMenuBarSelect(int position) {
        // position indexes the notifications list, so it must come from the fragment that shows
        // this same list.
        NotificationResponseModel notification = this.notifications.get(position);
        new AlertDialog.Builder(this).setTitle(notification.getTitle()).setMessage(notification.getLedescription())
                .setPositiveButton(R.string.ok, null).show();
    }
}
