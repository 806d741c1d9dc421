package com.talvirio.sdk.stats.report;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.setting.server.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the SDK's statistics for one init: posts the start record to the statistics URL.
 */
public class StatisticsInitializer {

    private final MainContext mainContext;

    private StatisticsInitializer(MainContext mainContext) {
        this.mainContext = mainContext;
    }

    public static StatisticsInitializer with(MainContext mainContext) {
        return new StatisticsInitializer(mainContext);
    }

    public void init() {
        JSONObject record = new JSONObject();
        try {
            record.put("event", "init");
            record.put("appKey", mainContext.getAppInfo().getAppkey());
            record.put("packageName", mainContext.getContext().getPackageName());
            record.put("platform", "android");
            record.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is sent asynchronously; no answer is needed.
        ServerUrls.request(ServerUrls.statsUrl, record.toString(), null);
    }
}
