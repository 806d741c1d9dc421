package com.talvirio.sdk.other;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talvirio.sdk.ads.bidding.model.BidAd;
import com.talvirio.sdk.ads.entity.NoxAd;

/**
 * Turns each track call into one analytics event, named after the call, with the call's
 * arguments as event parameters. Events sent before init are dropped.
 */
public class FirebaseLog {

    private static final FirebaseLog instance = new FirebaseLog();

    /**
     * Set once by init; calls arrive from pool threads as well as the main thread.
     */
    private volatile FirebaseAnalytics analytics;

    public static FirebaseLog getInstance() {
        return instance;
    }

    public void init(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    private void logEvent(String name, Bundle params) {
        FirebaseAnalytics firebaseAnalytics = analytics;
        if (firebaseAnalytics == null) {
            return;
        }
        firebaseAnalytics.logEvent(name, params);
    }

    public void adjustTrack(String token) {
        Bundle params = new Bundle();
        params.putString("token", token);
        logEvent("adjust_track", params);
    }

    public void adjustTrackClick() {
        logEvent("adjust_track_click", new Bundle());
    }

    public void adjustTrackImpressionRevenue(NoxAd ad) {
        Bundle params = new Bundle();
        params.putString("placementId", ad.getPlacementId());
        params.putDouble("revenue", ad.getRevenue());
        params.putString("currency", ad.getCurrency());
        logEvent("adjust_track_impression_revenue", params);
    }

    public void trackImpressionRevenue(NoxAd ad) {
        Bundle params = new Bundle();
        params.putString("placementId", ad.getPlacementId());
        params.putString("adId", ad.getAdId());
        params.putString("networkSourceName", ad.getNetworkSourceName());
        params.putString("sourceId", ad.getSourceId());
        params.putDouble("revenue", ad.getRevenue());
        params.putString("currency", ad.getCurrency());
        logEvent("impression_revenue", params);
    }

    /**
     * The caller names the event (AdLTV_OneDay_Top50Percent ... AdLTV_OneDay_Top10Percent).
     */
    public void trackUserRevenuePercent(String eventName, double value, double revenueThreshold) {
        Bundle params = new Bundle();
        params.putDouble("value", value);
        params.putDouble("revenueThreshold", revenueThreshold);
        logEvent(eventName, params);
    }

    public void trackTotalRevenue(float revenue, double threshold) {
        Bundle params = new Bundle();
        params.putDouble("revenue", revenue);
        params.putDouble("threshold", threshold);
        logEvent("total_revenue", params);
    }

    public void trackBidEvent(BidAd ad) {
        Bundle params = new Bundle();
        params.putString("winSource", ad.getWinSource());
        logEvent("bid_event", params);
    }

    public void trackShowBranch(String placementId, int showBranch) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putInt("showBranch", showBranch);
        logEvent("show_branch", params);
    }

    public void trackBannerShowStart(String placementId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        logEvent("banner_show_start", params);
    }

    public void trackBiddingRequest(int status, String placementId, String requestId, String reason) {
        Bundle params = new Bundle();
        params.putInt("status", status);
        params.putString("placementId", placementId);
        params.putString("requestId", requestId);
        params.putString("reason", reason);
        logEvent("bidding_request", params);
    }

    public void trackBiddingShowStart(String placementId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        logEvent("bidding_show_start", params);
    }

    public void trackBiddingShow(String placementId, String sourceId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("sourceId", sourceId);
        logEvent("bidding_show", params);
    }

    public void trackBiddingClick(String placementId, String sourceId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("sourceId", sourceId);
        logEvent("bidding_click", params);
    }

    public void trackBiddingShowError(String placementId, String sourceId, String error) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("sourceId", sourceId);
        params.putString("error", error);
        logEvent("bidding_show_error", params);
    }

    public void trackBiddingShowActivityDestroy(String placementId, String type) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("type", type);
        logEvent("bidding_show_activity_destroy", params);
    }

    public void trackBiddingVastShowStart(String placementId, String createId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("createId", createId);
        logEvent("bidding_vast_show_start", params);
    }

    public void trackBiddingVastImpression(String placementId, String createId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("createId", createId);
        logEvent("bidding_vast_impression", params);
    }

    public void trackDspResourcePreLoad(String placementId, String requestId, boolean probeOk, boolean networkAvailable, String connectionType, String event, String extra) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("requestId", requestId);
        params.putBoolean("probeOk", probeOk);
        params.putBoolean("networkAvailable", networkAvailable);
        params.putString("connectionType", connectionType);
        params.putString("event", event);
        params.putString("extra", extra);
        logEvent("dsp_resource_pre_load", params);
    }

    public void trackDspShowNetState(String placementId, String requestId, boolean probeOk, boolean networkAvailable, String connectionType, boolean isClick) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("requestId", requestId);
        params.putBoolean("probeOk", probeOk);
        params.putBoolean("networkAvailable", networkAvailable);
        params.putString("connectionType", connectionType);
        params.putBoolean("isClick", isClick);
        logEvent("dsp_show_net_state", params);
    }

    public void trackVastClick(String placementId, String url, String scene) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("url", url);
        params.putString("scene", scene);
        logEvent("vast_click", params);
    }

    public void trackVastEndCardShow(String placementId, String scene) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("scene", scene);
        logEvent("vast_end_card_show", params);
    }

    public void trackVastMediaFinish(String placementId, String scene) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("scene", scene);
        logEvent("vast_media_finish", params);
    }

    public void trackIsTrying(String placementId, String network) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("network", network);
        logEvent("is_trying", params);
    }

    public void trackRCThirdMediationRequest(String placementId, String sourceId, int status, boolean isRetry, int retryTime, long retryInterval, long costTime, String reason) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("sourceId", sourceId);
        params.putInt("status", status);
        params.putBoolean("isRetry", isRetry);
        params.putInt("retryTime", retryTime);
        params.putLong("retryInterval", retryInterval);
        params.putLong("costTime", costTime);
        params.putString("reason", reason);
        logEvent("rc_third_mediation_request", params);
    }

    public void trackRCThirdMediationShow(String placementId, String networkSourceName, String sourceId, String realSourceName, String realSourceId, String adId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("networkSourceName", networkSourceName);
        params.putString("sourceId", sourceId);
        params.putString("realSourceName", realSourceName);
        params.putString("realSourceId", realSourceId);
        params.putString("adId", adId);
        logEvent("rc_third_mediation_show", params);
    }

    public void trackRCThirdMediationShow(String placementId, String sourceId, String adId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("sourceId", sourceId);
        params.putString("adId", adId);
        logEvent("rc_third_mediation_show", params);
    }

    public void trackRCThirdMediationClick(String placementId, String sourceId, String adId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("sourceId", sourceId);
        params.putString("adId", adId);
        logEvent("rc_third_mediation_click", params);
    }

    public void trackRCThirdMediationClose(String placementId, String sourceId, String adId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("sourceId", sourceId);
        params.putString("adId", adId);
        logEvent("rc_third_mediation_close", params);
    }

    public void trackRCThirdMediationShowError(String placementId, String sourceId, String error, String adId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("sourceId", sourceId);
        params.putString("error", error);
        params.putString("adId", adId);
        logEvent("rc_third_mediation_show_error", params);
    }

    public void trackThirdMediationShow(String placementId, String sourceId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("sourceId", sourceId);
        logEvent("third_mediation_show", params);
    }

    public void trackThirdMediationClick(String placementId, String sourceId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("sourceId", sourceId);
        logEvent("third_mediation_click", params);
    }

    public void trackSDKShowStartEvent(String placementId, String networkPlacementId, String networkAppId, String sourceName, int showLevel, String adId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("networkPlacementId", networkPlacementId);
        params.putString("networkAppId", networkAppId);
        params.putString("sourceName", sourceName);
        params.putInt("showLevel", showLevel);
        params.putString("adId", adId);
        logEvent("sdk_show_start_event", params);
    }

    public void trackSDKShowEvent(String placementId, String networkPlacementId, String networkAppId, String sourceName, int showLevel, String adId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("networkPlacementId", networkPlacementId);
        params.putString("networkAppId", networkAppId);
        params.putString("sourceName", sourceName);
        params.putInt("showLevel", showLevel);
        params.putString("adId", adId);
        logEvent("sdk_show_event", params);
    }

    public void trackSDKShowNew(String placementId, String sourceName, String networkAppId, String networkPlacementId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("sourceName", sourceName);
        params.putString("networkAppId", networkAppId);
        params.putString("networkPlacementId", networkPlacementId);
        logEvent("sdk_show_new", params);
    }

    public void trackSDKShowNew(String placementId, String sourceName, String networkAppId, String networkPlacementId, String traceId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("sourceName", sourceName);
        params.putString("networkAppId", networkAppId);
        params.putString("networkPlacementId", networkPlacementId);
        params.putString("traceId", traceId);
        logEvent("sdk_show_new", params);
    }

    public void trackSDKShowErrorEvent(String placementId, String networkPlacementId, String networkAppId, String sourceName, String error, String adId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("networkPlacementId", networkPlacementId);
        params.putString("networkAppId", networkAppId);
        params.putString("sourceName", sourceName);
        params.putString("error", error);
        params.putString("adId", adId);
        logEvent("sdk_show_error_event", params);
    }

    public void trackSDKClickEvent(String placementId, String networkPlacementId, String networkAppId, String sourceName, String adId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("networkPlacementId", networkPlacementId);
        params.putString("networkAppId", networkAppId);
        params.putString("sourceName", sourceName);
        params.putString("adId", adId);
        logEvent("sdk_click_event", params);
    }

    public void trackSDKClickNew(String placementId, String sourceName, String networkAppId, String networkPlacementId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("sourceName", sourceName);
        params.putString("networkAppId", networkAppId);
        params.putString("networkPlacementId", networkPlacementId);
        logEvent("sdk_click_new", params);
    }

    public void trackSDKCloseEvent(String placementId, String networkPlacementId, String networkAppId, String sourceName, String adId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("networkPlacementId", networkPlacementId);
        params.putString("networkAppId", networkAppId);
        params.putString("sourceName", sourceName);
        params.putString("adId", adId);
        logEvent("sdk_close_event", params);
    }

    public void trackOfflineRequest(int status, String placementId, String reason, int networkAvailable) {
        Bundle params = new Bundle();
        params.putInt("status", status);
        params.putString("placementId", placementId);
        params.putString("reason", reason);
        params.putInt("networkAvailable", networkAvailable);
        logEvent("offline_request", params);
    }

    public void trackOfflinePreLoadResult(int result, String placementId) {
        Bundle params = new Bundle();
        params.putInt("result", result);
        params.putString("placementId", placementId);
        logEvent("offline_pre_load_result", params);
    }

    public void trackOfflineCacheError(String placementId, String reason) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("reason", reason);
        logEvent("offline_cache_error", params);
    }

    public void trackOfflineNoAvailableReason(String placementId, String reason) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("reason", reason);
        logEvent("offline_no_available_reason", params);
    }

    public void trackOfflineShowStart(String placementId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        logEvent("offline_show_start", params);
    }

    public void trackOfflineShow(String placementId, int networkAvailable) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putInt("networkAvailable", networkAvailable);
        logEvent("offline_show", params);
    }

    public void trackOfflineShowError(String placementId, String reason) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("reason", reason);
        logEvent("offline_show_error", params);
    }

    public void trackOfflineWebShow(String placementId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        logEvent("offline_web_show", params);
    }

    public void trackOfflineInnerShow(String placementId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        logEvent("offline_inner_show", params);
    }

    public void trackOfflineClick(String placementId, int networkAvailable) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putInt("networkAvailable", networkAvailable);
        logEvent("offline_click", params);
    }

    public void trackOfflineInnerClick(String placementId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        logEvent("offline_inner_click", params);
    }

    public void trackOfflineClickMaybe(String placementId, String jumpTypeAndUrl) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("jumpTypeAndUrl", jumpTypeAndUrl);
        logEvent("offline_click_maybe", params);
    }

    public void trackOfflineClose(String placementId) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        logEvent("offline_close", params);
    }

    public void trackOfflineImpTracking(String placementId, String timing) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("timing", timing);
        logEvent("offline_imp_tracking", params);
    }

    public void trackOfflineClickTracking(String placementId, String timing) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("timing", timing);
        logEvent("offline_click_tracking", params);
    }

    public void trackOfflineNetworkTips(String placementId, String action) {
        Bundle params = new Bundle();
        params.putString("placementId", placementId);
        params.putString("action", action);
        logEvent("offline_network_tips", params);
    }

    public void trackUrlOpenStatus(boolean networkAvailable, String placementId, String adId, int status, String url, String type, String reason) {
        Bundle params = new Bundle();
        params.putBoolean("networkAvailable", networkAvailable);
        params.putString("placementId", placementId);
        params.putString("adId", adId);
        params.putInt("status", status);
        params.putString("url", url);
        params.putString("type", type);
        params.putString("reason", reason);
        logEvent("url_open_status", params);
    }
}
