/*
 * Base for the app's dialog fragments. onCreateView hands view building to each subclass's
 * initializeView. onCreateDialog builds a dialog with no title that closes on a touch outside it.
 * onAttach keeps the host when it is an AbstractActivity, and subclasses reach it through
 * getBaseActivity.
 */
package com.valdaro.vitadrive.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.valdaro.vitadrive.activity.AbstractActivity;

public abstract class AbstractDialogFragment extends DialogFragment {

    /**
     * Set only in onAttach. It stays null when the host activity is not an AbstractActivity.
     */
    private AbstractActivity baseActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initializeView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        // requestFeature has to run before the window gets its content, so it is done here while
        // the dialog is being built.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AbstractActivity) {
            this.baseActivity = (AbstractActivity) context;
        }
    }

    public AbstractActivity getBaseActivity() {
        return baseActivity;
    }

    protected abstract View initializeView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);


}
