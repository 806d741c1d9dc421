package com.talvirio.sdk.ads.openads.listener;

/**
 * App-open init listener.
 */
public interface OnAppOpenAdsInitListener {
}
