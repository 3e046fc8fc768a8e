/*
 * Gives a device identifier that stays stable across calls: the system ANDROID_ID, or else a
 * random UUID kept in the "device" preferences.
 */
package com.telvelia.agent.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class DeviceIDUtil {
    /** 设备ID：系统的 ANDROID_ID，取不到时用一次生成并保存的随机ID */
    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!StringUtil.isBlack(id)) return id;
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes asynchronously, but the in-memory preferences already hold the value,
            // so later calls return the same UUID.
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
