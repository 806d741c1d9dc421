package com.talvirio.sdk.log;

import android.content.Context;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.common.context.BaseContext;

/**
 * Sub-context that MainContext builds and registers in ContextProxy.
 */
public class ActionLogContext extends BaseContext {

    public ActionLogContext(MainContext parent, Context context) {
        // Shares the parent's app info, so its records carry the same app key.
        super(parent, context, parent.getAppInfo());
    }
}
