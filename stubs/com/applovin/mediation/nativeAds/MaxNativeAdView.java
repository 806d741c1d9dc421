// Stand-in for the AppLovin MAX SDK: MaxNativeAdView, the view of a native ad. A view made by
// MaxNativeAdLoader draws nothing and has its ad paid when attached to a window; a view made from
// a binder holds the binder's layout.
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
}
