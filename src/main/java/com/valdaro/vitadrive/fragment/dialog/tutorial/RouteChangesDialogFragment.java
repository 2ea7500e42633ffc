package com.valdaro.vitadrive.fragment.dialog.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.adapter.RouteChangesListViewAdapter;
import com.valdaro.vitadrive.model.entity.dailyworkorder.StopChanges;

import java.util.ArrayList;

/** A page of the service tutorial (or a dialog of its own): the list of the day's route changes. */
public class RouteChangesDialogFragment extends AbstractTutorialDialogFragment {

    private static final String EXTRA_ITEMS = RouteChangesDialogFragment.class.getSimpleName() + "_extra_items";

    public static RouteChangesDialogFragment newInstance(boolean isTutorial, ArrayList<StopChanges> stopChanges, boolean isDailyChangeDialog, boolean isTransfer) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(EXTRA_ITEMS, stopChanges);
        RouteChangesDialogFragment fragment = new RouteChangesDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private RouteChangesDialogPrevButtonClickListener prevButtonClickListener;
    private RouteChangesDialogNextButtonClickListener nextButtonClickListener;

    public void setPrevButtonClickListener(RouteChangesDialogPrevButtonClickListener prevButtonClickListener) {
        this.prevButtonClickListener = prevButtonClickListener;
    }

    public void setNextButtonClickListener(RouteChangesDialogNextButtonClickListener nextButtonClickListener) {
        this.nextButtonClickListener = nextButtonClickListener;
    }

    public interface RouteChangesDialogPrevButtonClickListener {
        void onRouteChangesDialogPrevButtonClick();
    }

    public interface RouteChangesDialogNextButtonClickListener {
        void onRouteChangesDialogNextButtonClick();
    }

    private DialogDissmisListener dialogDissmisListener;

    public void setDialogDissmis(DialogDissmisListener dialogDissmisListener) {
        this.dialogDissmisListener = dialogDissmisListener;
    }

    public interface DialogDissmisListener {
        void onDialogDissmis();
    }

    @Override
    protected View initializeView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_page, container, false);
        ((TextView) view.findViewById(R.id.lbl_title)).setText("Günlük Değişiklikler");
        ArrayList<StopChanges> items = getArguments().getParcelableArrayList(EXTRA_ITEMS);
        if (items == null || items.isEmpty()) {
            ((TextView) view.findViewById(R.id.lbl_text)).setText("Kayıt bulunmamaktadır.");
        } else {
            ((ListView) view.findViewById(R.id.lv_items)).setAdapter(new RouteChangesListViewAdapter(this, items));
        }

        TextView lblPrev = view.findViewById(R.id.lbl_prev);
        lblPrev.setVisibility(prevButtonClickListener != null ? View.VISIBLE : View.GONE);
        lblPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevButtonClickListener.onRouteChangesDialogPrevButtonClick();
            }
        });
        view.findViewById(R.id.lbl_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextButtonClickListener != null) {
                    nextButtonClickListener.onRouteChangesDialogNextButtonClick();
                } else if (dialogDissmisListener != null) {
                    dialogDissmisListener.onDialogDissmis();
                }
            }
        });
        return view;
    }
}
