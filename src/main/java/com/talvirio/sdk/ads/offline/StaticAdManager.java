package com.talvirio.sdk.ads.offline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Static ads: an HTML page per (mapped) placement id, shown full screen in
 * OfflineInterstitialShowActivity. No code of the SDK supplies a static page, so it holds none
 * and canShow / hasAvailableAd answer false.
 */
public class StaticAdManager {

    private static StaticAdManager instance;

    private final Map<String, String> adHtmls = new HashMap<>();

    public static StaticAdManager getInstance() {
        if (instance == null) {
            instance = new StaticAdManager();
        }
        return instance;
    }

    public boolean canShow(String placementId) {
        return adHtmls.containsKey(placementId);
    }

    public boolean hasAvailableAd(String placementId) {
        return adHtmls.containsKey(placementId);
    }

    public void showInterstitial(String placementId, OnInterstitialShowListener listener) {
        if (!show(placementId, listener) && listener != null) {
            listener.onInterstitialError(-1, "no static ad");
        }
    }

    /**
     * The page counts as watched when it is closed: the reward is granted, then close is told.
     */
    public void showRewardedVideo(String placementId, final OnRewardedVideoShowListener listener) {
        boolean shown = show(placementId, new OnInterstitialShowListener() {
            @Override
            public void onInterstitialImpression() {
                if (listener != null) {
                    listener.onRewardedVideoStart();
                }
            }

            @Override
            public void onInterstitialClick() {
                if (listener != null) {
                    listener.onRewardedVideoClick();
                }
            }

            @Override
            public void onInterstitialClose() {
                if (listener != null) {
                    listener.onRewardedVideoRewarded("");
                    listener.onRewardedVideoClose();
                }
            }

            @Override
            public void onInterstitialError(int errorCode, String message) {
                if (listener != null) {
                    listener.onRewardedVideoError(errorCode, message);
                }
            }
        });
        if (!shown && listener != null) {
            listener.onRewardedVideoError(-1, "no static ad");
        }
    }

    /**
     * Opens the placement's page; the activity reports through the listener registered with
     * OfflineAdManager for the placement. Returns false when there is no page or no context.
     */
    private boolean show(String placementId, OnInterstitialShowListener listener) {
        String adHtml = adHtmls.get(placementId);
        BaseContext baseContext = ContextProxy.getDefaultContext();
        if (adHtml == null || baseContext == null || baseContext.getContext() == null) {
            return false;
        }
        Context context = baseContext.getContext();
        OfflineAdManager.getInstance().setInterstitialListener(placementId, listener);
        Intent intent = new Intent(context, OfflineInterstitialShowActivity.class);
        intent.putExtra("ad_html", adHtml);
        intent.putExtra("placementId", placementId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
