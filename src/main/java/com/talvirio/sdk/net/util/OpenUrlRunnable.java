/*
 * Runs on the main thread after a URL check, sending intent: URLs to AppUtils.openIntentUrl and
 * all others to openWebUrl, with the callback's captured context, listener and tracking fields.
 */
package com.talvirio.sdk.net.util;

import com.talvirio.sdk.utils.ClickUrlHandler;

class OpenUrlRunnable implements Runnable{

    final OpenUrlCallback callback;
    final String url;

    OpenUrlRunnable(OpenUrlCallback callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void run()
    {
        if (ClickUrlHandler.isIntentUrl(url))
        {
            AppUtils.openIntentUrl(callback.context, callback.networkAvailable, callback.placementId, callback.adId, url, callback.listener);
        } else
        {
            AppUtils.openWebUrl(callback.context, callback.networkAvailable, callback.placementId, callback.adId, url, callback.listener);
        }
    }
}
