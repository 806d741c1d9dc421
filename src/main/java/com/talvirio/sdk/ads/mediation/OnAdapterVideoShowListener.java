package com.talvirio.sdk.ads.mediation;

/**
 * Adapter-level rewarded-video show events.
 */
public interface OnAdapterVideoShowListener {

    void onVideoStart();

    void onVideoPlaying();

    void onVideoClose();

    void onVideoFinish();

    void onVideoError(int code, String message);

    /**
     * @param value         the reward amount
     * @param networkUserId the placement id the adapter passes
     */
    void onVideoRewarded(String value, String networkUserId);

    void onVideoClick();
}
