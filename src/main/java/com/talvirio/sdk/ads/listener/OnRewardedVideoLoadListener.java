/*
 * Ends a rewarded-video load with either the loaded RewardedVideoAd or an error code and message.
 */
package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.ads.entity.RewardedVideoAd;

/**
 * Adapter-level rewarded-video load result.
 */
public interface OnRewardedVideoLoadListener {

    void onLoadSuccess(RewardedVideoAd rewardedVideoAd);

    void onLoadFailed(int errorCode, String msg);
}
