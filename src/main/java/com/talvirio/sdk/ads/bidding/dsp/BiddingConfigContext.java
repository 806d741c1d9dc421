package com.talvirio.sdk.ads.bidding.dsp;

import android.content.Context;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.common.context.BaseContext;

/**
 * Sub-context of the MainContext, registered in ContextProxy by MainContext.initContextPool.
 */
public class BiddingConfigContext extends BaseContext {

    public BiddingConfigContext(MainContext parent, Context context) {
        super(parent, context, parent.getAppInfo());
    }
}
