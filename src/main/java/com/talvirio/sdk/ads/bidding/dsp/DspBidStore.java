package com.talvirio.sdk.ads.bidding.dsp;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory store of the last DSP bid per placement, plus the id sent with the placement's
 * current bid request.
 */
public class DspBidStore {

    private static DspBidStore instance;

    private final Map<String, BidResult> bidResults = new HashMap<>();

    private final Map<String, String> requestIds = new HashMap<>();

    public static synchronized DspBidStore getInstance() {
        if (instance == null) {
            instance = new DspBidStore();
        }
        return instance;
    }

    /**
     * Returns the stored bid without removing it, or null.
     */
    public synchronized BidResult getBidResult(String placementId) {
        return bidResults.get(placementId);
    }

    public synchronized void putBidResult(String placementId, BidResult bidResult) {
        bidResults.put(placementId, bidResult);
    }

    public synchronized void removeBidResult(String placementId) {
        bidResults.remove(placementId);
    }

    public synchronized boolean hasBidResult(String placementId) {
        return bidResults.containsKey(placementId);
    }

    public synchronized void setRequestId(String placementId, String requestId) {
        requestIds.put(placementId, requestId);
    }

    /**
     * Takes the placement's request id out of the store, so each id is used for one bid only.
     */
    public synchronized String consumeBidId(String placementId) {
        return requestIds.remove(placementId);
    }
}
