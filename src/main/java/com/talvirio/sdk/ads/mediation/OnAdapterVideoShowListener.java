package com.talvirio.sdk.ads.mediation;

/**
 * Adapter-level rewarded-video show events.
 */
public interface OnAdapterVideoShowListener {

    void onVideoStart();

    void onVideoPlaying();

    void onVideoClose();

    /**
     * End of playback, close and reward are separate callbacks; only onVideoRewarded carries a
     * reward amount.
     */
    void onVideoFinish();

    void onVideoError(int code, String message);

    /**
     * @param rewardItem        the reward amount
     * @param rewardPlacementId the placement id the adapter passes
     */
    void onVideoRewarded(String rewardItem, String rewardPlacementId);

    void onVideoClick();
}
