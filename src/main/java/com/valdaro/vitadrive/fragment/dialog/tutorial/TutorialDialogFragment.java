/*
 * Hosts a series of child dialog pages inside one dialog, swapping each into
 * R.id.fragment_container through the child fragment manager. The arguments written by newInstance
 * pick the mode: a tutorial walk through speed limit, station selection, route changes and service
 * notification pages; a route changes page followed by notifications; or a single notification,
 * daily change or transfer notes page. The host registers itself as the pages' button or dismiss
 * listener, and each click callback builds a fresh page from the stored arguments and slides it
 * in. A next click on the notification page, or a dismiss from a page the host listens to, closes
 * the whole dialog.
 */
package com.valdaro.vitadrive.fragment.dialog.tutorial;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.model.entity.dailyworkorder.Notification;
import com.valdaro.vitadrive.model.entity.dailyworkorder.StopChanges;

import java.util.ArrayList;
import java.util.List;

public class TutorialDialogFragment extends AbstractTutorialDialogFragment
        implements SpeedLimitDialogFragment.SpeedLimitDialogNextButtonClickListener,
        StationSelectionDialogFragment.StationSelectionDialogPrevButtonClickListener,
        StationSelectionDialogFragment.StationSelectionDialogNextButtonClickListener,
        RouteChangesDialogFragment.RouteChangesDialogPrevButtonClickListener,
        RouteChangesDialogFragment.RouteChangesDialogNextButtonClickListener,
        ServiceNotificationDialogFragment.ServiceNotificationDialogPrevButtonClickListener,
        ServiceNotificationDialogFragment.ServiceNotificationDialogNextButtonClickListener,
        ServiceNotificationDialogFragment.DialogDissmisListener,
        RouteChangesDialogFragment.DialogDissmisListener {

    public static final String TAG = TutorialDialogFragment.class.getName();

    /**
     * Bundle keys, prefixed with the simple class name; newInstance writes them, and
     * initializeView and the click callbacks read them back.
     */
    public static final String EXTRA_TUTORIAL = TutorialDialogFragment.class.getSimpleName() + "_extra_tutorial";
    public static final String EXTRA_STOP_CHANGES = TutorialDialogFragment.class.getSimpleName() + "_extra_stop_changes";
    public static final String EXTRA_NOTIFICATIONS = TutorialDialogFragment.class.getSimpleName() + "_extra_notifications";
    public static final String NOTIFICATION_DILOG = TutorialDialogFragment.class.getSimpleName() + "_notification_dialog";
    public static final String DAILY_CHANGE_DIALOG = TutorialDialogFragment.class.getSimpleName() + "_daily_change_dialog";
    public static final String TRANSFER_NOTES_DIALOG = TutorialDialogFragment.class.getSimpleName() + "_transfer_notes_dialog";
    public static final String TRANSFER_NOTES = TutorialDialogFragment.class.getSimpleName() + "_transfer_notes";

    /**
     * Mode flags copied from the arguments in initializeView; the single-page branches are checked
     * in the order notification, daily change, transfer notes, so if several are true only the
     * first one is shown.
     */
    private boolean isNotificationDailog;
    private boolean isDailyChangeDialog;
    private boolean isTransferNotesDialog;

    /**
     * Puts all state in the arguments bundle, which is where the callbacks later read the lists
     * from. Both lists are cast to ArrayList, so each must be an ArrayList or null, or the cast
     * throws ClassCastException. For example, newInstance(true, stops, notes, false, false, false,
     * null) starts the full tutorial at the speed limit page.
     */
    public static TutorialDialogFragment newInstance(boolean isTutorial, List<StopChanges> mListStopChanges,
                                                     List<Notification> notification, boolean isNotificationDialog,
                                                     boolean isDailyChangeDialog, boolean isTransferNotesDialog,
                                                     String transferNotes) {

        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_TUTORIAL, isTutorial);
        bundle.putParcelableArrayList(EXTRA_STOP_CHANGES, (ArrayList<? extends Parcelable>) mListStopChanges);
        bundle.putParcelableArrayList(EXTRA_NOTIFICATIONS, (ArrayList<? extends Parcelable>) notification);
        bundle.putBoolean(NOTIFICATION_DILOG, isNotificationDialog);
        bundle.putBoolean(DAILY_CHANGE_DIALOG, isDailyChangeDialog);
        bundle.putBoolean(TRANSFER_NOTES_DIALOG, isTransferNotesDialog);
        bundle.putString(TRANSFER_NOTES, transferNotes);

        TutorialDialogFragment fragment = new TutorialDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View initializeView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_dialog, container);

        // getArguments() is assumed non-null, which holds when the fragment came from newInstance;
        // missing flag keys read as false.
        isNotificationDailog = getArguments().getBoolean(NOTIFICATION_DILOG, false);
        isDailyChangeDialog = getArguments().getBoolean(DAILY_CHANGE_DIALOG, false);
        isTransferNotesDialog = getArguments().getBoolean(TRANSFER_NOTES_DIALOG, false);

        // With no single-page flag set, show either the tutorial's first page or the route changes
        // page directly; isDailyChangeDialog is false on this path, so false is what
        // RouteChangesDialogFragment receives for it.
        if (!isNotificationDailog && !isDailyChangeDialog && !isTransferNotesDialog) {
            boolean isTutorial = getArguments().getBoolean(EXTRA_TUTORIAL);
            if (isTutorial) {
                SpeedLimitDialogFragment fragment = SpeedLimitDialogFragment.newInstance();
                fragment.setNextButtonClickListener(this);
                showNextDialog(fragment);
            } else {
                ArrayList<StopChanges> stopChangesList = getArguments().getParcelableArrayList(EXTRA_STOP_CHANGES);
                // Only a next listener is attached here, unlike the route changes page built from
                // station selection, which also gets a prev listener.
                RouteChangesDialogFragment fragment = RouteChangesDialogFragment.newInstance(isTutorial, stopChangesList, isDailyChangeDialog, false);
                fragment.setNextButtonClickListener(this);
                showNextDialog(fragment);
            }
        }

        // Single-page modes register the host as dismiss listener instead of button listeners, so
        // the page's dismiss callback ends the host dialog.
        if (isNotificationDailog) {
            ArrayList<Notification> notification = getArguments().getParcelableArrayList(EXTRA_NOTIFICATIONS);
            ServiceNotificationDialogFragment fragment = ServiceNotificationDialogFragment.newInstance(notification, isNotificationDailog);
            fragment.setDialogDissmis(this);
            showNextDialog(fragment);
        } else if (isDailyChangeDialog) {
            ArrayList<StopChanges> stopChangesList = getArguments().getParcelableArrayList(EXTRA_STOP_CHANGES);
            boolean isTutorial = getArguments().getBoolean(EXTRA_TUTORIAL);
            RouteChangesDialogFragment fragment = RouteChangesDialogFragment.newInstance(isTutorial, stopChangesList, isDailyChangeDialog, false);
            fragment.setDialogDissmis(this);
            showNextDialog(fragment);
        } else if (isTransferNotesDialog) {
            String transferNotes = getArguments().getString(TRANSFER_NOTES);
            TransferNotesDialogFragment fragment = TransferNotesDialogFragment.newInstance(transferNotes);
            // The class does not implement the transfer notes page's listener type, so a lambda
            // forwards to onDialogDissmis instead of passing this.
            fragment.setDialogDissmis(() -> onDialogDissmis());
            showNextDialog(fragment);
        }

        return view;
    }

    /**
     * Slides the new page in from the right. replace drops the current page and no back-stack
     * entry is added, so going back means building a new page in showPrevDialog rather than
     * popping the stack.
     */
    private void showNextDialog(Fragment fragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        ft.replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * Mirror of showNextDialog with the animations reversed, so backward moves slide in from the
     * left.
     */
    private void showPrevDialog(Fragment fragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        ft.replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * Tutorial step one to two; the station selection page gets both listeners because it can move
     * either way.
     */
    @Override
    public void onSpeedLimitDialogNextButtonClick() {
        StationSelectionDialogFragment fragment = StationSelectionDialogFragment.newInstance();
        fragment.setPrevButtonClickListener(this);
        fragment.setNextButtonClickListener(this);
        showNextDialog(fragment);
    }

    /**
     * Back to step one; the speed limit page only ever gets a next listener, as it is the first
     * page.
     */
    @Override
    public void onStationSelectionDialogPrevButtonClick() {
        SpeedLimitDialogFragment fragment = SpeedLimitDialogFragment.newInstance();
        fragment.setNextButtonClickListener(this);
        showPrevDialog(fragment);
    }

    /**
     * Step two to three; the lists are read from the arguments each time rather than kept in a
     * field, so every visit gets what newInstance stored.
     */
    @Override
    public void onStationSelectionDialogNextButtonClick() {
        ArrayList<StopChanges> stopChangesList = getArguments().getParcelableArrayList(EXTRA_STOP_CHANGES);
        boolean isTutorial = getArguments().getBoolean(EXTRA_TUTORIAL);
        RouteChangesDialogFragment fragment = RouteChangesDialogFragment.newInstance(isTutorial, stopChangesList, isDailyChangeDialog, false);
        fragment.setPrevButtonClickListener(this);
        fragment.setNextButtonClickListener(this);
        showNextDialog(fragment);
    }

    @Override
    public void onRouteChangesDialogPrevButtonClick() {
        StationSelectionDialogFragment fragment = StationSelectionDialogFragment.newInstance();
        fragment.setPrevButtonClickListener(this);
        fragment.setNextButtonClickListener(this);
        showPrevDialog(fragment);
    }

    /**
     * Passes false for the notification flag where the single-page path passes
     * isNotificationDailog, which is true there, and attaches prev and next listeners.
     */
    @Override
    public void onRouteChangesDialogNextButtonClick() {
        ArrayList<Notification> notification = getArguments().getParcelableArrayList(EXTRA_NOTIFICATIONS);
        ServiceNotificationDialogFragment fragment = ServiceNotificationDialogFragment.newInstance(notification, false);
        fragment.setPrevButtonClickListener(this);
        fragment.setNextButtonClickListener(this);
        showNextDialog(fragment);
    }

    /**
     * Back from notifications rebuilds the route changes page with both listeners, whichever flow
     * led here.
     */
    @Override
    public void onServiceNotificationDialogPrevButtonClick() {
        ArrayList<StopChanges> stopChangesList = getArguments().getParcelableArrayList(EXTRA_STOP_CHANGES);
        boolean isTutorial = getArguments().getBoolean(EXTRA_TUTORIAL);
        RouteChangesDialogFragment fragment = RouteChangesDialogFragment.newInstance(isTutorial, stopChangesList, isDailyChangeDialog, false);
        fragment.setPrevButtonClickListener(this);
        fragment.setNextButtonClickListener(this);
        showPrevDialog(fragment);
    }

    /**
     * Last step of both multi-page flows, so it closes the host dialog.
     */
    @Override
    public void onServiceNotificationDialogNextButtonClick() {
        dismiss();
    }

    /**
     * Shared by both DialogDissmisListener interfaces and by the transfer notes lambda.
     */
    @Override
    public void onDialogDissmis() {
        dismiss();
    }
}
