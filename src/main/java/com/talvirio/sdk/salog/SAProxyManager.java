/*
 * Posts show and click events for a placement to the SA log endpoint, using the context that init
 * stored in this shared instance.
 */
package com.talvirio.sdk.salog;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.log.LogManager;
import com.talvirio.sdk.setting.server.ServerUrls;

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

    /**
     * Call init before any track call; until it runs, mainContext is null and each post is sent
     * with null in its place.
     */
    public void init(MainContext mainContext) {
        this.mainContext = mainContext;
    }

    public void trackShow(String placementId) {
        LogManager.post(ServerUrls.saLogUrl, mainContext, new JSONObject(), "event", "show", "placementId", placementId);
    }

    public void trackClick(String placementId) {
        LogManager.post(ServerUrls.saLogUrl, mainContext, new JSONObject(), "event", "click", "placementId", placementId);
    }
}
