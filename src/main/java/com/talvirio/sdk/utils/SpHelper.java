/*
 * Static typed get and put for the SDK's own values, all kept in the one SharedPreferences file
 * named below. DeviceUtils stores the installer package here under install_referrer.
 */
package com.talvirio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own values, kept in one SharedPreferences file.
 */
public class SpHelper {

    private static final String PREFS_NAME = "telnono_sdk";

    /**
     * Opens the file on every call with the context given, so callers do no setup and any Context
     * of the app works.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key yields defaultValue; a key stored with another type throws ClassCastException,
     * so each key must keep one type.
     */
    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // Written with apply: getters see the value at once, and it is saved to disk in the
        // background.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        return prefs(context).getFloat(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
