package com.talvirio.sdk.stats.report;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.log.LogManager;
import com.talvirio.sdk.setting.server.ServerUrls;

import org.json.JSONObject;

/**
 * Starts the SDK's statistics for one init: posts the start record to the statistics URL.
 */
public class StatisticsInitializer {

    private final MainContext mainContext;

    private StatisticsInitializer(MainContext mainContext) {
        this.mainContext = mainContext;
    }

    /**
     * Each call makes a new initializer that holds only the given context.
     */
    public static StatisticsInitializer with(MainContext mainContext) {
        return new StatisticsInitializer(mainContext);
    }

    /**
     * Every call posts a record of its own, so it belongs once per SDK init; statsUrl is read when
     * this runs.
     */
    public void init() {
        LogManager.post(ServerUrls.statsUrl, mainContext, new JSONObject(), "event", "init", "platform", "android");
    }
}
