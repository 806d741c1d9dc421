package com.talvirio.sdk.log.mediationlog;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.setting.server.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one mediation action record (3002 impression, 3003 click) to the action log URL.
 */
public class MediationActionLog {

    private static final MediationActionLog instance = new MediationActionLog();

    private MainContext mainContext;

    public static MediationActionLog getInstance() {
        return instance;
    }

    public void initMediationActionLog(MainContext mainContext) {
        this.mainContext = mainContext;
    }

    public void mediationActionLog(int actionCode, int sourceFlag, String placementId, String networkPlacementId, String networkAppId, String bidRequestId, String sessionId) {
        JSONObject record = new JSONObject();
        try {
            record.put("actionCode", actionCode);
            record.put("sourceFlag", sourceFlag);
            record.put("placementId", placementId);
            record.put("networkPlacementId", networkPlacementId);
            record.put("networkAppId", networkAppId);
            record.put("bidRequestId", bidRequestId);
            record.put("sessionId", sessionId);
            record.put("appKey", mainContext.getAppInfo().getAppkey());
            record.put("packageName", mainContext.getContext().getPackageName());
            record.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is sent asynchronously; no answer is needed.
        ServerUrls.request(ServerUrls.actionLogUrl, record.toString(), null);
    }
}
