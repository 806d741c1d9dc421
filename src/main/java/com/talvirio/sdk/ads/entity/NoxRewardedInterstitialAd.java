package com.talvirio.sdk.ads.entity;

/**
 * A cached rewarded interstitial (type 9).
 */
public class NoxRewardedInterstitialAd extends NoxAd {
}
