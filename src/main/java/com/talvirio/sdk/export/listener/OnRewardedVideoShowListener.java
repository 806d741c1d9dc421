/*
 * Seven rewarded-video events: start, playing, rewarded with a message, finish, close, click, and
 * error with code and message.
 */
package com.talvirio.sdk.export.listener;

/**
 * Rewarded-video show callbacks of the app.
 */
public interface OnRewardedVideoShowListener {

    void onRewardedVideoStart();

    void onRewardedVideoPlaying();

    void onRewardedVideoRewarded(String msg);

    void onRewardedVideoClose();

    void onRewardedVideoFinish();

    void onRewardedVideoError(int code, String message);

    void onRewardedVideoClick();
}
