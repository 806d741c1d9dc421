package com.talvirio.sdk.setting.server;

import com.talvirio.sdk.agreement.network.RequestCallback;
import com.talvirio.sdk.agreement.network.SimpleNetwork;

/**
 * Server endpoints as "METHOD:url" settings, e.g. "POST:http://host/path". They may be replaced
 * at run time (setDebugServer, tests).
 */
public class ServerUrls {
    /**
     * Public and mutable: request and url read the value held at call time, so a replacement takes
     * effect for the next request.
     */
    public static String configUrl = "POST:https://ssp.mediation.example/ssp/ws/sdk/ad/config/info";
    public static String actionLogUrl = "POST:https://ssp.mediation.example/ssp/ws/sdk/mediation/action/log/v1_3";
    public static String bidUrl = "POST:https://ssp.mediation.example/ssp/ws/sdk/ad/bid";
    public static String offlineUrl = "POST:https://ssp.mediation.example/ssp/ws/sdk/ad/offline";
    public static String eventLogUrl = "POST:https://ssp.mediation.example/ssp/ws/sdk/event/log";
    public static String bidLogUrl = "POST:https://ssp.mediation.example/ssp/ws/sdk/bid/log";
    public static String saLogUrl = "POST:https://ssp.mediation.example/ssp/ws/sdk/sa/log";
    public static String statsUrl = "POST:https://ssp.mediation.example/ssp/ws/sdk/stats";
    /** Probes whose response code tells whether the DSP servers can be reached. */
    public static String dspTestUrl = "GET:https://tracking.example/dsp/ws/test";
    public static String adNetworkTestUrl = "GET:https://tracking.adnetwork.example/dsp/ws/test";

    /**
     * The url of a "METHOD:url" setting.
     */
    public static String url(String setting) {
        return setting.substring(setting.indexOf(':') + 1);
    }

    /**
     * Sends json to the endpoint of a "METHOD:url" setting: GET requests the url, any other
     * method posts json to it. The callback runs on the main thread.
     */
    public static void request(String setting, String json, RequestCallback callback) {
        String url = url(setting);
        // The prefix check is case-sensitive; "get:..." does not match and is posted like any
        // other method.
        if (setting.startsWith("GET:")) {
            SimpleNetwork.getInstance().Get(url, callback);
        } else {
            SimpleNetwork.getInstance().Post(url, json, callback);
        }
    }
}
