package com.talvirio.sdk.export.listener;

/**
 * Reports whether a video placement has an ad available.
 */
public interface OnVideoPlacementAvailableListener {

    /**
     * Carries the placement id, so one listener can serve several placements.
     */
    void onVideoPlacementAvailableListener(String placementId, boolean available);
}
