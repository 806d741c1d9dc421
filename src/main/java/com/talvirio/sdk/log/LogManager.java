package com.talvirio.sdk.log;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.setting.server.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the ad events the app reports (2001 shown, 2002 clicked) to the event log URL.
 */
public class LogManager {

    private static final LogManager instance = new LogManager();

    private MainContext mainContext;

    public static LogManager getInstance() {
        return instance;
    }

    public void init(MainContext mainContext) {
        this.mainContext = mainContext;
    }

    public void logAdEvent(int eventCode, NoxAd ad) {
        JSONObject record = new JSONObject();
        try {
            record.put("eventCode", eventCode);
            record.put("placementId", ad.getPlacementId());
            record.put("adId", ad.getAdId());
            record.put("networkSourceName", ad.getNetworkSourceName());
            record.put("sourceId", ad.getSourceId());
            record.put("appId", ad.getAppId());
            record.put("bidRequestId", ad.getBidRequestId());
            record.put("sessionId", ad.getSessionId());
            record.put("appKey", mainContext.getAppInfo().getAppkey());
            record.put("packageName", mainContext.getContext().getPackageName());
            record.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is sent asynchronously; no answer is needed.
        ServerUrls.request(ServerUrls.eventLogUrl, record.toString(), null);
    }
}
