/*
 * Shows a fixed dialog layout whose only wired control, the close label, gives click feedback and
 * then dismisses the dialog.
 */
package com.valdaro.vitadrive.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.utility.Vibration;

/**
 * Tells the driver that the report reached the support team (the dialog the report activities show inline).
 */
public class SupportTeamInfoDialogFragment extends AbstractDialogFragment {
    /**
     * Holds the fully qualified class name, which can serve as a tag when this fragment is shown.
     */
    public static String TAG = SupportTeamInfoDialogFragment.class.getName();

    public static SupportTeamInfoDialogFragment newInstance() {
        return new SupportTeamInfoDialogFragment();
    }

    @Override
    protected View initializeView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the view comes back unattached for the caller to place.
        View view = inflater.inflate(R.layout.fragment_support_team_info_dialog, container, false);
        TextView lblClose = (TextView) view.findViewById(R.id.lbl_close);
        lblClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vibration.doClick runs before dismiss() on every tap of the close label.
                Vibration.doClick();
                dismiss();
            }
        });
        return view;
    }
}
