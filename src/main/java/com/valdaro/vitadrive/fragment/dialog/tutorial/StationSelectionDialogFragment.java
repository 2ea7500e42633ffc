/*
 * Shows a fixed layout, with no data from arguments, whose prev and next labels forward to
 * listeners set by the host. Both listeners are read only when a label is tapped, so they can be
 * set at any time before the tap. A tap with no listener set does nothing.
 */
package com.valdaro.vitadrive.fragment.dialog.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdaro.vitadrive.R;

/** Tutorial page 2: choosing a stop on the map to navigate to it. */
public class StationSelectionDialogFragment extends AbstractTutorialDialogFragment {

    /**
     * Both fields start null and newInstance sets neither, so the host must call the setters after
     * creating the fragment.
     */
    private StationSelectionDialogPrevButtonClickListener prevButtonClickListener;
    private StationSelectionDialogNextButtonClickListener nextButtonClickListener;

    public static StationSelectionDialogFragment newInstance() {
        return new StationSelectionDialogFragment();
    }

    public void setPrevButtonClickListener(StationSelectionDialogPrevButtonClickListener prevButtonClickListener) {
        this.prevButtonClickListener = prevButtonClickListener;
    }

    public void setNextButtonClickListener(StationSelectionDialogNextButtonClickListener nextButtonClickListener) {
        this.nextButtonClickListener = nextButtonClickListener;
    }

    @Override
    protected View initializeView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_station_selection_dialog, container, false);
        // These labels are wired directly rather than through bindPageButtons, so no label is
        // hidden here and there is no close handler. What shows depends on the layout.
        view.findViewById(R.id.lbl_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prevButtonClickListener != null) {
                    prevButtonClickListener.onStationSelectionDialogPrevButtonClick();
                }
            }
        });
        // This uses the same null check as prev: the tap is ignored until a listener is set.
        view.findViewById(R.id.lbl_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextButtonClickListener != null) {
                    nextButtonClickListener.onStationSelectionDialogNextButtonClick();
                }
            }
        });
        return view;
    }

    public interface StationSelectionDialogPrevButtonClickListener {
        void onStationSelectionDialogPrevButtonClick();
    }

    public interface StationSelectionDialogNextButtonClickListener {
        void onStationSelectionDialogNextButtonClick();
    }
}
