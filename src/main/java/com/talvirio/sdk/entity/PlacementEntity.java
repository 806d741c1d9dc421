package com.talvirio.sdk.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One placement of the remote config. adType: 1 video, 2 native, 3 rewarded, 4 banner,
 * 5 interstitial, 6 audio, 7 app open, 9 rewarded interstitial. state: 0 not ready, 1 ready.
 * Two entities are equal when they name the same placement.
 */
public class PlacementEntity {
    private String placementId;
    /**
     * Boxed: null when the config omits it, and unboxing a null adType to int throws
     * NullPointerException.
     */
    private Integer adType;
    /**
     * Defaults to 0, so a placement filled without a state stays not ready.
     */
    private Integer state = 0;
    private int bannerRefreshFrequency;
    private String bidRequestId;
    private String configSessionId;
    private String frequency;
    /**
     * Starts empty, not null, and a missing or null JSON value leaves it so.
     */
    private List<AdUnitEntity> adNetWorkUnits = new ArrayList<>();

    public String getPlacementId() {
        return placementId;
    }

    public Integer getAdType() {
        return adType;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    /**
     * Seconds between banner refreshes; 0 when unset.
     */
    public int getBannerRefreshFrequency() {
        return bannerRefreshFrequency;
    }

    public String getBidRequestId() {
        return bidRequestId;
    }

    public String getConfigSessionId() {
        return configSessionId;
    }

    /**
     * Capping as "max/minutes" text.
     */
    public String getFrequency() {
        return frequency;
    }

    public List<AdUnitEntity> getAdNetWorkUnits() {
        return adNetWorkUnits;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlacementEntity)) {
            return false;
        }
        // Only placementId counts: the same id with different units is equal, and two null ids are
        // equal.
        return Objects.equals(placementId, ((PlacementEntity) o).placementId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(placementId);
    }
}
