package com.talvirio.sdk.ads.web;

/**
 * Result of preloading an offline ad's resources: onLoadSuccess or onLoadFailed, then onFinish.
 */
public interface PreloadCallback {

    void onLoadSuccess(PreloadResult result);

    void onLoadFailed();

    /**
     * Comes after either result, so cleanup belongs here instead of in both.
     */
    void onFinish();
}
