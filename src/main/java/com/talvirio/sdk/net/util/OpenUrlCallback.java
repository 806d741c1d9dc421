/*
 * Receives ClickUrlHandler's result for one tracked URL and holds the context, listener and
 * tracking fields that openTrackedUrl captured. A checked URL is posted to the main thread as an
 * OpenUrlRunnable. Errors and timeouts go straight to the listener and record status 0 with kind
 * http.
 */
package com.talvirio.sdk.net.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.utils.ClickUrlHandler;

class OpenUrlCallback implements ClickUrlHandler.UrlCheckCallback{

    final Context context;
    final boolean networkAvailable;
    final String placementId;
    final String adId;
    final OnAdClickOpenListener listener;
    final String trackedUrl;

    OpenUrlCallback(Context context, boolean networkAvailable, String placementId, String adId, OnAdClickOpenListener listener, String trackedUrl) {
        this.context = context;
        this.networkAvailable = networkAvailable;
        this.placementId = placementId;
        this.adId = adId;
        this.listener = listener;
        this.trackedUrl = trackedUrl;
    }
    // opens the checked url on the main thread
    @Override
    public void onUrlChecked(final String actualUrl)
    {
        // A null context drops the URL without calling the listener or recording a status.
        if (context == null)
        {
            return;
        } else
        {
            if (AppUtils.mainHandler == null)
            {
                AppUtils.mainHandler = new Handler(Looper.getMainLooper());
            }

            AppUtils.mainHandler.post(new OpenUrlRunnable(this, actualUrl));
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
        // The reason is the code followed directly by the message, so 404 with Not Found records
        // 404Not Found.
        FirebaseLog.getInstance().trackUrlOpenStatus(networkAvailable, placementId, adId, 0, trackedUrl, "http", code + message);
    }
    @Override
    public void onUrlTimeout(String url)
    {
        if (listener != null)
        {
            // Timeouts use code -3.
            listener.openFailed(-3, "timeout");
        }
        FirebaseLog.getInstance().trackUrlOpenStatus(networkAvailable, placementId, adId, 0, trackedUrl, "http", "timeout");
    }
}
