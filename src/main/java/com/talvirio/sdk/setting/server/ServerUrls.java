package com.talvirio.sdk.setting.server;

import com.talvirio.sdk.agreement.network.RequestCallback;
import com.talvirio.sdk.agreement.network.SimpleNetwork;

/**
 * Server endpoints as "METHOD:url" settings, e.g. "POST:http://host/path". They may be replaced
 * at run time (setDebugServer, tests).
 */
public class ServerUrls {
    public static String configUrl = "POST:https://ssp.mediation.example/ssp/ws/sdk/ad/config/info";
    public static String actionLogUrl = "POST:https://ssp.mediation.example/ssp/ws/sdk/mediation/action/log/v1_3";
    public static String bidUrl = "POST:https://ssp.mediation.example/ssp/ws/sdk/ad/bid";
    public static String offlineUrl = "POST:https://ssp.mediation.example/ssp/ws/sdk/ad/offline";
    public static String eventLogUrl = "POST:https://ssp.mediation.example/ssp/ws/sdk/event/log";
    public static String bidLogUrl = "POST:https://ssp.mediation.example/ssp/ws/sdk/bid/log";
    public static String saLogUrl = "POST:https://ssp.mediation.example/ssp/ws/sdk/sa/log";
    public static String statsUrl = "POST:https://ssp.mediation.example/ssp/ws/sdk/stats";
    public static String callbackUrl = "POST:https://ssp.mediation.example/ssp/ws/sdk/reward/callback";

    /**
     * Sends json to the endpoint of a "METHOD:url" setting: GET requests the url, any other
     * method posts json to it. The callback runs on the main thread.
     */
    public static void request(String setting, String json, RequestCallback callback) {
        int split = setting.indexOf(':');
        String method = setting.substring(0, split);
        String url = setting.substring(split + 1);
        if ("GET".equals(method)) {
            SimpleNetwork.getInstance().Get(url, callback);
        } else {
            SimpleNetwork.getInstance().Post(url, json, callback);
        }
    }
}
