/*
 * Returns an identifier for the device. It uses the system ANDROID_ID when present, else a random
 * UUID saved in the "sm_sdk" preferences, so later calls return the same value.
 */
package com.sm.sdk.inapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public final class SMDeviceHelper {

    private SMDeviceHelper() {
    }

    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null || deviceId.length() == 0) {
            SharedPreferences preferences = context.getSharedPreferences("sm_sdk", Context.MODE_PRIVATE);
            deviceId = preferences.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                // apply writes to disk in the background, but the in-memory preferences hold the
                // value at once. An immediate second call therefore still finds it.
                preferences.edit().putString("device_id", deviceId).apply();
            }
        }
        return deviceId;
    }
}
