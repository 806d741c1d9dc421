// Stand-in for the AppLovin MAX SDK: MaxNativeAdLoader, loads native ads for one ad unit id and
// pays a native ad's revenue when its view is shown (attached to a window).
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxNativeAdLoader {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final Context context;
    MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    /**
     * Every load succeeds here; the SDK calls onNativeAdLoadFailed when no ad fills.
     */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.NATIVE, null);
                listener.onNativeAdLoaded(new MaxNativeAdView(context, MaxNativeAdLoader.this, ad), ad);
            }
        });
    }

    /**
     * The stand-in holds nothing for a loaded ad, so there is nothing to free.
     */
    public void destroy(MaxAd ad) {
    }

    void payRevenue(final MaxAd ad) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
    }
}
