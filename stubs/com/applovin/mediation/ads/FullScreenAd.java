// Stand-in for the AppLovin MAX SDK: the load and show flow shared by MaxInterstitialAd,
// MaxRewardedAd, MaxRewardedInterstitialAd and MaxAppOpenAd. Nothing is drawn; showing runs the
// display callbacks at once.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

abstract class FullScreenAd {

    /**
     * A test sets this to have the next show fail to display, as a network's may.
     */
    public static boolean failNextShow;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxRewardedAdListener rewardedListener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    FullScreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    /**
     * Every load succeeds here and marks the ad ready; the SDK calls onAdLoadFailed when no ad
     * fills.
     */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onAdLoaded(new MaxAd(adUnitId, format, null));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Rewarded ads take a listener that also hears the video and the reward.
     */
    void setRewardedListener(MaxRewardedAdListener listener) {
        this.listener = listener;
        this.rewardedListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    /**
     * A loaded ad is shown once: displayed, paid, (rewarded) played and hidden. Without a loaded
     * ad (or after failNextShow) the display fails.
     */
    void show(String placement) {
        final boolean wasReady = ready && !failNextShow;
        failNextShow = false;
        ready = false;
        final MaxAd ad = new MaxAd(adUnitId, format, placement);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!wasReady) {
                    listener.onAdDisplayFailed(ad, new MaxError(-1, "ad not ready"));
                    return;
                }
                listener.onAdDisplayed(ad);
                // A revenue listener must be set before showing here, or this throws; the SDK
                // shows ads without one.
                revenueListener.onAdRevenuePaid(ad);
                if (rewardedListener != null) {
                    rewardedListener.onRewardedVideoStarted(ad);
                    rewardedListener.onRewardedVideoCompleted(ad);
                    rewardedListener.onUserRewarded(ad, new MaxReward(1));
                }
                listener.onAdHidden(ad);
            }
        });
    }
}
