package com.valdaro.vitadrive.utility.adapter;

import android.os.CountDownTimer;

/** A CountDownTimer whose ticks are ignored unless overridden. */
public abstract class CountDownTimerAdapter extends CountDownTimer {

    public CountDownTimerAdapter(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
