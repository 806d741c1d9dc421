package com.talvirio.sdk.remote;

import android.content.Context;

import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.agreement.network.RequestCallback;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.entity.ConfigRequestTempEntity;
import com.talvirio.sdk.entity.KSAppEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.net.util.AdTypeConverter;
import com.talvirio.sdk.net.util.LogUtils;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.setting.server.ServerUrls;
import com.talvirio.sdk.show.TelnonoAdManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the app's SDK configuration from ServerUrls.configUrl once per init and hands each part
 * to where it is read. The request body is {"appkey": ..., "token": ...}.
 *
 * The answer is a JSON object; entity keys are the entities' field names:
 * <pre>
 * {
 *   "placements": [
 *     {
 *       "placementId": "inter_1", "adType": 5, "state": 0,
 *       "bidRequestId": "...", "configSessionId": "...", "frequency": "3/60", "bannerRefreshFrequency": 0,
 *       "adSize": {"width": 320, "height": 50, "fixedSize": 0},    (banner / native request size)
 *       "nativeType": 0,
 *       "branch": "AppLovin",                                        (network branch)
 *       "adVersion": "1.0.0",                                        (config version, "2.0.0" = show levels)
 *       "adNetWorkUnits": [
 *         {"adSource": "AppLovinMediation", "sourceId": "...", "adUnitId": "...",
 *          "networkAppId": "...", "cpm": 1.5, "thirdBannerAutoRefreshSupport": false}
 *       ]
 *     }
 *   ],
 *   "switches": {
 *     "default": {...},                                              (values for every placement)
 *     "inter_1": {...}                                               (a placement's own values)
 *   }
 * }
 * </pre>
 * Each placement object is read as a PlacementEntity and as its ConfigRequestTempEntity
 * (placementId, adType, adSize, nativeType). A "TritonMediation" unit (audio placements, adType 6)
 * gives the Triton station id as its sourceId and the ad host as its networkAppId. The switch
 * names are listed in RCConfigManager.
 */
public class ConfigFetcher {

    /**
     * Tag for the log lines written by this class.
     */
    private static final String TAG = "ConfigFetcher";

    private static ConfigFetcher instance;

    public static synchronized ConfigFetcher getInstance() {
        if (instance == null) {
            instance = new ConfigFetcher();
        }
        return instance;
    }

    /**
     * The callback is not used: the only caller passes null.
     */
    public void fetch(Context context, RequestCallback callback) {
        // The app info must be set on the default context before fetch, or the body cannot be
        // built.
        KSAppEntity app = ContextProxy.getDefaultContext().getAppInfo();
        Map<String, Object> body = new HashMap<>();
        body.put("appkey", app.getAppkey());
        body.put("token", app.getToken());
        ServerUrls.request(ServerUrls.configUrl, new JSONObject(body).toString(), new RequestCallback() {
            @Override
            public void onSuccess(Response response, String result) {
                List<PlacementEntity> placements;
                try {
                    // Any parse error ends here. Placements stored before the failing one stay
                    // stored, but the switches are not set and no loading starts.
                    placements = apply(new JSONObject(result));
                } catch (Exception e) {
                    LogUtils.error(TAG, "config parse failed: " + e);
                    return;
                }
                // Runs only after every placement and the switches are stored, so adapter setup
                // and loading see the whole configuration.
                AdUnitManager.getInstance().setupAdapters(placements);
                TelnonoAdManager.getInstance().startLoading(placements);
            }

            @Override
            public void onFailed(Request request, IOException e) {
                // Nothing is stored on failure, and RCConfigManager keeps answering with its
                // built-in defaults.
                LogUtils.error(TAG, "config request failed: " + e);
            }
        });
    }

    /**
     * Stores the placements and switches where they are read; returns the placements.
     */
    private List<PlacementEntity> apply(JSONObject config) throws Exception {
        List<PlacementEntity> placements = new ArrayList<>();
        // A missing "placements" array throws, so the whole answer is rejected, while "switches"
        // may be absent.
        JSONArray array = config.getJSONArray("placements");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            // The same object is read twice: once as the placement and once as its request
            // parameters.
            PlacementEntity placement = AdTypeConverter.convert(json.toString(), PlacementEntity.class);
            placements.add(placement);
            // Branch and adVersion are null when the placement object lacks them.
            CacheConfigManager.getInstance().putPlacement(placement.getPlacementId(),
                    AdTypeConverter.convert(json.toString(), ConfigRequestTempEntity.class),
                    json.optString("branch", null), json.optString("adVersion", null));
            // Each placement is registered with AdPlacementManager under its own id.
            AdPlacementManager.getInstance().initAdPlacementManager(placement.getPlacementId(), placement);
        }
        // Set after every placement, so any switches from an earlier fetch stay in place until all
        // placements have parsed.
        RCConfigManager.getInstance().setSwitches(config.optJSONObject("switches"));
        return placements;
    }
}
