package com.valdaro.vitadrive.fragment.dialog.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.adapter.ServiceNotificationsListViewAdapter;
import com.valdaro.vitadrive.model.entity.dailyworkorder.Notification;

import java.util.ArrayList;

/** A page of the service tutorial (or a dialog of its own): the list of the service's notices. */
public class ServiceNotificationDialogFragment extends AbstractTutorialDialogFragment {

    private static final String EXTRA_ITEMS = ServiceNotificationDialogFragment.class.getSimpleName() + "_extra_items";

    public static ServiceNotificationDialogFragment newInstance(ArrayList<Notification> notifications, boolean isNotificationDialog) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(EXTRA_ITEMS, notifications);
        ServiceNotificationDialogFragment fragment = new ServiceNotificationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ServiceNotificationDialogPrevButtonClickListener prevButtonClickListener;
    private ServiceNotificationDialogNextButtonClickListener nextButtonClickListener;

    public void setPrevButtonClickListener(ServiceNotificationDialogPrevButtonClickListener prevButtonClickListener) {
        this.prevButtonClickListener = prevButtonClickListener;
    }

    public void setNextButtonClickListener(ServiceNotificationDialogNextButtonClickListener nextButtonClickListener) {
        this.nextButtonClickListener = nextButtonClickListener;
    }

    public interface ServiceNotificationDialogPrevButtonClickListener {
        void onServiceNotificationDialogPrevButtonClick();
    }

    public interface ServiceNotificationDialogNextButtonClickListener {
        void onServiceNotificationDialogNextButtonClick();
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
        ((TextView) view.findViewById(R.id.lbl_title)).setText("Servis Bildirimleri");
        ArrayList<Notification> items = getArguments().getParcelableArrayList(EXTRA_ITEMS);
        if (items == null || items.isEmpty()) {
            ((TextView) view.findViewById(R.id.lbl_text)).setText("Kayıt bulunmamaktadır.");
        } else {
            ((ListView) view.findViewById(R.id.lv_items)).setAdapter(new ServiceNotificationsListViewAdapter(this, items));
        }

        TextView lblPrev = view.findViewById(R.id.lbl_prev);
        lblPrev.setVisibility(prevButtonClickListener != null ? View.VISIBLE : View.GONE);
        lblPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevButtonClickListener.onServiceNotificationDialogPrevButtonClick();
            }
        });
        view.findViewById(R.id.lbl_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextButtonClickListener != null) {
                    nextButtonClickListener.onServiceNotificationDialogNextButtonClick();
                } else if (dialogDissmisListener != null) {
                    dialogDissmisListener.onDialogDissmis();
                }
            }
        });
        return view;
    }
}
