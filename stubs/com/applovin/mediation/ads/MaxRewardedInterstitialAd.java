// Stand-in for the AppLovin MAX SDK: MaxRewardedInterstitialAd, a rewarded interstitial ad for one
// ad unit id.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedInterstitialAd extends FullScreenAd {

    public MaxRewardedInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.REWARDED_INTERSTITIAL);
    }

    public void setListener(MaxRewardedAdListener listener) {
        setRewardedListener(listener);
    }

    public void showAd(String placement) {
        show(placement);
    }
}
