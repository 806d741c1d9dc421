package com.talvirio.sdk.entity;

import com.talvirio.sdk.agreement.vast.VastEntity;

/**
 * One DSP or offline creative of a bid/offline response. adData is HTML, or VAST XML when
 * dataType is 2; price is a CPM as text.
 */
public class OfflineAd extends BaseOfflineAd {
    private String adId;
    private String requestId;
    private String bidderName;
    /**
     * CPM as text, so compare after parsing: as strings, "10" sorts before "9".
     */
    private String price;
    private String adData;
    private boolean sourceCached;
    private VastEntity vastEntity;

    public String getAdId() {
        return adId;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * requestId is the only identity field of the ad with a setter; adId, bidderName, price and
     * adData stay as filled.
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getBidderName() {
        return bidderName;
    }

    public String getPrice() {
        return price;
    }

    public String getAdData() {
        return adData;
    }

    public boolean isSourceCached() {
        return sourceCached;
    }

    public void setSourceCached(boolean sourceCached) {
        this.sourceCached = sourceCached;
    }

    public VastEntity getVastEntity() {
        return vastEntity;
    }

    public void setVastEntity(VastEntity vastEntity) {
        this.vastEntity = vastEntity;
    }
}
