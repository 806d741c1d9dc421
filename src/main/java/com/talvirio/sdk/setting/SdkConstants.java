/*
 * Shared strings: one log tag and two preference keys, for the first-launch time and a unique id.
 */
package com.talvirio.sdk.setting;

/**
 * Log tag and SharedPreferences keys.
 */
public class SdkConstants {
    public static final String TAG = "TelnonoSdk";
    public static final String KEY_FIRST_LAUNCH_TIME = "first_launch_time";
    public static final String KEY_UNIQUE_ID = "unique_id";
}
