/*
 * Robolectric tests of the app's start path. They check that launching reaches StartupActivity
 * showing LoginFragment in R.id.fragment_container, that this still happens when the splash wait
 * ends while the activity is stopped, and that a missing network produces a dialog asking for an
 * internet connection. Each test calls Device.prepare() first, then drives or inspects the screens
 * through Device and the Robolectric shadows.
 */
package com.valdaro.vitadrive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valdaro.vitadrive.activity.StartupActivity;
import com.valdaro.vitadrive.fragment.LoginFragment;
import com.valdaro.vitadrive.host.Device;
import com.valdaro.vitadrive.host.ShadowGoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class StartupTest {
    /**
     * The launched activity must be StartupActivity, and its fragment container must end on
     * LoginFragment; the assertion message prints the shown fragment, so a failure names the
     * screen that was reached instead.
     */
    @Test
    public void launcherGoesFromPermissionsThroughSplashToLogin() {
        Device.prepare();
        Activity activity = Device.launch();
        assertTrue(activity instanceof StartupActivity);
        Fragment shown = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(shown), shown instanceof LoginFragment);
    }

    @Test
    public void splashSentToTheBackgroundGoesOnToTheLogin() {
        Device.prepare();
        // A controller is built by hand rather than with Device.launch(), so the test can drive
        // each lifecycle step of StartupActivity itself.
        ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StartupActivity.class)).setup();
        // Pausing, saving instance state and stopping puts the activity in the background state it
        // would have after the user leaves it, before the splash wait has run out.
        startup.pause().saveInstanceState(new Bundle()).stop();
        Device.idle(); // the splash's wait ends in the background
        // The login fragment is only checked after start and resume, so the test covers a
        // transition queued while stopped that finishes once the activity is back in front.
        startup.start().resume();
        assertTrue(startup.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
    }

    @Test
    public void withoutNetworkItAsksForTheInternet() {
        Device.prepare();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the connectivity shadow reports no connection when the app
        // checks before it goes on.
        shadowOf(cm).setActiveNetworkInfo(null);
        Device.launch();
        // The dialog text is read from the platform's android.R.id.message view, which is where
        // the message of a standard alert dialog is shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.internet_connection_required), message.getText().toString());
    }
}
