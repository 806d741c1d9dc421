// Stand-in for the AppLovin MAX SDK: MaxAdView, a self-refreshing banner view for one ad unit id.
// It draws nothing; an ad counts as displayed (and is paid) while the view is attached to a window,
// and a click on the view is a click on its ad.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

/**
 * Each load posts to the main looper, builds a new MaxAd from the current placement, reports it
 * loaded, and reports it displayed and paid at once only if the view is attached; otherwise
 * attaching does this later. Loads never fail here, so onAdLoadFailed is never called, unlike the
 * real SDK.
 */
public class MaxAdView extends FrameLayout {

    private static final long REFRESH_INTERVAL_MS = 30000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String placement;
    private boolean autoRefresh = true;
    private MaxAd ad;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };

    public MaxAdView(String adUnitId, MaxAdFormat format, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public MaxAdView(String adUnitId, Activity activity) {
        this(adUnitId, MaxAdFormat.BANNER, activity);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void loadAd() {
        handler.removeCallbacks(refresh);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ad = new MaxAd(adUnitId, format, placement);
                listener.onAdLoaded(ad);
                if (isAttachedToWindow()) {
                    display(ad);
                }
                if (autoRefresh) {
                    handler.postDelayed(refresh, REFRESH_INTERVAL_MS);
                }
            }
        });
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        handler.removeCallbacks(refresh);
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, REFRESH_INTERVAL_MS);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        ad = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final MaxAd shownAd = ad;
        if (shownAd != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    display(shownAd);
                }
            });
        }
    }

    @Override
    public boolean performClick() {
        listener.onAdClicked(ad);
        return super.performClick();
    }

    private void display(MaxAd shownAd) {
        listener.onAdDisplayed(shownAd);
        revenueListener.onAdRevenuePaid(shownAd);
    }
}
