/*
 * Ends a rewarded-interstitial load with either the loaded NoxRewardedInterstitialAd or an error
 * code and message.
 */
package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.ads.entity.NoxRewardedInterstitialAd;

/**
 * Adapter-level rewarded-interstitial load result.
 */
public interface OnRewardedInterstitialLoadListener {

    void onLoadSuccess(NoxRewardedInterstitialAd rewardedInterstitialAd);

    void onLoadFailed(int errorCode, String msg);
}
