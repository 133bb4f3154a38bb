/*
 * Returns a random UUID string stored in private shared preferences. It is created on the first
 * call and read back on every later call.
 */
package com.welrelor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.UUID;

public class DeviceId {
    protected static final String PREFS = "a7754d26";
    protected static final String DEVICE_ID = "5a306066";

    @NonNull
    public static String getDeviceId(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // apply writes to disk in the background, but it updates the in-memory preferences at
            // once, so later calls in this process see this id.
            prefs.edit().putString(DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }
}
