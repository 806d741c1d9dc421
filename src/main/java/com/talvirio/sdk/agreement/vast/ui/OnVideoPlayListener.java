/*
 * Callbacks of VideoPlayView, with times in milliseconds as floats. onVideoClose comes from
 * releaseVideoView, not from completion or error.
 */
package com.talvirio.sdk.agreement.vast.ui;

import android.graphics.Bitmap;

/**
 * Events of VideoPlayView.
 */
public interface OnVideoPlayListener {

    void onVideoStart();

    void onVideoPlaying();

    void onVideoPaused(String videoUrl, float pauseTime);

    void onVideoFinished(String videoUrl, float duration, Bitmap lastVideoFrame);

    void onVideoError(int what, String extra);

    void onVideoSkip();

    void onVideoClose();

    void onVideoProgressChanged(float progress, float duration);
}
