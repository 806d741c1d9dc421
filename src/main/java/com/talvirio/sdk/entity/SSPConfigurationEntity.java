package com.talvirio.sdk.entity;

import java.util.List;

/**
 * The whole SSP config document.
 */
public class SSPConfigurationEntity {
    private List<PlacementEntity> placements;

    /**
     * Null when the document held no placements; check before iterating.
     */
    public List<PlacementEntity> getPlacements() {
        return placements;
    }
}
