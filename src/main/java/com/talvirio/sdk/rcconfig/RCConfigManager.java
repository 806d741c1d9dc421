package com.talvirio.sdk.rcconfig;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Remote-config switches and values from the "switches" part of the fetched configuration
 * (ConfigFetcher). A value is read from the placement's own object (switches[placementId]),
 * else from switches["default"], else it is the built-in default (false, 0, empty; the placement
 * id itself for realSSPPlacementId and localOfflinePid; null for revenueTopThreshold).
 *
 * Per placement: realSSPPlacementId, requestOfflineAlways, localOfflineAdEnable, localOfflinePid,
 * fetchAll, defaultAdmob, offlineEnable, noxBiddingEnable, source (third-party network name),
 * biddingLimitOver, telnonoBiddingLimited, dspRewardShowNum (0 = unlimited), adExpireEnable,
 * nativeShowOnBannerPlacement, userLayerEnable, testModeThirdEcpm (numeric text), staticAdHtml
 * (the placement's static ad page, HTML; see StaticAdManager).
 * Global ("default" only): biddingLoadBeforeShow, revenueTopThreshold (array), revenueSummaryTime
 * (days), revenueThreshold.
 */
public class RCConfigManager {

    private static RCConfigManager instance;

    /**
     * Replaced whole, never edited in place, so a reader sees either the old object or the new
     * one. Starting empty makes every getter return its built-in default before the fetch.
     */
    private volatile JSONObject switches = new JSONObject();

    public static synchronized RCConfigManager getInstance() {
        if (instance == null) {
            instance = new RCConfigManager();
        }
        return instance;
    }

    /**
     * Nothing to prepare: the switches arrive with the configuration, and the built-in defaults
     * answer until then.
     */
    public void init(Context context) {
    }

    /**
     * The switches currently held.
     */
    public JSONObject getRTAConfig() {
        return switches;
    }

    /**
     * Called by ConfigFetcher with the fetched "switches" object (null when it has none).
     */
    public void setSwitches(JSONObject switches) {
        // A missing "switches" part resets to empty, which restores the built-in defaults.
        this.switches = switches != null ? switches : new JSONObject();
    }

    private Object value(String placementId, String key) {
        // Global getters pass a null placement id, which finds no own object, so they read
        // "default" only.
        JSONObject own = switches.optJSONObject(placementId);
        // Uses has() rather than the value's type, so a placement's own entry always shadows the
        // default. An own "fetchAll": "true" (a string) therefore reads false, even if the default
        // is true.
        if (own != null && own.has(key)) {
            return own.opt(key);
        }
        JSONObject defaults = switches.optJSONObject("default");
        return defaults != null ? defaults.opt(key) : null;
    }

    private boolean isOn(String placementId, String key) {
        // Only JSON true counts; "true" as a string or 1 gives false.
        return Boolean.TRUE.equals(value(placementId, key));
    }

    private String text(String placementId, String key, String fallback) {
        Object value = value(placementId, key);
        // A value of any other type gives the fallback. A numeric testModeThirdEcpm of 1.5 gives
        // "".
        return value instanceof String ? (String) value : fallback;
    }

    private double number(String placementId, String key) {
        Object value = value(placementId, key);
        // A missing or non-numeric value gives 0.
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public String getRealSSPPlacementId(String placementId) {
        return text(placementId, "realSSPPlacementId", placementId);
    }

    public boolean isRequestOfflineAlways(String placementId) {
        return isOn(placementId, "requestOfflineAlways");
    }

    public boolean isLocalOfflineAdEnable(String placementId) {
        return isOn(placementId, "localOfflineAdEnable");
    }

    public String getLocalOfflinePid(String placementId) {
        return text(placementId, "localOfflinePid", placementId);
    }

    public boolean isFetchAll(String placementId) {
        return isOn(placementId, "fetchAll");
    }

    public boolean isDefaultAdmob(String placementId) {
        return isOn(placementId, "defaultAdmob");
    }

    public boolean isOfflineEnable(String placementId) {
        return isOn(placementId, "offlineEnable");
    }

    public boolean isBiddingLoadBeforeShow() {
        return isOn(null, "biddingLoadBeforeShow");
    }

    public boolean isRCConfigNoxBiddingEnable(String placementId) {
        return isOn(placementId, "noxBiddingEnable");
    }

    public String getRCConfigSource(String placementId) {
        return text(placementId, "source", "");
    }

    public boolean isBiddingLimitOver(Context context, String placementId) {
        return isOn(placementId, "biddingLimitOver");
    }

    public boolean isTelnoNoBiddingLimited(String placementId) {
        return isOn(placementId, "telnonoBiddingLimited");
    }

    public int getDspRewardShowNum(String placementId) {
        // The int cast truncates, so 2.9 gives 2, and 0 means unlimited.
        return (int) number(placementId, "dspRewardShowNum");
    }

    public boolean isAdExpireEnable(String placementId) {
        return isOn(placementId, "adExpireEnable");
    }

    public boolean isNativeShowOnBannerPlacement(String placementId) {
        return isOn(placementId, "nativeShowOnBannerPlacement");
    }

    public boolean isUserLayerEnable(String placementId) {
        return isOn(placementId, "userLayerEnable");
    }

    public String getTestModeThirdEcpm(String placementId) {
        return text(placementId, "testModeThirdEcpm", "");
    }

    public String getStaticAdHtml(String placementId) {
        return text(placementId, "staticAdHtml", "");
    }

    public double[] getRevenueTopThreshold() {
        Object value = value(null, "revenueTopThreshold");
        if (!(value instanceof JSONArray)) {
            // Null when the key is absent or holds a non-array value.
            return null;
        }
        JSONArray array = (JSONArray) value;
        double[] thresholds = new double[array.length()];
        for (int i = 0; i < thresholds.length; i++) {
            // optDouble parses numeric strings and gives NaN otherwise. ["0.5", "x"] becomes [0.5,
            // NaN].
            thresholds[i] = array.optDouble(i);
        }
        return thresholds;
    }

    public int getRevenueSummaryTime() {
        // The value is in days, and the cast truncates, so 7.5 gives 7.
        return (int) number(null, "revenueSummaryTime");
    }

    public double getRevenueThreshold() {
        return number(null, "revenueThreshold");
    }
}
