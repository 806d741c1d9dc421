package com.talvirio.sdk.salog;

import android.content.Context;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.common.context.BaseContext;

/**
 * Sub-context that MainContext builds and registers in ContextProxy.
 */
public class SAProxyContext extends BaseContext {

    /**
     * Takes the parent's app info, so this context carries the same app info as MainContext.
     */
    public SAProxyContext(MainContext parent, Context context) {
        super(parent, context, parent.getAppInfo());
    }
}
