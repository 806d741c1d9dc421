package com.talvirio.sdk.entity;

/**
 * One network unit of a placement: the network source name, its unit ids, app id, cpm and the
 * third-party banner auto-refresh switch.
 */
public class AdUnitEntity {
    /**
     * Only adUnitId has a setter; the other fields keep whatever values the entity was filled
     * with.
     */
    private String adSource;
    private String sourceId;
    private String adUnitId;
    private String networkAppId;
    /**
     * A float CPM, unlike OfflineAd, whose price is kept as text.
     */
    private float cpm;
    private boolean thirdBannerAutoRefreshSupport;

    public String getAdSource() {
        return adSource;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getNetworkAppId() {
        return networkAppId;
    }

    public float getCpm() {
        return cpm;
    }

    public boolean isThirdBannerAutoRefreshSupport() {
        return thirdBannerAutoRefreshSupport;
    }
}
