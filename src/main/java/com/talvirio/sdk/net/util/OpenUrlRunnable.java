package com.talvirio.sdk.net.util;

import com.talvirio.sdk.utils.ClickUrlHandler;

class OpenUrlRunnable implements Runnable{

    final OpenUrlCallback callback;
    final String url;

    OpenUrlRunnable(OpenUrlCallback callback, String string) {
        this.callback = callback;
        url = string;
    }

    @Override
    public void run()
    {
        // intent: URLs go through intent parsing with their fallbacks; all other URLs open as web
        // or store links.
        boolean isDeeplinkUrl = ClickUrlHandler.isIntentUrl(url);
        if (isDeeplinkUrl)
        {
            AppUtils.openIntentUrl(callback.context, callback.networkAvailable, callback.placementId, callback.adId, url, callback.listener);
        } else
        {
            AppUtils.openWebUrl(callback.context, callback.networkAvailable, callback.placementId, callback.adId, url, callback.listener);
        }
    }
}
