/*
 * Plain holder for one offline placement: its id, a show count and its ad size. The setters apply
 * no checks.
 */
package com.talvirio.sdk.ads.offline;

import com.talvirio.sdk.export.entity.AdSize;

public class OfflineAdInfo {

    private String placementId;

    private int showTimes;

    private AdSize adSize;

    public AdSize getAdSize() {
        return adSize;
    }

    public void setShowTimes(int showTimes) {
        this.showTimes = showTimes;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public int getShowTimes() {
        return showTimes;
    }

    public String getPlacementId() {
        return placementId;
    }
}
