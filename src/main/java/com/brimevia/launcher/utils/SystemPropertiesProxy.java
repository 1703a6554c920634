package com.brimevia.launcher.utils;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reads system properties through the hidden android.os.SystemProperties class.
 */
public class SystemPropertiesProxy {

    private static final String TAG = "SystemPropertiesProxy";

    private SystemPropertiesProxy() {
    }

    /**
     * The value of the key as an int, or def when it is unset, not a number, or cannot be read.
     */
    public static int getInt(String key, int def) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getInt = systemProperties.getMethod("getInt", String.class, int.class);
            return (Integer) getInt.invoke(null, key, def);
        } catch (Exception e) {
            Log.e(TAG, "Cannot read system property " + key + ": " + e);
            return def;
        }
    }
}
