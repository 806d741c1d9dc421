package com.talvirio.sdk;

import android.content.Context;

import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnRewardedInterstititalShowListener;
import com.talvirio.sdk.export.listener.OnWaitListener;

/**
 * App-facing facade. It holds the app's init options and forwards the SDK's own calls to the
 * TelnonoSdk instance, under the names TelnonoSdkImpl implements. The app sets its options on
 * {@link #getTelnonoOptions()} and reaches the SDK through {@link #getSdk(Context)}, which must be
 * called before the forwarding methods are used.
 */
public class Telnono {

    private static final Telnono instance = new Telnono();

    private final TelnonoOptions telnonoOptions = new TelnonoOptions();

    private volatile TelnonoSdk sdk;

    public static Telnono getInstance() {
        return instance;
    }

    public TelnonoOptions getTelnonoOptions() {
        return telnonoOptions;
    }

    /**
     * Returns the SDK for the given context (see TelnonoSdkImpl.getInstance) and keeps it for the
     * forwarding methods below.
     */
    public TelnonoSdk getSdk(Context context) {
        sdk = TelnonoSdkImpl.getInstance(context);
        return sdk;
    }

    public void registerBannerShowListener(String placementId, OnBannerShowListener listener) {
        sdk.showBanner(placementId, listener);
    }

    public void removeBannerShowListener(String placementId) {
        sdk.removeBannerListener(placementId);
    }

    public void removeTemplateNativeListener(String placementId) {
        sdk.removeNativeListener(placementId);
    }

    public boolean hasAvailableAdSource(String placementId) {
        return sdk.isAdAvailable(placementId);
    }

    public void waitAdCacheForSuccess(String placementId, OnWaitListener listener) {
        sdk.waitForAd(placementId, listener);
    }

    public void showRewardedInterstitialAd(String placementId, OnRewardedInterstititalShowListener listener) {
        sdk.showRewardedInterstitial(placementId, listener);
    }
}
