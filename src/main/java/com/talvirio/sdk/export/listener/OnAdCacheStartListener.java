package com.talvirio.sdk.export.listener;

/**
 * Reports whether caching of an ad started.
 */
public interface OnAdCacheStartListener {

    /**
     * Success carries no data; failure gives a numeric code and message.
     */
    void startSuccess();

    void startFailed(int code, String message);
}
