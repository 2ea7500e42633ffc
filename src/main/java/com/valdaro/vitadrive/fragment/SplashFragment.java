/*
 * Routes the user after a short splash. A delayed task checks the stored login flag. If the user
 * is not logged in, it asks the database whether this device remembers any accounts, then swaps in
 * account selection or login. Each step checks isAdded because it runs after a delay or a database
 * answer, by which time the fragment may have gone.
 */
package com.valdaro.vitadrive.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.activity.AbstractActivity;
import com.valdaro.vitadrive.activity.HomeActivity;
import com.valdaro.vitadrive.model.DBContext;
import com.valdaro.vitadrive.model.entity.DeviceSessionHistory;
import com.valdaro.vitadrive.model.utility.ValueEventAdapter;
import com.valdaro.vitadrive.utility.DeviceUtil;

public class SplashFragment extends AbstractFragment {
    public final static String TAG = SplashFragment.class.getName();

    /**
     * 1.5 s is shown before moving on.
     */
    private static final long SPLASH_MS = 1500;

    public SplashFragment() {
        super(R.layout.fragment_splash);
    }

    public static SplashFragment newInstance(boolean isPush) {
        SplashFragment fragment = new SplashFragment();
        Bundle args = new Bundle();
        args.putBoolean("isPush", isPush);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void postInitViews() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                goOn();
            }
        }, SPLASH_MS);
    }

    /** Logged in: home; accounts remembered on this device: account selection; else the login. */
    private void goOn() {
        if (!isAdded())
            return;
        AbstractActivity activity = (AbstractActivity) getActivity();
        // A logged-in user goes straight home, and the host activity is finished, so back does not
        // return to the splash.
        if (activity.sPref().getBool("islogin")) {
            startActivity(new Intent(activity, HomeActivity.class));
            activity.finish();
            return;
        }
        DBContext.getInstance().getDeviceSessionHistoryDAO().getByDeviceId(DeviceUtil.getDeviceId(activity), new ValueEventAdapter() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                DeviceSessionHistory history = dataSnapshot.getValue(DeviceSessionHistory.class);
                // Remembered means a session record exists with at least one user id; a missing
                // record or an empty list leads to the login.
                show(history != null && history.getUserIds() != null && !history.getUserIds().isEmpty());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read is treated like no remembered accounts.
                show(false);
            }
        });
    }

    private void show(boolean remembered) {
        if (!isAdded())
            return;
        // commitAllowingStateLoss lets the swap happen even if the answer arrives after the
        // activity saved its state; isPush is passed only to the login.
        beginTransaction()
                .replace(R.id.fragment_container, remembered ? AccountSelectionFragment.newInstance()
                        : LoginFragment.newInstance(getArguments().getBoolean("isPush", false)))
                .commitAllowingStateLoss();
    }
}
