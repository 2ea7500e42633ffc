/*
 * Shows a list of notifications taken from the fragment arguments, with prev, next and close
 * labels that forward to listeners set by the host. newInstance stores the list and a dialog flag.
 * initializeView reads them, uses an empty list when none was stored, and lets bindPageButtons
 * choose between two modes. Dialog mode shows only close; page mode shows next, plus prev only
 * when a prev listener was already set.
 */
package com.valdaro.vitadrive.fragment.dialog.tutorial;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.adapter.ServiceNotificationsListViewAdapter;
import com.valdaro.vitadrive.model.entity.dailyworkorder.Notification;

import java.util.ArrayList;
import java.util.List;

/** The service's notices of the day: the tutorial's last page or, from the side menu, a dialog of its own. */
public class ServiceNotificationDialogFragment extends AbstractTutorialDialogFragment {

    private static final String EXTRA_NOTIFICATIONS = ServiceNotificationDialogFragment.class.getSimpleName() + "_extra_notifications";
    private static final String EXTRA_NOTIFICATION_DIALOG = ServiceNotificationDialogFragment.class.getSimpleName() + "_extra_notification_dialog";

    private ServiceNotificationDialogPrevButtonClickListener prevButtonClickListener;
    private ServiceNotificationDialogNextButtonClickListener nextButtonClickListener;
    private DialogDissmisListener dialogDissmisListener;

    public static ServiceNotificationDialogFragment newInstance(List<Notification> notifications, boolean isNotificationDialog) {
        Bundle bundle = new Bundle();
        // The list is copied into an ArrayList of Parcelable, as putParcelableArrayList requires,
        // and null is stored as null.
        bundle.putParcelableArrayList(EXTRA_NOTIFICATIONS, notifications == null ? null : new ArrayList<Parcelable>(notifications));
        bundle.putBoolean(EXTRA_NOTIFICATION_DIALOG, isNotificationDialog);
        ServiceNotificationDialogFragment fragment = new ServiceNotificationDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * This must be set before initializeView runs, or prev stays invisible in page mode.
     */
    public void setPrevButtonClickListener(ServiceNotificationDialogPrevButtonClickListener prevButtonClickListener) {
        this.prevButtonClickListener = prevButtonClickListener;
    }

    public void setNextButtonClickListener(ServiceNotificationDialogNextButtonClickListener nextButtonClickListener) {
        this.nextButtonClickListener = nextButtonClickListener;
    }

    /**
     * Closing goes only through this listener; the fragment itself calls no dismiss.
     */
    public void setDialogDissmis(DialogDissmisListener dialogDissmisListener) {
        this.dialogDissmisListener = dialogDissmisListener;
    }

    @Override
    protected View initializeView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_notification_dialog, container, false);
        List<Notification> notifications = getArguments().getParcelableArrayList(EXTRA_NOTIFICATIONS);
        // A missing list becomes empty, so the adapter never gets null and the ListView falls back
        // to tv_empty.
        if (notifications == null) {
            notifications = new ArrayList<>();
        }
        ListView lvNotifications = view.findViewById(R.id.lv_service_notifications);
        lvNotifications.setAdapter(new ServiceNotificationsListViewAdapter(this, notifications));
        lvNotifications.setEmptyView(view.findViewById(R.id.tv_empty));

        // Unlike the route changes page, prev here depends only on whether a prev listener is set
        // when the view is built, not on a tutorial flag. Next and close check their listeners at
        // click time, so a tap with none set does nothing.
        bindPageButtons(view, getArguments().getBoolean(EXTRA_NOTIFICATION_DIALOG), prevButtonClickListener != null,
                () -> { if (prevButtonClickListener != null) prevButtonClickListener.onServiceNotificationDialogPrevButtonClick(); },
                () -> { if (nextButtonClickListener != null) nextButtonClickListener.onServiceNotificationDialogNextButtonClick(); },
                () -> { if (dialogDissmisListener != null) dialogDissmisListener.onDialogDissmis(); });
        return view;
    }

    public interface ServiceNotificationDialogPrevButtonClickListener {
        void onServiceNotificationDialogPrevButtonClick();
    }

    public interface ServiceNotificationDialogNextButtonClickListener {
        void onServiceNotificationDialogNextButtonClick();
    }

    public interface DialogDissmisListener {
        void onDialogDissmis();
    }
}
