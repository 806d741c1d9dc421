/*
 * Declares what an adapter implements to serve app-open ads. It is initialised with the
 * Application, loads with a listener that receives an AppOpenAd, checks availability by ad id and
 * shows a loaded AppOpenAd. Availability is looked up by the adId string passed at load, so the
 * caller must keep that id.
 */
package com.talvirio.sdk.ads.mediation.base;

import android.app.Application;
import android.content.Context;

import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsInitListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsLoadListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;

/**
 * Capability of an adapter that serves app-open ads.
 */
public interface MediationAppOpenAd {

    void loadAppOpenAds(Context context, String placementId, String sourceId, String adId, AdUnitEntity adUnitEntity, AdSize adSize, OnAppOpenAdsLoadListener loadListener);

    void showAppOpenAds(Context context, AppOpenAd appOpenAd, OnAppOpenAdsShowListener showListener);

    boolean isAppOpenAdAvailable(String adId);

    /**
     * Takes the Application rather than a Context and has its own init listener, apart from the
     * adapter's general init.
     */
    void initAppOpenAds(Application application, String placementId, OnAppOpenAdsInitListener initListener);
}
