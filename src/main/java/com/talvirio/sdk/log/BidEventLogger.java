package com.talvirio.sdk.log;

import com.talvirio.sdk.ads.bidding.model.BidAd;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.net.util.AdTypeConverter;
import com.talvirio.sdk.setting.server.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a placement's bid record (at the show decision, impression and click) to the bid log URL.
 */
public class BidEventLogger {

    private static final BidEventLogger instance = new BidEventLogger();

    public static BidEventLogger getInstance() {
        return instance;
    }

    /**
     * Posts through the default context, not one passed in. If the JSON cannot be parsed, nothing
     * is posted.
     */
    public void log(BidAd ad) {
        try {
            // The whole bid record: placement, bid id, the three contenders and the winner.
            LogManager.post(ServerUrls.bidLogUrl, ContextProxy.getDefaultContext(), new JSONObject(AdTypeConverter.toJson(ad)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
