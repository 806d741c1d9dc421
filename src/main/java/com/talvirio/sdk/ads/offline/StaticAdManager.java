/*
 * Serves static ads whose HTML comes from the fetched configuration, so nothing is loaded ahead of
 * a show. Interstitials open through LocalOfflineAdManager.showPage, and rewarded videos through
 * BiddingManager.showRewardedPage after the listener is registered.
 */
package com.talvirio.sdk.ads.offline;

import android.content.Context;
import android.text.TextUtils;

import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.ads.offline.local.LocalOfflineAdManager;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.rcconfig.RCConfigManager;

/**
 * Static ads: an HTML page per (mapped) placement id, the placement's "staticAdHtml" switch of the
 * fetched configuration (RCConfigManager). Interstitials show in OfflineInterstitialShowActivity,
 * rewarded videos in DspRewardShowActivity (the page calls wv.videoStartCallback() and
 * wv.videoFinishCallBack() for start and reward).
 */
public class StaticAdManager {

    private static StaticAdManager instance;

    public static StaticAdManager getInstance() {
        if (instance == null) {
            instance = new StaticAdManager();
        }
        return instance;
    }

    /**
     * Only a non-empty HTML string counts. TextUtils.isEmpty treats null and "" alike, so a
     * placement with no HTML gives false.
     */
    public boolean canShow(String placementId) {
        return !TextUtils.isEmpty(RCConfigManager.getInstance().getStaticAdHtml(placementId));
    }

    /**
     * Uses the same test as canShow, because the page comes from the configuration and needs no
     * preload.
     */
    public boolean hasAvailableAd(String placementId) {
        return canShow(placementId);
    }

    /**
     * Reads the HTML again at show time and does not call canShow itself, so callers check canShow
     * first.
     */
    public void showInterstitial(String placementId, OnInterstitialShowListener listener) {
        LocalOfflineAdManager.getInstance().showPage(context(), placementId,
                RCConfigManager.getInstance().getStaticAdHtml(placementId), listener);
    }

    public void showRewardedVideo(String placementId, OnRewardedVideoShowListener listener) {
        // Registers the listener under the placement id before the page opens, so the page's start
        // and finish callbacks can reach it.
        BiddingManager.getInstance().setRewardedListener(placementId, listener);
        BiddingManager.getInstance().showRewardedPage(context(), placementId, null,
                RCConfigManager.getInstance().getStaticAdHtml(placementId), null);
    }

    /**
     * Gets the Android Context from ContextProxy's default context on every call, not from the
     * caller.
     */
    private Context context() {
        return ContextProxy.getDefaultContext().getContext();
    }
}
