// Stand-in for the AppLovin MAX SDK: MaxNativeAdView, the view of a native ad. A view made by
// MaxNativeAdLoader draws nothing, has its ad paid when attached to a window and its ad clicked when
// clicked; a view made from a binder holds the binder's layout.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;

public class MaxNativeAdView extends FrameLayout {

    private MaxNativeAdLoader loader;
    private MaxAd ad;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        LayoutInflater.from(context).inflate(binder.layoutResId, this, true);
    }

    MaxNativeAdView(Context context, MaxNativeAdLoader loader, MaxAd ad) {
        super(context);
        this.loader = loader;
        this.ad = ad;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loader != null) {
            loader.payRevenue(ad);
        }
    }

    @Override
    public boolean performClick() {
        if (loader != null) {
            loader.listener.onNativeAdClicked(ad);
        }
        return super.performClick();
    }
}
