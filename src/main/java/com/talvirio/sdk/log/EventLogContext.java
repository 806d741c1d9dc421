package com.talvirio.sdk.log;

import android.content.Context;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.common.context.BaseContext;

/**
 * Sub-context that MainContext builds and registers in ContextProxy.
 */
public class EventLogContext extends BaseContext {

    public EventLogContext(MainContext parent, Context context) {
        // Reuses the parent's app info rather than holding its own.
        super(parent, context, parent.getAppInfo());
    }
}
