/*
 * Ends an interstitial load with either the loaded InterstitialAd or an error code and message.
 */
package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.ads.entity.InterstitialAd;

/**
 * Adapter-level interstitial load result.
 */
public interface OnInterstitialLoadListener {

    void onInterstitialLoadSuccess(InterstitialAd interstitialAd);

    void onInterstitialLoadFailed(int errorCode, String msg);
}
