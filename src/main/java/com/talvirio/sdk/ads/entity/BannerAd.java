/*
 * Adds banner state to NoxAd: the loaded size, a click-through string and the
 * thirdAutoRefreshSupport flag, which a new banner starts with as false.
 */
package com.talvirio.sdk.ads.entity;

import com.talvirio.sdk.export.entity.AdSize;

/**
 * A loaded banner (type 4); its AdSize is in dp.
 */
public class BannerAd extends NoxAd {
    private AdSize adSize;
    private String clickThrough;
    private boolean thirdAutoRefreshSupport;

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public boolean isThirdAutoRefreshSupport() {
        return thirdAutoRefreshSupport;
    }

    public void setThirdAutoRefreshSupport(boolean thirdAutoRefreshSupport) {
        this.thirdAutoRefreshSupport = thirdAutoRefreshSupport;
    }

    /**
     * Drops the checked exception from clone; copy makes a shallow copy, so the clone shares the
     * AdSize object.
     */
    @Override
    public Object clone() {
        return copy();
    }
}
