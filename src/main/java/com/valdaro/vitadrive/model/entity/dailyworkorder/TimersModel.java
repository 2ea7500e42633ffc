/*
 * Holds a description, a CountDownTimer and an int position as one mutable unit; unlike the
 * Parcelable entities beside it, it has no Parcel support, so it lives only in memory.
 */
package com.valdaro.vitadrive.model.entity.dailyworkorder;

import android.os.CountDownTimer;

public class TimersModel {
    private String description;
    /**
     * Storing the timer here neither starts nor cancels it; whoever sets it controls when it runs.
     */
    private CountDownTimer timer;
    private int timerPosition;

    public TimersModel() {
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CountDownTimer getTimer() {
        return this.timer;
    }

    public void setTimer(CountDownTimer timer) {
        this.timer = timer;
    }

    public int getTimerPosition() {
        return this.timerPosition;
    }

    public void setTimerPosition(int timerPosition) {
        this.timerPosition = timerPosition;
    }
}
