package com.talvirio.sdk.log;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.setting.server.ServerUrls;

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
        // Starts from an empty record; post adds action=init, app key, package name and time. No
        // answer is awaited.
        LogManager.post(ServerUrls.actionLogUrl, mainContext, new JSONObject(), "action", "init");
    }
}
