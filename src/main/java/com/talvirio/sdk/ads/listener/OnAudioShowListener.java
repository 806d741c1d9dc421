package com.talvirio.sdk.ads.listener;

/**
 * Audio show events; onAudioReward is the reward event.
 */
public interface OnAudioShowListener {

    void onAudioImpression();

    void onAudioClick();

    void onAudioClose();

    void onAudioError(int code, String message);

    /**
     * The reward has its own callback, separate from impression and close.
     */
    void onAudioReward();
}
