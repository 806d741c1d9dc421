package com.talvirio.sdk.ads.rewarded;

import android.content.Context;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.agreement.network.SimpleNetwork;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.show.TelnonoAdManager;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Rewarded sub-context: the server-side reward callback and the forced reload of a rewarded
 * placement.
 */
public class RewardedContext extends BaseContext {

    /**
     * Off by default, so no reward is posted until setCallbackSupport switches it on.
     */
    private boolean callbackSupport = false;

    private String callbackHost;

    public RewardedContext(MainContext parent, Context context) {
        super(parent, context, parent.getAppInfo());
    }

    /**
     * Both values are replaced together. callbackHost is the address the reward is posted to.
     */
    public void setCallbackSupport(boolean open, String callbackHost) {
        this.callbackSupport = open;
        this.callbackHost = callbackHost;
    }

    /**
     * When switched on, tells the app's callback host about a reward:
     * {"id": the reward's id, "appkey", "token"}.
     */
    public void invokeServerCallback(String id) {
        if (!callbackSupport) {
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("id", id);
        body.put("appkey", getAppInfo().getAppkey());
        body.put("token", getAppInfo().getToken());
        // Sent with no callback, so the reward flow neither waits for nor checks the answer.
        SimpleNetwork.getInstance().Post(callbackHost, new JSONObject(body).toString(), null);
    }

    /**
     * Loads the rewarded placement again through the SDK's own mediation.
     */
    public void loadAdDetail(String placementId, boolean flag1, boolean flag2) {
        // Reloads a single placement, looked up by id in AdPlacementManager.
        TelnonoAdManager.getInstance().startLoading(
                Collections.singletonList(AdPlacementManager.getInstance().getPlacement(placementId)));
    }
}
