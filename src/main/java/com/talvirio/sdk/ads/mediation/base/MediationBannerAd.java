/*
 * Declares what an adapter implements to serve banners. It loads a BannerAd at the requested
 * AdSize, shows that object inside a NoxBannerView and destroys it when done.
 */
package com.talvirio.sdk.ads.mediation.base;

import android.content.Context;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;

/**
 * Capability of an adapter that serves banner ads.
 */
public interface MediationBannerAd {

    void loadBannerAd(Context context, String placementId, String sourceId, String adId, AdUnitEntity adUnitEntity, AdSize adSize, OnBannerAdListener bannerListener);

    /**
     * Takes the BannerAd already loaded, so the load listener's onAdLoaded must come first.
     */
    void showBannerAd(NoxBannerView noxBannerView, BannerAd bannerAd, OnBannerShowListener bannerShowListener);

    /**
     * Destroys by BannerAd object, whereas native ads are destroyed by ad id.
     */
    void destroyBannerAd(BannerAd bannerAd);
}
