/*
 * Shows a notes string, passed through the fragment arguments, in a text view and forwards taps on
 * the close label to a listener set by the host.
 */
package com.valdaro.vitadrive.fragment.dialog.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdaro.vitadrive.R;

/** The transfer's notes for the driver. */
public class TransferNotesDialogFragment extends AbstractTutorialDialogFragment {

    /**
     * The key is prefixed with the simple class name, so it is specific to this fragment.
     */
    private static final String EXTRA_TRANSFER_NOTES = TransferNotesDialogFragment.class.getSimpleName() + "_extra_transfer_notes";

    private DialogDissmisListener dialogDissmisListener;

    public static TransferNotesDialogFragment newInstance(String transferNotes) {
        Bundle bundle = new Bundle();
        // A null string is stored as null and reaches setText as null.
        bundle.putString(EXTRA_TRANSFER_NOTES, transferNotes);
        TransferNotesDialogFragment fragment = new TransferNotesDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The listener is read at click time, so it may be set after the view is built.
     */
    public void setDialogDissmis(DialogDissmisListener dialogDissmisListener) {
        this.dialogDissmisListener = dialogDissmisListener;
    }

    @Override
    protected View initializeView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer_notes_dialog, container, false);
        ((TextView) view.findViewById(R.id.tv_transfer_notes)).setText(getArguments().getString(EXTRA_TRANSFER_NOTES));
        // Closing is left entirely to the listener: the fragment calls no dismiss, so with no
        // listener set the tap does nothing.
        view.findViewById(R.id.lbl_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogDissmisListener != null) {
                    dialogDissmisListener.onDialogDissmis();
                }
            }
        });
        return view;
    }

    public interface DialogDissmisListener {
        void onDialogDissmis();
    }
}
