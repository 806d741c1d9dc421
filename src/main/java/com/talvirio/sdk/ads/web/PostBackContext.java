package com.talvirio.sdk.ads.web;

import android.content.Context;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.agreement.network.SimpleNetwork;
import com.talvirio.sdk.common.context.BaseContext;

import java.util.List;

/**
 * Fires impression and click tracking URLs, each once, without waiting for the answer. A null
 * or empty URL is dropped by SimpleNetwork as an invalid request.
 */
public class PostBackContext extends BaseContext {

    public PostBackContext(MainContext parent, Context context) {
        super(parent, context, parent.getAppInfo());
    }

    /**
     * One GET per call, with no callback, so the answer is not read.
     */
    public void postbackTracking(String url) {
        SimpleNetwork.getInstance().Get(url, null);
    }

    /**
     * Duplicate URLs are each sent. The list itself must not be null, or the loop throws.
     */
    public void postbackTracking(List<String> urls) {
        for (String url : urls) {
            postbackTracking(url);
        }
    }
}
