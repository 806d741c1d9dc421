/*
 * Opens a VAST click-through through AppUtils.openTrackedUrl and turns its OnAdClickOpenListener
 * callbacks into the player's OnClickOpenListener, passing code and message through unchanged.
 */
package com.talvirio.sdk.agreement.utils;

import android.content.Context;

import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.agreement.vast.OnClickOpenListener;
import com.talvirio.sdk.net.util.AppUtils;

public class UrlHandler {

    /**
     * Opens the click-through like any tracked ad link (AppUtils.openTrackedUrl) and reports the
     * outcome to the listener.
     */
    public static void doOpenUrl(Context context, final OnClickOpenListener listener, int timeout, String url) {
        // timeout and url go through as given; listener must be non-null, because both callbacks
        // call it without a check.
        AppUtils.openTrackedUrl(context, null, null, new OnAdClickOpenListener() {
            @Override
            public void openFailed(int code, String message) {
                listener.onOpenFailed(code, message);
            }

            @Override
            public void openSuccess() {
                listener.onOpenSuccess();
            }
        }, timeout, url);
    }
}
