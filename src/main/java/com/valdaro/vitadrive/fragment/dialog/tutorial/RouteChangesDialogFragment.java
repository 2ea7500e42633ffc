/*
 * Builds a list of stop changes from the fragment arguments and wires the prev, next and close
 * labels to listeners set by the host. newInstance packs the list and two flags into the
 * arguments. initializeView reads them back, falls back to an empty list and hands button handling
 * to bindPageButtons. The daily-change flag picks dialog mode, where only close shows, over page
 * mode, where next shows and prev is either visible or just invisible. The prev listener must be
 * set before the view is built, because its presence is checked only then.
 */
package com.valdaro.vitadrive.fragment.dialog.tutorial;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.adapter.RouteChangesListViewAdapter;
import com.valdaro.vitadrive.model.entity.dailyworkorder.StopChanges;

import java.util.ArrayList;
import java.util.List;

/** The day's route changes (students added to or left out of the service): a tutorial page or, from the side menu, a dialog of its own. */
public class RouteChangesDialogFragment extends AbstractTutorialDialogFragment {

    /**
     * Each key is prefixed with the simple class name, so it stays apart from other fragments'
     * argument keys.
     */
    private static final String EXTRA_TUTORIAL = RouteChangesDialogFragment.class.getSimpleName() + "_extra_tutorial";
    private static final String EXTRA_STOP_CHANGES = RouteChangesDialogFragment.class.getSimpleName() + "_extra_stop_changes";
    private static final String EXTRA_DAILY_CHANGE_DIALOG = RouteChangesDialogFragment.class.getSimpleName() + "_extra_daily_change_dialog";

    private RouteChangesDialogPrevButtonClickListener prevButtonClickListener;
    private RouteChangesDialogNextButtonClickListener nextButtonClickListener;
    private DialogDissmisListener dialogDissmisListener;

    public static RouteChangesDialogFragment newInstance(boolean isTutorial, List<StopChanges> stopChanges,
                                                         boolean isDailyChangeDialog, boolean isLastPage) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_TUTORIAL, isTutorial);
        // putParcelableArrayList needs an ArrayList of Parcelable, so the list is copied into one.
        // A null list stays null and is replaced by an empty one in initializeView.
        bundle.putParcelableArrayList(EXTRA_STOP_CHANGES, stopChanges == null ? null : new ArrayList<Parcelable>(stopChanges));
        bundle.putBoolean(EXTRA_DAILY_CHANGE_DIALOG, isDailyChangeDialog);
        RouteChangesDialogFragment fragment = new RouteChangesDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setPrevButtonClickListener(RouteChangesDialogPrevButtonClickListener prevButtonClickListener) {
        this.prevButtonClickListener = prevButtonClickListener;
    }

    /**
     * This listener is checked at click time, so it may be set after the view exists.
     */
    public void setNextButtonClickListener(RouteChangesDialogNextButtonClickListener nextButtonClickListener) {
        this.nextButtonClickListener = nextButtonClickListener;
    }

    /**
     * Close does not dismiss the fragment by itself. It only calls this listener, so with none set
     * a close tap does nothing.
     */
    public void setDialogDissmis(DialogDissmisListener dialogDissmisListener) {
        this.dialogDissmisListener = dialogDissmisListener;
    }

    @Override
    protected View initializeView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route_changes_dialog, container, false);
        List<StopChanges> stopChanges = getArguments().getParcelableArrayList(EXTRA_STOP_CHANGES);
        // With no list in the arguments the adapter still gets an empty list, and the ListView
        // then shows tv_empty in its place.
        if (stopChanges == null) {
            stopChanges = new ArrayList<>();
        }
        ListView lvRouteChanges = view.findViewById(R.id.lv_route_changes);
        lvRouteChanges.setAdapter(new RouteChangesListViewAdapter(this, stopChanges));
        lvRouteChanges.setEmptyView(view.findViewById(R.id.tv_empty));

        // the pages before this one belong to the tutorial only
        bindPageButtons(view, getArguments().getBoolean(EXTRA_DAILY_CHANGE_DIALOG),
                getArguments().getBoolean(EXTRA_TUTORIAL) && prevButtonClickListener != null,
                () -> { if (prevButtonClickListener != null) prevButtonClickListener.onRouteChangesDialogPrevButtonClick(); },
                () -> { if (nextButtonClickListener != null) nextButtonClickListener.onRouteChangesDialogNextButtonClick(); },
                () -> { if (dialogDissmisListener != null) dialogDissmisListener.onDialogDissmis(); });
        return view;
    }

    public interface RouteChangesDialogPrevButtonClickListener {
        void onRouteChangesDialogPrevButtonClick();
    }

    public interface RouteChangesDialogNextButtonClickListener {
        void onRouteChangesDialogNextButtonClick();
    }

    public interface DialogDissmisListener {
        void onDialogDissmis();
    }
}
