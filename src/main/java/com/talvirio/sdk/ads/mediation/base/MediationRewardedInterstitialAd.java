/*
 * Declares what an adapter implements to serve rewarded interstitials. It loads a
 * NoxRewardedInterstitialAd through a listener, checks availability by ad id and shows a loaded
 * ad.
 */
package com.talvirio.sdk.ads.mediation.base;

import android.content.Context;

import com.talvirio.sdk.ads.entity.NoxRewardedInterstitialAd;
import com.talvirio.sdk.ads.listener.OnRewardedInterstitialLoadListener;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.listener.OnRewardedInterstititalShowListener;

/**
 * Capability of an adapter that serves rewarded-interstitial ads.
 */
public interface MediationRewardedInterstitialAd {

    boolean isRewardedInterstitialAdAvailable(String adId);

    void loadRewardedInterstitialAd(Context context, String placementId, String sourceId, String adId, AdUnitEntity adUnitConfig, OnRewardedInterstitialLoadListener listener);

    /**
     * The show listener comes from the export package, while the load listener comes from the
     * ads.listener package.
     */
    void showRewardedInterstitialAd(Context context, NoxRewardedInterstitialAd ad, OnRewardedInterstititalShowListener listener);
}
