package com.talvirio.sdk.ads.banner;

import android.content.Context;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.common.context.BaseContext;

/**
 * Sub-context of the MainContext, registered in ContextProxy by MainContext.initContextPool.
 */
public class BannerContext extends BaseContext {

    public BannerContext(MainContext parent, Context context) {
        super(parent, context, parent.getAppInfo());
    }
}
