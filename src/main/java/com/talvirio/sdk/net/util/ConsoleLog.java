/*
 * Writes error messages to the Android log under the SDK's tag.
 */
package com.talvirio.sdk.net.util;

import android.util.Log;

import com.talvirio.sdk.setting.SdkConstants;

public class ConsoleLog {

    public static void error(String message) {
        Log.e(SdkConstants.TAG, message);
    }
}
