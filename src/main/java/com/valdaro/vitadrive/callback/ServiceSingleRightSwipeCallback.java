package com.valdaro.vitadrive.callback;

import android.content.Context;

/** Swipe of a stop row to the right only (get off). */
public abstract class ServiceSingleRightSwipeCallback extends ServiceRouteSwipeCallback {

    public ServiceSingleRightSwipeCallback(Context context, int swipeDirs) {
        super(context, swipeDirs);
    }
}
