/*
 * Wraps a single MediaPlayer and turns its prepared, completion, error and size-change callbacks
 * into OnMediaPlayerListener events. create installs every callback before setting the source, so
 * prepareAsync drives the rest. onPrepared starts playback and the progress loop, and completion
 * or error stops both through release. The mediaPlayer field is the state everything shares: after
 * release it is null, so pauseVideo and resumeVideo do nothing once the media has ended or failed.
 */
package com.talvirio.sdk.agreement.vast.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

/**
 * Plays one media file with a MediaPlayer, rendering into the given surface or, with a null
 * surface, without any picture. Preparation is asynchronous and every callback arrives later on
 * the main thread, so the listener may be set after create. Progress and duration are in
 * milliseconds. The player is released when the media finishes or fails.
 */
public class MediaPlayerController {

    /**
     * With 500 ms, onMediaProgressChanged fires about twice per second of playback.
     */
    private static final long PROGRESS_INTERVAL_MS = 500;

    /**
     * Bound to the main looper, so progress ticks and the deferred source-error report run on the
     * main thread whichever thread calls create.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private OnMediaPlayerListener listener;
    private String mediaFile;
    /**
     * Only pauseVideo sets this, so resumeVideo never starts a player that this class did not
     * pause.
     */
    private boolean paused = false;

    /**
     * This task reposts itself even while paused or with no listener, and reports only while
     * playing. Only release removes it.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying() && listener != null) {
                listener.onMediaProgressChanged(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public void create(Context context, String mediaFile, Surface target) {
        this.mediaFile = mediaFile;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                handler.post(progressTask);
                if (listener != null) {
                    listener.onMediaStart();
                    listener.onMediaPlaying();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Read before release because a released player can no longer be queried. The
                // value is in milliseconds, widened to float.
                float duration = mp.getDuration();
                release();
                if (listener != null) {
                    listener.onMediaFinished(MediaPlayerController.this.mediaFile, duration);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // onError gets the still-live player. onMediaError follows only after release,
                // when mediaPlayer is already null.
                if (listener != null) {
                    listener.onError(mp, what, extra);
                }
                release();
                if (listener != null) {
                    listener.onMediaError(what, "media error, extra:" + extra);
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (listener != null) {
                    listener.onVideoSizeChanged(mp, width, height);
                }
            }
        });
        // setDataSource can throw, for example on a source that cannot be opened. The catch
        // reports that as what -1.
        try {
            mediaPlayer.setDataSource(context, Uri.parse(mediaFile));
            mediaPlayer.setSurface(target);
            mediaPlayer.prepareAsync();
        } catch (final Exception e) {
            release();
            // Posting instead of calling directly lets a listener set right after create still
            // receive this error.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onMediaError(-1, "media source error:" + e.getMessage());
                    }
                }
            });
        }
    }

    public void setMediaPlayerListener(OnMediaPlayerListener listener) {
        this.listener = listener;
    }

    public void pauseVideo() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
            if (listener != null) {
                listener.onMediaPaused(mediaFile, mediaPlayer.getCurrentPosition());
            }
        }
    }

    public void resumeVideo() {
        // This requires an earlier pauseVideo. After release, mediaPlayer is null and nothing
        // happens.
        if (mediaPlayer != null && paused) {
            paused = false;
            mediaPlayer.start();
            if (listener != null) {
                listener.onMediaPlaying();
            }
        }
    }

    private void release() {
        // A second call finds mediaPlayer already null and only removes the task again.
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
