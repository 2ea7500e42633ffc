package com.valdaro.vitadrive.fragment;

import android.os.Bundle;

import com.valdaro.vitadrive.R;

public class SplashFragment extends AbstractFragment {
    public final static String TAG = SplashFragment.class.getName();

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
}
