package com.talvirio.sdk.crazycache.config;

import android.content.Context;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.common.context.BaseContext;

/**
 * Sub-context of the MainContext, registered in ContextProxy by MainContext.initContextPool.
 */
public class ConfigRequestContext extends BaseContext {

    public ConfigRequestContext(MainContext parent, Context context) {
        // Uses the MainContext's app identity, so every sub-context reports the same app.
        super(parent, context, parent.getAppInfo());
    }
}
