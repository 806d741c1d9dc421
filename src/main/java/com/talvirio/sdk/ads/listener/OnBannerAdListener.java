package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.ads.entity.BannerAd;

/**
 * Adapter-level banner load result and view events.
 */
public interface OnBannerAdListener {

    /**
     * The BannerAd delivered here is the one showBannerAd and destroyBannerAd later take.
     */
    void onAdLoaded(BannerAd banner);

    void onAdClick();

    void onAdError(int errorCode, String msg);

    void onAdImpression();
}
