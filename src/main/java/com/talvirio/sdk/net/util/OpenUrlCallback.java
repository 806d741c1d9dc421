package com.talvirio.sdk.net.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.utils.ClickUrlHandler;

/**
 * Receives the result of ClickUrlHandler's check and keeps the open's context for the log entries.
 */
class OpenUrlCallback implements ClickUrlHandler.UrlCheckCallback{

    final Context context;
    final boolean networkAvailable;
    final String placementId;
    final String adId;
    final OnAdClickOpenListener listener;
    final String trackedUrl;

    OpenUrlCallback(Context baseContext, boolean flag, String placementId, String adId, OnAdClickOpenListener listener, String trackUrl) {
        this.context = baseContext;
        this.networkAvailable = flag;
        this.placementId = placementId;
        this.adId = adId;
        this.listener = listener;
        this.trackedUrl = trackUrl;
    }
    // opens the checked url on the main thread
    @Override
    public void onUrlChecked(final String actualUrl)
    {
        // With a null context nothing is opened and the listener is never called.
        if (context == null)
        {
            return;
        } else
        {
            // The shared handler is created lazily and without locking, so two threads could each
            // create one; either works because both post to the main looper.
            if (AppUtils.mainHandler == null)
            {
                AppUtils.mainHandler = new Handler(Looper.getMainLooper());
            }

            OpenUrlRunnable run = new OpenUrlRunnable(this, actualUrl);
            AppUtils.mainHandler.post(run);
            return;
        }
    }
    @Override
    public void onUrlError(String originUrl, int code, String message)
    {
        if (listener != null)
        {
            listener.openFailed(code, message);
        }
        // The log reason is the code followed directly by the message, e.g. code 404 and "nf" give
        // "404nf".
        FirebaseLog.getInstance().trackUrlOpenStatus(networkAvailable, placementId, adId, 0, trackedUrl, "http", (new StringBuilder(String.valueOf(code))).append(message).toString());
    }
    @Override
    public void onUrlTimeout(String s)
    {
        if (listener != null)
        {
            // Timeouts fail with -3.
            listener.openFailed(-3, "timeout");
        }
        FirebaseLog.getInstance().trackUrlOpenStatus(networkAvailable, placementId, adId, 0, trackedUrl, "http", "timeout");
    }
}
