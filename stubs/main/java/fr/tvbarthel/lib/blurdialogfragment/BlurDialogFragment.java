// Stand-in for BlurDialogFragment (fr.tvbarthel.lib:blurdialogfragment): a plain android.app.DialogFragment that dims behind when asked; no blur.
package fr.tvbarthel.lib.blurdialogfragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class BlurDialogFragment extends DialogFragment {

    private static final String TAG = BlurDialogFragment.class.getSimpleName();

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            if (isDimmingEnable()) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        // The blur getters are only read for this log line, while the real library passes them to
        // its blur engine.
        if (isDebugEnable()) {
            Log.d(TAG, "radius " + getBlurRadius() + ", down scale factor " + getDownScaleFactor()
                    + ", action bar blurred " + isActionBarBlurred() + " (not blurred here)");
        }
    }

    protected boolean isDebugEnable() {
        return false;
    }

    protected boolean isDimmingEnable() {
        return false;
    }

    protected boolean isActionBarBlurred() {
        return false;
    }

    protected float getDownScaleFactor() {
        return 4.0f;
    }

    protected int getBlurRadius() {
        return 8;
    }
}
