package com.valdaro.vitadrive.fragment.dialog.tutorial;

import android.view.View;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.fragment.dialog.AbstractDialogFragment;

/** Base of the tutorial dialog and of its pages: each builds its view in initializeView. */
public abstract class AbstractTutorialDialogFragment extends AbstractDialogFragment {

    /** A page's buttons: as a dialog of its own only "close"; as a tutorial page "previous" (where a page comes before) and "next". */
    protected static void bindPageButtons(View view, boolean isDialog, boolean hasPrev, Runnable prev, Runnable next, Runnable close) {
        View lblPrev = view.findViewById(R.id.lbl_prev);
        View lblNext = view.findViewById(R.id.lbl_next);
        View lblClose = view.findViewById(R.id.lbl_close);
        if (isDialog) {
            lblPrev.setVisibility(View.GONE);
            lblNext.setVisibility(View.GONE);
        } else {
            lblClose.setVisibility(View.GONE);
            lblPrev.setVisibility(hasPrev ? View.VISIBLE : View.INVISIBLE);
        }
        lblPrev.setOnClickListener(v -> prev.run());
        lblNext.setOnClickListener(v -> next.run());
        lblClose.setOnClickListener(v -> close.run());
    }
}
