/*
 * Callbacks of MediaPlayerController, with times in milliseconds as floats. onError carries the
 * live player just before release, and onMediaError comes after it.
 */
package com.talvirio.sdk.agreement.vast.media;

import android.media.MediaPlayer;

/**
 * Events of MediaPlayerController.
 */
public interface OnMediaPlayerListener {

    void onMediaStart();

    void onMediaPlaying();

    void onMediaPaused(String videoUrl, float pauseTime);

    void onMediaFinished(String videoUrl, float duration);

    void onMediaError(int what, String extra);

    void onMediaProgressChanged(float progress, float duration);

    void onVideoSizeChanged(MediaPlayer mp, int width, int height);

    void onError(MediaPlayer mp, int what, int extra);
}
