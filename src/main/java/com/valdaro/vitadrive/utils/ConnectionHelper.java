/*
 * Answers whether the device has an active network that is connected or connecting. It also keeps
 * two process-wide static values for other code to read and write.
 */
package com.valdaro.vitadrive.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The device's connection state, and when its loss was last reported. */
public class ConnectionHelper {

    /**
     * Starts at -1, before any time is stored; both fields are shared and unsynchronised.
     */
    public static long lastNoConnectionTs = -1;
    public static boolean isOnline = true;

    /**
     * Returns false when the connectivity service or the active network is missing.
     */
    public static boolean isConnectedOrConnecting(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
