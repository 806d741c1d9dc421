// Stand-in for the AppLovin MAX SDK: MaxRewardedAdListener, the callbacks of a rewarded MAX ad.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {

    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
