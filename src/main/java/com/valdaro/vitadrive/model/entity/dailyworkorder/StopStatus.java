/*
 * Maps each stop status to a background color resource and a text color resource, which are read
 * through getColor and getTextColor.
 */
package com.valdaro.vitadrive.model.entity.dailyworkorder;

import com.valdaro.vitadrive.R;

public enum StopStatus {

    /**
     * Ordinal 0; ResultStopStatus parcels this enum by ordinal, so the constant order must stay
     * stable.
     */
    NOT_CHECKED (
            R.color.stop_not_controlled,
            R.color.stop_not_controlled_text_color
          ),

    OK(
            R.color.stop_attended, //background
            R.color.stop_attended_text_color //text
    ),

    NOT_OK (
            R.color.stop_not_attended, //background
            R.color.stop_not_attended_text_color //text
    ),

    /**
     * GET_IN and GET_OFF both use a white background and differ only in text color.
     */
    GET_IN (
            R.color.white,
            R.color.colorControlActivated
    ),

    GET_OFF (
            R.color.white,
            R.color.get_off_color
    ),

    /**
     * Uses the same color pair as NOT_OK.
     */
    NOT_ATTENDED (
            R.color.stop_not_attended, //background
            R.color.stop_not_attended_text_color //text
    );

    private final int color;

    private final int textColor;

    StopStatus(int color, int textColor) {
        this.color = color;
        this.textColor = textColor;
    }

    public int getColor() {
        return color;
    }

    public int getTextColor() {
        return textColor;
    }

}
