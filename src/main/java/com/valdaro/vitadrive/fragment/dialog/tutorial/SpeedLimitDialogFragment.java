package com.valdaro.vitadrive.fragment.dialog.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdaro.vitadrive.R;

/** A page of the service tutorial, shown inside TutorialDialogFragment. */
public class SpeedLimitDialogFragment extends AbstractTutorialDialogFragment {

    private SpeedLimitDialogNextButtonClickListener nextButtonClickListener;

    public static SpeedLimitDialogFragment newInstance() {
        return new SpeedLimitDialogFragment();
    }

    public void setNextButtonClickListener(SpeedLimitDialogNextButtonClickListener nextButtonClickListener) {
        this.nextButtonClickListener = nextButtonClickListener;
    }

    public interface SpeedLimitDialogNextButtonClickListener {
        void onSpeedLimitDialogNextButtonClick();
    }

    @Override
    protected View initializeView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_page, container, false);
        TextView lblPrev = view.findViewById(R.id.lbl_prev);
        TextView lblNext = view.findViewById(R.id.lbl_next);
        ((TextView) view.findViewById(R.id.lbl_title)).setText("Hız Sınırı");
        ((TextView) view.findViewById(R.id.lbl_text)).setText("Servis süresince hız sınırını aşmayın; aştığınızda uyarılırsınız.");
        lblPrev.setVisibility(View.GONE);
        lblNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextButtonClickListener != null) {
                    nextButtonClickListener.onSpeedLimitDialogNextButtonClick();
                }
            }
        });
        return view;
    }
}
