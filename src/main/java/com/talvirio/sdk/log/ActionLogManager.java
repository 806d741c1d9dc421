package com.talvirio.sdk.log;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.setting.server.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the SDK's own action records to the action log URL; its one action is the SDK start,
 * posted when MainContext hands itself over.
 */
public class ActionLogManager {

    private static final ActionLogManager instance = new ActionLogManager();

    public static ActionLogManager getInstance() {
        return instance;
    }

    public void init(MainContext mainContext) {
        JSONObject record = new JSONObject();
        try {
            record.put("action", "init");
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
