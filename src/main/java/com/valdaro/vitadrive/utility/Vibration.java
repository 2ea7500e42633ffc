/*
 * Gives short haptic click feedback without needing a Context from the caller.
 */
package com.valdaro.vitadrive.utility;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

public final class Vibration {
    private static final long CLICK_MS = 30;

    private Vibration() {
    }

    /** A short vibration as touch feedback on a click. */
    public static void doClick() {
        try {
            // The application Context comes by reflection from ActivityThread.currentApplication,
            // so callers pass none; any failure here reaches the catch below.
            Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            Vibrator vibrator = context == null ? null : (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null || !vibrator.hasVibrator())
                return;
            // From API 26 the VibrationEffect form is used; older versions take a plain duration
            // in milliseconds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                vibrator.vibrate(VibrationEffect.createOneShot(CLICK_MS, VibrationEffect.DEFAULT_AMPLITUDE));
            else
                vibrator.vibrate(CLICK_MS);
        } catch (Exception e) {
            // Any failure, including a missing vibrate permission, is only logged, and the click
            // goes on without vibration.
            Log.w("Vibration", "no vibration: " + e);
        }
    }
}
