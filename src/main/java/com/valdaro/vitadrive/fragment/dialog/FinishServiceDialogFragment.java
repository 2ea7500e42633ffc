/*
 * Confirmation dialog. OK sends a local broadcast with the action "finish-event" and dismisses.
 * Close only vibrates and dismisses. Only receivers registered with LocalBroadcastManager in this
 * process for that exact action get the event.
 */
package com.valdaro.vitadrive.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.utility.Vibration;

public class FinishServiceDialogFragment extends AbstractDialogFragment {

    public static String TAG = FinishServiceDialogFragment.class.getName();

    public static FinishServiceDialogFragment newInstance() {
        return new FinishServiceDialogFragment();
    }

    @Override
    protected View initializeView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_finish_service_dialog, container);

        TextView lblClose = view.findViewById(R.id.lbl_close);
        TextView lblOk = view.findViewById(R.id.lbl_ok);

        lblClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibration.doClick();
                dismiss();

            }
        });
        lblOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any receiver has to register for this exact action string. The intent carries no
                // extras.
                Intent intent = new Intent("finish-event");
                // LocalBroadcastManager.getInstance takes the host AbstractActivity returned by
                // getBaseActivity as its context.
                LocalBroadcastManager.getInstance(getBaseActivity()).sendBroadcast(intent);


                dismiss();

            }
        });


        return view;
    }


    @Override
    public void onStart() {
        super.onStart();

    }
}
