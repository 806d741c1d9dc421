/*
 * Holds the fields a loaded ad carries through the SDK: its ids (ad, placement, app, bid request,
 * session), where it came from (network and real source names and ids), its price (revenue, cpm,
 * currency, precision type) and its lifecycle (creation time, showed flag, paid listener).
 * Subclasses add their own fields and get a public clone through copy, which works only because
 * this class implements Cloneable.
 */
package com.talvirio.sdk.ads.entity;

import com.talvirio.sdk.ads.listener.OnAdPaidListener;

/**
 * A loaded ad. Revenue is per impression, in the currency given (USD unless set otherwise).
 * Ad types: 2 native, 3 rewarded, 4 banner, 5 interstitial, 6 audio, 7 app open, 9 rewarded
 * interstitial.
 */
public class NoxAd implements Cloneable {
    private String adId;
    /**
     * Boxed, so null means no type was set, and unboxing it into an int throws
     * NullPointerException.
     */
    private Integer adType;
    private String placementId;
    private String appId;
    private String bidRequestId;
    private String sessionId;
    private String networkSourceName;
    private String sourceId;
    private String sourceType;
    private String realSourceName;
    private String realSourceId;
    /**
     * revenue is a double and cpm a float, and both start at 0 until an adapter sets them.
     */
    private double revenue;
    private float cpm;
    private String currency = "USD";
    private String precisionType;
    private String adFormat;
    private long createTime;
    /**
     * clone copies the current value, so an ad cloned after it was shown is also marked as showed.
     */
    private boolean showed;
    /**
     * clone shares this reference, so a clone and its original report to the same paid listener.
     */
    private OnAdPaidListener adPaidListener;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public Integer getAdType() {
        return adType;
    }

    public void setAdType(Integer adType) {
        this.adType = adType;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getBidRequestId() {
        return bidRequestId;
    }

    public void setBidRequestId(String bidRequestId) {
        this.bidRequestId = bidRequestId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getNetworkSourceName() {
        return networkSourceName;
    }

    public void setNetworkSourceName(String networkSourceName) {
        this.networkSourceName = networkSourceName;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getRealSourceName() {
        return realSourceName;
    }

    public void setRealSourceName(String realSourceName) {
        this.realSourceName = realSourceName;
    }

    public String getRealSourceId() {
        return realSourceId;
    }

    public void setRealSourceId(String realSourceId) {
        this.realSourceId = realSourceId;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public float getCpm() {
        return cpm;
    }

    public void setCpm(float cpm) {
        this.cpm = cpm;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPrecisionType(String precisionType) {
        this.precisionType = precisionType;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public void setAdFormat(String adFormat) {
        this.adFormat = adFormat;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isShowed() {
        return showed;
    }

    public void setShowed(boolean showed) {
        this.showed = showed;
    }

    public OnAdPaidListener getAdPaidListener() {
        return adPaidListener;
    }

    public void setAdPaidListener(OnAdPaidListener adPaidListener) {
        this.adPaidListener = adPaidListener;
    }

    /**
     * A field-by-field copy, for the subclasses' public clone().
     */
    Object copy() {
        // Object.clone copies each field. Primitives are duplicated, while strings, the Integer
        // type and the listener are shared.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be reached while NoxAd implements Cloneable. Wrapping the exception in an
            // error means callers have no checked exception to handle.
            throw new AssertionError(e);
        }
    }
}
