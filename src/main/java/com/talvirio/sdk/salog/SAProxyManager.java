package com.talvirio.sdk.salog;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.setting.server.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the app-reported shows and clicks of a placement to the SA log URL.
 */
public class SAProxyManager {

    private static final SAProxyManager instance = new SAProxyManager();

    private MainContext mainContext;

    public static SAProxyManager getInstance() {
        return instance;
    }

    public void init(MainContext mainContext) {
        this.mainContext = mainContext;
    }

    public void trackShow(String placementId) {
        post("show", placementId);
    }

    public void trackClick(String placementId) {
        post("click", placementId);
    }

    private void post(String event, String placementId) {
        JSONObject record = new JSONObject();
        try {
            record.put("event", event);
            record.put("placementId", placementId);
            record.put("appKey", mainContext.getAppInfo().getAppkey());
            record.put("packageName", mainContext.getContext().getPackageName());
            record.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is sent asynchronously; no answer is needed.
        ServerUrls.request(ServerUrls.saLogUrl, record.toString(), null);
    }
}
