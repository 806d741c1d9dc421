/*
 * Receives the events of an interstitial on screen, each through its own callback; errors carry a
 * code and a message.
 */
package com.talvirio.sdk.ads.listener;

/**
 * Adapter-level interstitial show events.
 */
public interface OnInterstitialShowListener {

    void onInterstitialClose();

    void onInterstitialClick();

    void onInterstitialImpression();

    void onInterstitialError(int code, String message);
}
