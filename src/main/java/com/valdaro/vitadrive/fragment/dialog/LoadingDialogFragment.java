/*
 * Full-screen loading overlay over a background blurred by BlurDialogFragment. newInstance stores
 * the blur radius, down-scale factor, dimming flag and debug flag as arguments. onAttach copies
 * them into fields, and the library reads them back through the overridden getters; the action bar
 * is always part of the blur. The dialog has no title and a transparent window. Neither an outside
 * touch nor back cancels it, so it closes when dismissed in code, when the fragment stops, or when
 * its view is destroyed.
 */
package com.valdaro.vitadrive.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.valdaro.vitadrive.R;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogFragment;

public class LoadingDialogFragment extends BlurDialogFragment {


    private static final String BUNDLE_KEY_BLUR_RADIUS = "bundle_key_blur_radius";
    private static final String BUNDLE_KEY_DOWN_SCALE_FACTOR = "bundle_key_down_scale_factor";
    private static final String BUNDLE_KEY_DIMMING = "bundle_key_dimming_effect";
    private static final String BUNDLE_KEY_DEBUG = "bundle_key_debug_effect";

    private float mDownScaleFactor;
    private int mRadius;
    private boolean mDimming;
    private boolean mDebug;




    public static LoadingDialogFragment newInstance(int blurRadius, float downScaleFactor,
                                                    boolean dimming, boolean debug) {

        LoadingDialogFragment fragment = new LoadingDialogFragment();

        Bundle args = new Bundle();
        args.putInt(BUNDLE_KEY_BLUR_RADIUS, blurRadius);
        args.putFloat(BUNDLE_KEY_DOWN_SCALE_FACTOR, downScaleFactor);
        args.putBoolean(BUNDLE_KEY_DIMMING, dimming);
        args.putBoolean(BUNDLE_KEY_DEBUG, debug);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Copies the arguments into fields. getArguments() must not be null here, so the fragment has
     * to be created through newInstance.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        mRadius = args.getInt(BUNDLE_KEY_BLUR_RADIUS);
        mDownScaleFactor = args.getFloat(BUNDLE_KEY_DOWN_SCALE_FACTOR);
        mDimming = args.getBoolean(BUNDLE_KEY_DIMMING);
        mDebug = args.getBoolean(BUNDLE_KEY_DEBUG);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestWindowFeature has to run before the dialog's content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // The transparent window background lets the blurred screen show around the loading
        // layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the activity's inflater and a null root, so the layout's root params are
        // not measured against any parent.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_loading_dialog, null);


        // Turns off cancelling by back and by an outside touch, which goes further than the
        // setCanceledOnTouchOutside(false) on the dialog.
        this.setCancelable(false);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);


    }

    @Override
    protected boolean isDebugEnable() {
        return mDebug;
    }


    @Override
    protected boolean isDimmingEnable() {
        return mDimming;
    }

    @Override
    protected float getDownScaleFactor() {
        return mDownScaleFactor;
    }

    @Override
    protected int getBlurRadius() {
        return mRadius;
    }


    @Override
    public void onDestroyView() {

        // Dismisses an open dialog before the view is torn down.
        if (getDialog() != null) {
            getDialog().dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        // Closes the overlay whenever the fragment stops, for example when the host leaves the
        // foreground.
        if (getDialog() != null) {
            getDialog().dismiss();
        }

        super.onStop();
    }

    @Override
    protected boolean isActionBarBlurred() {
        return true;
    }




}
