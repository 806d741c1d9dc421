package com.talvirio.sdk.utils;

import android.content.Context;

/**
 * Init step run once per SDK init, on the main thread, before the configuration is fetched. The
 * SDK's init needs nothing more here.
 */
public class SdkInitHelper {

    /**
     * Empty; the context is not kept, so no Activity is held.
     */
    public static void init(Context context) {
    }
}
