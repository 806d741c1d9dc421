package com.talvirio.sdk.ads.offline;

import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;

/**
 * Static ads: an HTML page per (mapped) placement id. No code of the SDK supplies a static page,
 * so it holds none: canShow / hasAvailableAd answer false and a show fails with -1.
 */
public class StaticAdManager {

    private static StaticAdManager instance;

    public static StaticAdManager getInstance() {
        if (instance == null) {
            instance = new StaticAdManager();
        }
        return instance;
    }

    public boolean canShow(String placementId) {
        return false;
    }

    public boolean hasAvailableAd(String placementId) {
        return false;
    }

    public void showInterstitial(String placementId, OnInterstitialShowListener listener) {
        if (listener != null) {
            listener.onInterstitialError(-1, "no static ad");
        }
    }

    public void showRewardedVideo(String placementId, OnRewardedVideoShowListener listener) {
        if (listener != null) {
            listener.onRewardedVideoError(-1, "no static ad");
        }
    }
}
