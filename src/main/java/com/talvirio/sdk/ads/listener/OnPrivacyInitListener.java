package com.talvirio.sdk.ads.listener;

/**
 * Fired once when the privacy/consent module is ready.
 */
public interface OnPrivacyInitListener {

    /**
     * No result is passed; the callback only reports that the module is ready.
     */
    void onInitCompleted();
}
