/*
 * Creates a random UUID with its dashes removed on the first call, stores it under "device_id" in
 * the "device_info" prefs and returns that stored value on every later call.
 */
package com.bi.basesdk.hiido;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** A device id made once and kept in the app's prefs. */
public final class DeviceInfoUtil {
    private DeviceInfoUtil() {
    }

    /**
     * Synchronized, so two first calls in one process cannot each create and store a different id.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
