package com.talvirio.sdk.export.listener;

/**
 * Interstitial show callbacks of the app.
 */
public interface OnInterstitialShowListener {

    /**
     * Only the error callback carries data, a code and a message.
     */
    void onInterstitialClose();

    void onInterstitialClick();

    void onInterstitialImpression();

    void onInterstitialError(int errorCode, String message);
}
