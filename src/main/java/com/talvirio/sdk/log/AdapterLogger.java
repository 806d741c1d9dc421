package com.talvirio.sdk.log;

import android.util.Log;

/**
 * Debug log sink of the SDK and its adapters, written through android.util.Log.
 */
public class AdapterLogger {

    private static final String SDK_TAG = "TelnonoSdk";

    private static final String ADAPTER_TAG = "TelnonoAdapter";

    public static void logSdk(String message) {
        // Debug level; hidden when logcat filters at info or above.
        Log.d(SDK_TAG, message);
    }

    /**
     * Uses the caller's tag, not SDK_TAG.
     */
    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    /**
     * Callers gate this with isAdapterLogEnabled() or the adapter's own debug flag.
     */
    public static void logAdapter(String message) {
        // Written at ERROR level, so it passes logcat filters that hide debug output.
        Log.e(ADAPTER_TAG, message);
    }

    /**
     * The global adapter log switch: on when the adapter tag is loggable at DEBUG, e.g. after
     * "adb shell setprop log.tag.TelnonoAdapter DEBUG".
     */
    public static boolean isAdapterLogEnabled() {
        return Log.isLoggable(ADAPTER_TAG, Log.DEBUG);
    }
}
