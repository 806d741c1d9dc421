package com.talvirio.sdk.log;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.common.context.BaseContext;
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

    /**
     * init must run first; while mainContext is null, post throws NullPointerException reading the
     * app info.
     */
    public void logAdEvent(int eventCode, NoxAd ad) {
        post(ServerUrls.eventLogUrl, mainContext, new JSONObject(),
                "eventCode", eventCode, "placementId", ad.getPlacementId(), "adId", ad.getAdId(),
                "networkSourceName", ad.getNetworkSourceName(), "sourceId", ad.getSourceId(), "appId", ad.getAppId(),
                "bidRequestId", ad.getBidRequestId(), "sessionId", ad.getSessionId());
    }

    /**
     * Adds the fields (name, value pairs), the app key, the package name and the time to the
     * record and posts it to the log URL setting. The request is sent asynchronously; no answer is
     * needed.
     */
    public static void post(String setting, BaseContext context, JSONObject record, Object... fields) {
        try {
            // Fields alternate name then value; an odd count throws
            // ArrayIndexOutOfBoundsException, and a non-String name throws ClassCastException.
            for (int i = 0; i < fields.length; i += 2) {
                // A null value removes the key, as JSONObject.put does, so null ids are left out
                // of the record.
                record.put((String) fields[i], fields[i + 1]);
            }
            // Added after the caller's fields, so these three keys overwrite any field of the same
            // name.
            record.put("appKey", context.getAppInfo().getAppkey());
            record.put("packageName", context.getContext().getPackageName());
            record.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even when building the record failed, with whatever fields were added.
        ServerUrls.request(setting, record.toString(), null);
    }
}
