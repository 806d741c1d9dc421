/*
 * Declares the load outcomes (success with the loaded video, or failure with a code and message)
 * and the playback events from start through reward, close and click, each as its own callback.
 */
package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.entity.AiadVideo;

/**
 * Rewarded-interstitial callbacks of RewardedInterstitialHandler seen by the Unity side.
 */
public interface NoxRewardedInterstitialAdListener {

    void onLoadSuccess(AiadVideo video);

    void onLoadFailed(int code, String message);

    void onRewardedInterstitialStart();

    void onRewardedInterstitialPlaying();

    void onRewardedInterstitialClose();

    void onRewardedInterstitialFinish();

    void onRewardedInterstitialRewarded(String value);

    void onRewardedInterstitialError(int code, String message);

    void onRewardedInterstitialClick();
}
