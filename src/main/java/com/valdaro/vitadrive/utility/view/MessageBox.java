/*
 * Static helpers show text from string resources or plain strings, either as a blocking dialog
 * with a single OK button or as a Snackbar placed from the activity's content view; neither class
 * can be instantiated.
 */
package com.valdaro.vitadrive.utility.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.valdaro.vitadrive.R;

public final class MessageBox {
    private MessageBox() {
    }

    /**
     * Back and outside taps cannot close the dialog, so the OK button, whose listener may be null,
     * is the only way out.
     */
    public static void show(Context context, int title, int message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, onClickListener)
                .show();
    }

    public static final class SnackBar {
        private SnackBar() {
        }

        private static View root(Activity activity) {
            return activity.findViewById(android.R.id.content);
        }

        public static void showSnackbar(Activity activity, int text) {
            Snackbar.make(root(activity), text, Snackbar.LENGTH_LONG).show();
        }

        /**
         * The Snackbar stays until its action is tapped or another Snackbar replaces it.
         */
        public static void showSnackbar(Activity activity, int text, int action, View.OnClickListener onClickListener) {
            Snackbar.make(root(activity), text, Snackbar.LENGTH_INDEFINITE).setAction(action, onClickListener).show();
        }

        public static void showSnackbarStr(Activity activity, String text) {
            Snackbar.make(root(activity), text, Snackbar.LENGTH_LONG).show();
        }

        public static void showStatusSnackbar(Activity activity, int icon, String title, String message) {
            // An empty message shows the title alone; otherwise the title and message go on two
            // lines.
            Snackbar snackbar = Snackbar.make(root(activity), message.isEmpty() ? title : title + "\n" + message, Snackbar.LENGTH_LONG);
            android.widget.TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            // Puts the icon resource to the left of the Snackbar text.
            textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            snackbar.show();
        }
    }
}
