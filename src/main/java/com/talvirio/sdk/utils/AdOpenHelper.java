package com.talvirio.sdk.utils;

import android.content.Context;

/**
 * Marks whether an ad click-open is in progress.
 */
public class AdOpenHelper {

    private static volatile boolean opening;

    public static void onOpenStart(Context context) {
        opening = true;
    }

    public static void onOpenEnd() {
        opening = false;
    }
}
