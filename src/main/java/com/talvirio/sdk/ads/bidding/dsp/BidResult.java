package com.talvirio.sdk.ads.bidding.dsp;

/**
 * One DSP bid of a placement, kept by DspBidStore. BiddingManager writes the payload, the price
 * (a CPM), the request id, the bidder name and a unique id; the getters read those same values.
 */
public class BidResult<T> {
    private T data;
    private float price;
    private String requestId;
    private String bidderName;
    private String uniqueId;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * The payload, as NoxBannerView reads it.
     */
    public Object getAd() {
        return data;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    /**
     * The bid id is the request id the bid answered.
     */
    public String getBidId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * The source of the bid is the bidder that made it.
     */
    public String getSourceName() {
        return bidderName;
    }

    public void setBidderName(String bidderName) {
        this.bidderName = bidderName;
    }

    /**
     * The ad id of the bid is its unique id.
     */
    public String getAdId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
