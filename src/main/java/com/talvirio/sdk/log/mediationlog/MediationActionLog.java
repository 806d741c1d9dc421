/*
 * Singleton that turns one mediation action into a flat JSON record and passes it to
 * LogManager.post along with the stored MainContext.
 */
package com.talvirio.sdk.log.mediationlog;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.log.LogManager;
import com.talvirio.sdk.setting.server.ServerUrls;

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

    /**
     * Must run before mediationActionLog. post reads the app key and package name from this
     * context, so a null context fails with NullPointerException.
     */
    public void initMediationActionLog(MainContext mainContext) {
        this.mainContext = mainContext;
    }

    /**
     * A null string argument makes JSONObject.put drop that key, so the record simply lacks it.
     */
    public void mediationActionLog(int actionCode, int sourceFlag, String placementId, String networkPlacementId, String networkAppId, String bidRequestId, String sessionId) {
        LogManager.post(ServerUrls.actionLogUrl, mainContext, new JSONObject(),
                "actionCode", actionCode, "sourceFlag", sourceFlag, "placementId", placementId,
                "networkPlacementId", networkPlacementId, "networkAppId", networkAppId,
                "bidRequestId", bidRequestId, "sessionId", sessionId);
    }
}
