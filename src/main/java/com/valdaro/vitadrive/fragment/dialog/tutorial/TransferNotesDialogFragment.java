package com.valdaro.vitadrive.fragment.dialog.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdaro.vitadrive.R;

/** The notes of a transfer, shown inside TutorialDialogFragment. */
public class TransferNotesDialogFragment extends AbstractTutorialDialogFragment {

    private static final String EXTRA_NOTES = TransferNotesDialogFragment.class.getSimpleName() + "_extra_notes";

    private DialogDissmisListener dialogDissmisListener;

    public static TransferNotesDialogFragment newInstance(String transferNotes) {
        Bundle args = new Bundle();
        args.putString(EXTRA_NOTES, transferNotes);
        TransferNotesDialogFragment fragment = new TransferNotesDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setDialogDissmis(DialogDissmisListener dialogDissmisListener) {
        this.dialogDissmisListener = dialogDissmisListener;
    }

    public interface DialogDissmisListener {
        void onDialogDissmis();
    }

    @Override
    protected View initializeView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_page, container, false);
        String notes = getArguments().getString(EXTRA_NOTES);
        ((TextView) view.findViewById(R.id.lbl_title)).setText("Transfer Notları");
        ((TextView) view.findViewById(R.id.lbl_text)).setText(notes == null || notes.isEmpty() ? "Not bulunmamaktadır." : notes);
        view.findViewById(R.id.lbl_prev).setVisibility(View.GONE);
        view.findViewById(R.id.lbl_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogDissmisListener != null) {
                    dialogDissmisListener.onDialogDissmis();
                }
            }
        });
        return view;
    }
}
