/*
 * Adds no members of its own. The constructor gives BaseContext the parent's app info, so this
 * context reports the same app identity as MainContext.
 */
package com.talvirio.sdk.log.mediationlog;

import android.content.Context;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.common.context.BaseContext;

/**
 * Sub-context that MainContext builds and registers in ContextProxy.
 */
public class MediationActionLogContext extends BaseContext {

    public MediationActionLogContext(MainContext parent, Context context) {
        super(parent, context, parent.getAppInfo());
    }
}
