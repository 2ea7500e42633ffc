/*
 * Shows a fixed layout whose only wired control, the next label, forwards to a listener set by the
 * host.
 */
package com.valdaro.vitadrive.fragment.dialog.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdaro.vitadrive.R;

/** Tutorial page 1: the speed limit warning. */
public class SpeedLimitDialogFragment extends AbstractTutorialDialogFragment {

    private SpeedLimitDialogNextButtonClickListener nextButtonClickListener;

    public static SpeedLimitDialogFragment newInstance() {
        return new SpeedLimitDialogFragment();
    }

    /**
     * The listener is read at click time, so it may be set before or after the view is built.
     */
    public void setNextButtonClickListener(SpeedLimitDialogNextButtonClickListener nextButtonClickListener) {
        this.nextButtonClickListener = nextButtonClickListener;
    }

    @Override
    protected View initializeView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speed_limit_dialog, container, false);
        // Unlike bindPageButtons, nothing here changes any label's visibility, so the layout alone
        // decides what shows.
        view.findViewById(R.id.lbl_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextButtonClickListener != null) {
                    nextButtonClickListener.onSpeedLimitDialogNextButtonClick();
                }
            }
        });
        return view;
    }

    public interface SpeedLimitDialogNextButtonClickListener {
        void onSpeedLimitDialogNextButtonClick();
    }
}
