package com.talvirio.sdk.entity;

import java.util.List;

/**
 * A parsed bid or offline response: its request id and the ads it carries (only the first is
 * used).
 */
public class SDKBidResponseEntity {
    private String requestId;
    private List<OfflineAd> adDatas;

    public String getRequestId() {
        return requestId;
    }

    /**
     * May be null or empty; check both before taking the first ad.
     */
    public List<OfflineAd> getAdDatas() {
        return adDatas;
    }
}
