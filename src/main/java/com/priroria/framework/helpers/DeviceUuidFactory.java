package com.priroria.framework.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.priroria.framework.ConnectionSettings;

import java.util.UUID;

/**
 * Loads this install's UUID, or makes and stores one on the first start, and hands it to the
 * requests' device header.
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";

    public DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String uuid = prefs.getString(PREFS_DEVICE_ID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit();
        }
        ConnectionSettings.X_DEVICE_UUID = uuid;
    }
}
