/*
 * Seven rewarded-interstitial events: start, playing, rewarded with a text value, finish, close,
 * click, and error with code and message.
 */
package com.talvirio.sdk.export.listener;

/**
 * Rewarded-interstitial show callbacks of the app.
 */
public interface OnRewardedInterstititalShowListener {

    void onRewardedInterstitialStart();

    void onRewardedInterstitialPlaying();

    void onRewardedInterstitialRewarded(String value);

    void onRewardedInterstitialClose();

    void onRewardedInterstitialFinish();

    void onRewardedInterstitialError(int code, String message);

    void onRewardedInterstitialClick();
}
