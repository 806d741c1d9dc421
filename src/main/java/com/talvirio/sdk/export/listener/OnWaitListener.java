package com.talvirio.sdk.export.listener;

/**
 * Fired once with the placement id when an ad for it is cached.
 */
public interface OnWaitListener {

    /**
     * Gets the placement id, so one listener can watch several placements.
     */
    void waitBack(String placementId);
}
