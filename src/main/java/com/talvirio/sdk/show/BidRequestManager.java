package com.talvirio.sdk.show;

import android.os.Handler;
import android.os.Looper;

import com.talvirio.sdk.ads.bid.BidContext;
import com.talvirio.sdk.ads.listener.OnBidResponseListener;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.export.entity.AdSize;

import java.util.UUID;

/**
 * The bid request made before each third-party load. It asks the bid server through the SDK's bid
 * context and answers the listener exactly once, on the main thread, where the third-party loads
 * keep their state.
 */
public class BidRequestManager {

    private static BidRequestManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized BidRequestManager getInstance() {
        if (instance == null) {
            instance = new BidRequestManager();
        }
        return instance;
    }

    /**
     * bidAdType and network describe the load the bid is for; the bid server is asked for the
     * placement and size. Without a bid context (before init) the request fails at once.
     */
    public void requestBid(int bidAdType, String network, String placementId, AdSize adSize, final OnBidResponseListener listener) {
        final OnBidResponseListener onceListener = new OnBidResponseListener() {
            private boolean answered = false;

            private synchronized boolean takeAnswer() {
                if (answered) {
                    return false;
                }
                answered = true;
                return true;
            }

            @Override
            public void onSuccess(final SDKBidResponseEntity sdkBidResponseEntity) {
                if (takeAnswer()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(sdkBidResponseEntity);
                        }
                    });
                }
            }

            @Override
            public void onFailed(final SDKBidResponseEntity sdkBidResponseEntity, final int errorCode, final String errorMsg) {
                if (takeAnswer()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(sdkBidResponseEntity, errorCode, errorMsg);
                        }
                    });
                }
            }
        };

        BidContext bidContext = (BidContext) ContextProxy.getNoxContext("aiad_bid_context");
        if (bidContext == null) {
            onceListener.onFailed(null, -1, "bid context not ready");
            return;
        }
        // A dash-free UUID identifies the request, like the DSP prebid's.
        String requestId = UUID.randomUUID().toString().replace("-", "");
        bidContext.getBidResponse(false, placementId, adSize, requestId, onceListener);
    }
}
