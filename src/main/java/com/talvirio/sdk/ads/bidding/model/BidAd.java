package com.talvirio.sdk.ads.bidding.model;

/**
 * The record of one price comparison (Telnono, DSP and third party) for a placement. The winner
 * is winSource/winAd; eventType is 2 for an impression and 3 for a click.
 */
public class BidAd {
    private int bidType;
    private String bidId;
    private String placementId;
    private String winSource;
    private String winRealSource;
    private float winPrice;
    private Object winAd;
    private String dspSourceName;
    private float dspPrice;
    private String noxSourceName;
    private String noxSourceId;
    private float noxPrice;
    private String thirdSourceName;
    private String thirdSourceId;
    private float thirdPrice;
    private int eventType;
    private String showPkgName;

    public void setBidType(int bidType) {
        this.bidType = bidType;
    }

    public void setBidId(String bidId) {
        this.bidId = bidId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getWinSource() {
        return winSource;
    }

    public void setWinSource(String winSource) {
        this.winSource = winSource;
    }

    public void setWinRealSource(String winRealSource) {
        this.winRealSource = winRealSource;
    }

    public void setWinPrice(float winPrice) {
        this.winPrice = winPrice;
    }

    public Object getWinAd() {
        return winAd;
    }

    public void setWinAd(Object winAd) {
        this.winAd = winAd;
    }

    public void setDspSourceName(String dspSourceName) {
        this.dspSourceName = dspSourceName;
    }

    public void setDspPrice(float dspPrice) {
        this.dspPrice = dspPrice;
    }

    public void setNoxSourceName(String noxSourceName) {
        this.noxSourceName = noxSourceName;
    }

    public void setNoxSourceId(String noxSourceId) {
        this.noxSourceId = noxSourceId;
    }

    public void setNoxPrice(float noxPrice) {
        this.noxPrice = noxPrice;
    }

    public void setThirdSourceName(String thirdSourceName) {
        this.thirdSourceName = thirdSourceName;
    }

    public void setThirdSourceId(String thirdSourceId) {
        this.thirdSourceId = thirdSourceId;
    }

    public void setThirdPrice(float thirdPrice) {
        this.thirdPrice = thirdPrice;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setShowPkgName(String showPkgName) {
        this.showPkgName = showPkgName;
    }
}
