package com.talvirio.sdk.show;

import com.talvirio.sdk.ads.bid.BidContext;
import com.talvirio.sdk.ads.listener.OnBidResponseListener;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.export.entity.AdSize;

import java.util.UUID;

/**
 * The bid request made before each third-party load. It asks the bid server through the SDK's bid
 * context, which answers the listener once, on the main thread.
 */
public class BidRequestManager {

    private static BidRequestManager instance;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized BidRequestManager getInstance() {
        if (instance == null) {
            instance = new BidRequestManager();
        }
        return instance;
    }

    /**
     * bidAdType and network describe the load the bid is for; the bid server is asked for the
     * placement and size.
     */
    public void requestBid(int bidAdType, String network, String placementId, AdSize adSize, OnBidResponseListener listener) {
        // The cast fails at run time unless the context registered as "aiad_bid_context" is a
        // BidContext.
        BidContext bidContext = (BidContext) ContextProxy.getNoxContext("aiad_bid_context");
        // A dash-free UUID identifies the request, like the DSP prebid's.
        String requestId = UUID.randomUUID().toString().replace("-", "");
        // The request id is 32 hex characters: the 36-character UUID string minus its four dashes.
        bidContext.getBidResponse(false, placementId, adSize, requestId, listener);
    }
}
