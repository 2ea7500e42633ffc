package com.valdaro.vitadrive.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public final class DeviceUtil {
    private DeviceUtil() {
    }

    /** The device's ANDROID_ID; where the device has none, an id made once and kept for this installation. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty())
            return id;
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        id = preferences.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
