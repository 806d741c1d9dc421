/*
 * Maps an error code to a fixed English text: 2002, 2003 and 2022 each have their own text, and
 * every other code yields "unknown error".
 */
package com.talvirio.sdk.export;

import android.content.Context;

/**
 * Message texts of the public error codes.
 */
public class AiadMessage {

    public static String getMsg(Context context, int code) {
        switch (code) {
            case 2002:
                return "placement error";
            case 2003:
                return "error page";
            case 2022:
                return "open failed";
            default:
                return "unknown error";
        }
    }
}
