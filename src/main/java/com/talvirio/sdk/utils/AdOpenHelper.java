package com.talvirio.sdk.utils;

import android.content.Context;

/**
 * Hooks at the start and the end of an ad click-open; nothing in the SDK needs more done there.
 */
public class AdOpenHelper {

    /**
     * Both hooks are empty, so their order and thread do not matter.
     */
    public static void onOpenStart(Context context) {
    }

    public static void onOpenEnd() {
    }
}
