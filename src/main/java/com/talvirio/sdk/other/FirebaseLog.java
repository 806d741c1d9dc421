/*
 * Sends in-app analytics events through FirebaseAnalytics from one shared instance. init stores
 * the analytics handle in a volatile field, and that field is the only state. Every public track
 * method flattens its arguments into alternating name and value entries and hands them to log. log
 * copies them into a Bundle and logs the event. Nothing is queued, so init has to run before the
 * first track call for any event to be recorded.
 */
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

    /**
     * Created when the class loads, so getInstance needs no locking and every caller shares the
     * one analytics field.
     */
    private static final FirebaseLog instance = new FirebaseLog();

    /**
     * Set once by init; calls arrive from pool threads as well as the main thread.
     */
    private volatile FirebaseAnalytics analytics;

    /**
     * Returns the eagerly created instance, so it is never null.
     */
    public static FirebaseLog getInstance() {
        return instance;
    }

    /**
     * Each call simply overwrites the field; until the first call every track method returns
     * without building a bundle.
     */
    public void init(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Logs the event with its parameters given as name, value pairs; the value's type picks the
     * parameter type (int, long, boolean, double for any other number, else string).
     */
    private void log(String name, Object... params) {
        // Reads the volatile field once, so the null check and logEvent use the same instance even
        // if init runs on another thread meanwhile.
        FirebaseAnalytics firebaseAnalytics = analytics;
        if (firebaseAnalytics == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // Params must come in pairs with a String at each even index: an odd count makes params[i
        // + 1] throw ArrayIndexOutOfBoundsException, and a non-String key fails the cast. For
        // ("token", "abc") the loop runs once, with i = 0.
        for (int i = 0; i < params.length; i += 2) {
            String key = (String) params[i];
            Object value = params[i + 1];
            // Integer and Long are tested before the general Number branch because they are
            // Numbers too; reordering would send every int and long as a double.
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else {
                // Reached by Strings and by null values, since null matches no instanceof test; a
                // null is put as a null string, while any other object type fails the cast with
                // ClassCastException.
                bundle.putString(key, (String) value);
            }
        }
        // The one Bundle carries every pair, so a repeated key would keep only the last value put
        // for it.
        firebaseAnalytics.logEvent(name, bundle);
    }

    public void adjustTrack(String token) {
        // The token is sent as a string parameter named token; a null token still logs the event,
        // with a null value.
        log("adjust_track", "token", token);
    }

    public void adjustTrackClick() {
        // Passes no pairs, so the loop body never runs and the event carries an empty bundle.
        log("adjust_track_click");
    }

    public void adjustTrackImpressionRevenue(NoxAd ad) {
        // The ad must be non-null, since its getters are called before log; the revenue
        // parameter's type follows the value its getter returns, by the rules in log.
        log("adjust_track_impression_revenue",
                "placementId", ad.getPlacementId(), "revenue", ad.getRevenue(), "currency", ad.getCurrency());
    }

    public void trackImpressionRevenue(NoxAd ad) {
        // Carries the same placementId, revenue and currency fields as
        // adjustTrackImpressionRevenue, plus adId, networkSourceName and sourceId, under the event
        // name impression_revenue.
        log("impression_revenue",
                "placementId", ad.getPlacementId(), "adId", ad.getAdId(),
                "networkSourceName", ad.getNetworkSourceName(), "sourceId", ad.getSourceId(),
                "revenue", ad.getRevenue(), "currency", ad.getCurrency());
    }

    /**
     * The caller names the event (AdLTV_OneDay_Top50Percent ... AdLTV_OneDay_Top10Percent).
     */
    public void trackUserRevenuePercent(String eventName, double value, double revenueThreshold) {
        // Both doubles box to Double, which skips the Integer and Long tests and lands in
        // putDouble; only the event name changes between calls.
        log(eventName, "value", value, "revenueThreshold", revenueThreshold);
    }

    public void trackTotalRevenue(float revenue, double threshold) {
        // The float revenue boxes to Float and is widened by doubleValue, so 0.1f arrives as
        // 0.10000000149011612 rather than 0.1.
        log("total_revenue", "revenue", revenue, "threshold", threshold);
    }

    public void trackBidEvent(BidAd ad) {
        // Only the winning source is recorded from the bid.
        log("bid_event", "winSource", ad.getWinSource());
    }

    public void trackShowBranch(String placementId, int showBranch) {
        log("show_branch", "placementId", placementId, "showBranch", showBranch);
    }

    public void trackBannerShowStart(String placementId) {
        log("banner_show_start", "placementId", placementId);
    }

    public void trackBiddingRequest(int status, String placementId, String requestId, String reason) {
        // status is boxed to Integer and sent with putInt; the three strings, including a null
        // reason, go through the string branch.
        log("bidding_request", "status", status, "placementId", placementId, "requestId", requestId, "reason", reason);
    }

    public void trackBiddingShowStart(String placementId) {
        log("bidding_show_start", "placementId", placementId);
    }

    public void trackBiddingShow(String placementId, String sourceId) {
        log("bidding_show", "placementId", placementId, "sourceId", sourceId);
    }

    public void trackBiddingClick(String placementId, String sourceId) {
        // Uses the same placementId and sourceId parameter names as bidding_show, so the two
        // events share their parameter layout.
        log("bidding_click", "placementId", placementId, "sourceId", sourceId);
    }

    public void trackBiddingShowError(String placementId, String sourceId, String error) {
        log("bidding_show_error", "placementId", placementId, "sourceId", sourceId, "error", error);
    }

    public void trackBiddingShowActivityDestroy(String placementId, String type) {
        log("bidding_show_activity_destroy", "placementId", placementId, "type", type);
    }

    public void trackBiddingVastShowStart(String placementId, String createId) {
        log("bidding_vast_show_start", "placementId", placementId, "createId", createId);
    }

    public void trackBiddingVastImpression(String placementId, String createId) {
        log("bidding_vast_impression", "placementId", placementId, "createId", createId);
    }

    public void trackDspResourcePreLoad(String placementId, String requestId, boolean probeOk, boolean networkAvailable, String connectionType, String event, String extra) {
        // probeOk and networkAvailable box to Boolean and use putBoolean; the five strings use
        // putString.
        log("dsp_resource_pre_load",
                "placementId", placementId, "requestId", requestId, "probeOk", probeOk,
                "networkAvailable", networkAvailable, "connectionType", connectionType, "event", event, "extra", extra);
    }

    public void trackDspShowNetState(String placementId, String requestId, boolean probeOk, boolean networkAvailable, String connectionType, boolean isClick) {
        // Same network-state fields as dsp_resource_pre_load, with isClick added as a boolean in
        // place of the event and extra strings.
        log("dsp_show_net_state",
                "placementId", placementId, "requestId", requestId, "probeOk", probeOk,
                "networkAvailable", networkAvailable, "connectionType", connectionType, "isClick", isClick);
    }

    public void trackVastClick(String placementId, String url, String scene) {
        log("vast_click", "placementId", placementId, "url", url, "scene", scene);
    }

    public void trackVastEndCardShow(String placementId, String scene) {
        log("vast_end_card_show", "placementId", placementId, "scene", scene);
    }

    public void trackVastMediaFinish(String placementId, String scene) {
        log("vast_media_finish", "placementId", placementId, "scene", scene);
    }

    public void trackIsTrying(String placementId, String network) {
        log("is_trying", "placementId", placementId, "network", network);
    }

    public void trackRCThirdMediationRequest(String placementId, String sourceId, int status, boolean isRetry, int retryTime, long retryInterval, long costTime, String reason) {
        // Shows the type mapping across one call: status and retryTime go in as ints, isRetry as a
        // boolean, retryInterval and costTime as longs, and the rest as strings.
        log("rc_third_mediation_request",
                "placementId", placementId, "sourceId", sourceId, "status", status, "isRetry", isRetry,
                "retryTime", retryTime, "retryInterval", retryInterval, "costTime", costTime, "reason", reason);
    }

    public void trackRCThirdMediationShow(String placementId, String networkSourceName, String sourceId, String realSourceName, String realSourceId, String adId) {
        // Shares the event name rc_third_mediation_show with the three-argument overload below, so
        // the same event arrives either with or without networkSourceName, realSourceName and
        // realSourceId.
        log("rc_third_mediation_show",
                "placementId", placementId, "networkSourceName", networkSourceName, "sourceId", sourceId,
                "realSourceName", realSourceName, "realSourceId", realSourceId, "adId", adId);
    }

    public void trackRCThirdMediationShow(String placementId, String sourceId, String adId) {
        log("rc_third_mediation_show", "placementId", placementId, "sourceId", sourceId, "adId", adId);
    }

    public void trackRCThirdMediationClick(String placementId, String sourceId, String adId) {
        log("rc_third_mediation_click", "placementId", placementId, "sourceId", sourceId, "adId", adId);
    }

    public void trackRCThirdMediationClose(String placementId, String sourceId, String adId) {
        log("rc_third_mediation_close", "placementId", placementId, "sourceId", sourceId, "adId", adId);
    }

    public void trackRCThirdMediationShowError(String placementId, String sourceId, String error, String adId) {
        log("rc_third_mediation_show_error",
                "placementId", placementId, "sourceId", sourceId, "error", error, "adId", adId);
    }

    public void trackThirdMediationShow(String placementId, String sourceId) {
        log("third_mediation_show", "placementId", placementId, "sourceId", sourceId);
    }

    public void trackThirdMediationClick(String placementId, String sourceId) {
        log("third_mediation_click", "placementId", placementId, "sourceId", sourceId);
    }

    public void trackSDKShowStartEvent(String placementId, String networkPlacementId, String networkAppId, String sourceName, int showLevel, String adId) {
        // Same parameters as trackSDKShowEvent; only the event name separates the start of a show
        // from the show itself.
        log("sdk_show_start_event",
                "placementId", placementId, "networkPlacementId", networkPlacementId, "networkAppId", networkAppId,
                "sourceName", sourceName, "showLevel", showLevel, "adId", adId);
    }

    public void trackSDKShowEvent(String placementId, String networkPlacementId, String networkAppId, String sourceName, int showLevel, String adId) {
        log("sdk_show_event",
                "placementId", placementId, "networkPlacementId", networkPlacementId, "networkAppId", networkAppId,
                "sourceName", sourceName, "showLevel", showLevel, "adId", adId);
    }

    public void trackSDKShowNew(String placementId, String sourceName, String networkAppId, String networkPlacementId) {
        // Logs sdk_show_new without traceId; the five-argument overload below logs the same event
        // name with traceId added.
        log("sdk_show_new",
                "placementId", placementId, "sourceName", sourceName, "networkAppId", networkAppId,
                "networkPlacementId", networkPlacementId);
    }

    public void trackSDKShowNew(String placementId, String sourceName, String networkAppId, String networkPlacementId, String traceId) {
        log("sdk_show_new",
                "placementId", placementId, "sourceName", sourceName, "networkAppId", networkAppId,
                "networkPlacementId", networkPlacementId, "traceId", traceId);
    }

    public void trackSDKShowErrorEvent(String placementId, String networkPlacementId, String networkAppId, String sourceName, String error, String adId) {
        // error is passed as a string alongside the same network identifiers as sdk_show_event,
        // with no showLevel.
        log("sdk_show_error_event",
                "placementId", placementId, "networkPlacementId", networkPlacementId, "networkAppId", networkAppId,
                "sourceName", sourceName, "error", error, "adId", adId);
    }

    public void trackSDKClickEvent(String placementId, String networkPlacementId, String networkAppId, String sourceName, String adId) {
        log("sdk_click_event",
                "placementId", placementId, "networkPlacementId", networkPlacementId, "networkAppId", networkAppId,
                "sourceName", sourceName, "adId", adId);
    }

    public void trackSDKClickNew(String placementId, String sourceName, String networkAppId, String networkPlacementId) {
        log("sdk_click_new",
                "placementId", placementId, "sourceName", sourceName, "networkAppId", networkAppId,
                "networkPlacementId", networkPlacementId);
    }

    public void trackSDKCloseEvent(String placementId, String networkPlacementId, String networkAppId, String sourceName, String adId) {
        log("sdk_close_event",
                "placementId", placementId, "networkPlacementId", networkPlacementId, "networkAppId", networkAppId,
                "sourceName", sourceName, "adId", adId);
    }

    public void trackOfflineRequest(int status, String placementId, String reason, int networkAvailable) {
        // networkAvailable is an int here and in offline_show and offline_click, so it is sent
        // with putInt, whereas the DSP and url_open_status events send a parameter of the same
        // name as a boolean.
        log("offline_request",
                "status", status, "placementId", placementId, "reason", reason, "networkAvailable", networkAvailable);
    }

    public void trackOfflinePreLoadResult(int result, String placementId) {
        log("offline_pre_load_result", "result", result, "placementId", placementId);
    }

    public void trackOfflineCacheError(String placementId, String reason) {
        // reason is passed straight through as a string; a null reason still logs the event.
        log("offline_cache_error", "placementId", placementId, "reason", reason);
    }

    public void trackOfflineNoAvailableReason(String placementId, String reason) {
        log("offline_no_available_reason", "placementId", placementId, "reason", reason);
    }

    public void trackOfflineShowStart(String placementId) {
        log("offline_show_start", "placementId", placementId);
    }

    public void trackOfflineShow(String placementId, int networkAvailable) {
        log("offline_show", "placementId", placementId, "networkAvailable", networkAvailable);
    }

    public void trackOfflineShowError(String placementId, String reason) {
        log("offline_show_error", "placementId", placementId, "reason", reason);
    }

    public void trackOfflineWebShow(String placementId) {
        log("offline_web_show", "placementId", placementId);
    }

    public void trackOfflineInnerShow(String placementId) {
        log("offline_inner_show", "placementId", placementId);
    }

    public void trackOfflineClick(String placementId, int networkAvailable) {
        log("offline_click", "placementId", placementId, "networkAvailable", networkAvailable);
    }

    public void trackOfflineInnerClick(String placementId) {
        log("offline_inner_click", "placementId", placementId);
    }

    public void trackOfflineClickMaybe(String placementId, String jumpTypeAndUrl) {
        log("offline_click_maybe", "placementId", placementId, "jumpTypeAndUrl", jumpTypeAndUrl);
    }

    public void trackOfflineClose(String placementId) {
        log("offline_close", "placementId", placementId);
    }

    public void trackOfflineImpTracking(String placementId, String timing) {
        log("offline_imp_tracking", "placementId", placementId, "timing", timing);
    }

    public void trackOfflineClickTracking(String placementId, String timing) {
        log("offline_click_tracking", "placementId", placementId, "timing", timing);
    }

    public void trackOfflineNetworkTips(String placementId, String action) {
        log("offline_network_tips", "placementId", placementId, "action", action);
    }

    public void trackUrlOpenStatus(boolean networkAvailable, String placementId, String adId, int status, String url, String type, String reason) {
        // The only event besides the DSP ones that sends networkAvailable as a boolean; status
        // goes in as an int, and url, type and reason as strings, null included.
        log("url_open_status",
                "networkAvailable", networkAvailable, "placementId", placementId, "adId", adId, "status", status,
                "url", url, "type", type, "reason", reason);
    }
}
