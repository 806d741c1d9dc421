/*
 * Reports an app-open load either as the loaded AppOpenAd or as an error code with a message.
 */
package com.talvirio.sdk.ads.openads.listener;

import com.talvirio.sdk.ads.entity.AppOpenAd;

/**
 * Adapter-level app-open load result.
 */
public interface OnAppOpenAdsLoadListener {

    void onAppOpenAdsLoadSuccess(AppOpenAd appOpenAd);

    void onAppOpenAdsLoadFailed(int errorCode, String msg);
}
