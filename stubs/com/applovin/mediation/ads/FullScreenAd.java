// Stand-in for the AppLovin MAX SDK: the load and show flow shared by MaxInterstitialAd,
// MaxRewardedAd and MaxAppOpenAd. Nothing is drawn; showing runs the display callbacks at once.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class FullScreenAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    FullScreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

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

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    /**
     * A loaded ad is shown once: displayed, paid, (rewarded) played and hidden. Without a loaded
     * ad the display fails.
     */
    void show(String placement) {
        final boolean wasReady = ready;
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
                revenueListener.onAdRevenuePaid(ad);
                onPlayed(ad);
                listener.onAdHidden(ad);
            }
        });
    }

    /**
     * Called between the revenue and onAdHidden; rewarded ads report the video and reward here.
     */
    void onPlayed(MaxAd ad) {
    }
}
