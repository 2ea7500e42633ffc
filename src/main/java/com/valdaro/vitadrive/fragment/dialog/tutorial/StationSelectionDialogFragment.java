package com.valdaro.vitadrive.fragment.dialog.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdaro.vitadrive.R;

/** A page of the service tutorial, shown inside TutorialDialogFragment. */
public class StationSelectionDialogFragment extends AbstractTutorialDialogFragment {

    public static StationSelectionDialogFragment newInstance() {
        return new StationSelectionDialogFragment();
    }

    private StationSelectionDialogPrevButtonClickListener prevButtonClickListener;
    private StationSelectionDialogNextButtonClickListener nextButtonClickListener;

    public void setPrevButtonClickListener(StationSelectionDialogPrevButtonClickListener prevButtonClickListener) {
        this.prevButtonClickListener = prevButtonClickListener;
    }

    public void setNextButtonClickListener(StationSelectionDialogNextButtonClickListener nextButtonClickListener) {
        this.nextButtonClickListener = nextButtonClickListener;
    }

    public interface StationSelectionDialogPrevButtonClickListener {
        void onStationSelectionDialogPrevButtonClick();
    }

    public interface StationSelectionDialogNextButtonClickListener {
        void onStationSelectionDialogNextButtonClick();
    }

    @Override
    protected View initializeView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_page, container, false);
        TextView lblPrev = view.findViewById(R.id.lbl_prev);
        TextView lblNext = view.findViewById(R.id.lbl_next);
        ((TextView) view.findViewById(R.id.lbl_title)).setText("Durak Seçimi");
        ((TextView) view.findViewById(R.id.lbl_text)).setText("Haritada bir durağa dokunarak navigasyonu başlatabilirsiniz.");
        lblPrev.setVisibility(prevButtonClickListener != null ? View.VISIBLE : View.GONE);
        lblPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevButtonClickListener.onStationSelectionDialogPrevButtonClick();
            }
        });
        lblNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextButtonClickListener != null) {
                    nextButtonClickListener.onStationSelectionDialogNextButtonClick();
                }
            }
        });
        return view;
    }
}
