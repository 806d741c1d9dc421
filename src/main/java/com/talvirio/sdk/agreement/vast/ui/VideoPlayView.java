package com.talvirio.sdk.agreement.vast.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays one media file (URL or local path) in a centred VideoView and reports through
 * OnVideoPlayListener. MediaPlayer callbacks and the progress ticks run on the main thread.
 * Progress and duration are in milliseconds. No last frame is passed on finish (its only caller
 * does not read it).
 */
public class VideoPlayView extends FrameLayout {

    private static final long PROGRESS_INTERVAL_MS = 500;

    private final VideoView videoView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnVideoPlayListener listener;
    private String mediaFile;
    /**
     * Makes onVideoStart fire once per view even when VideoView prepares again.
     */
    private boolean started = false;
    private boolean paused = false;
    /**
     * Playback position in milliseconds at the last pause.
     */
    private int pausePosition = 0;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // While paused the task keeps rescheduling but reports nothing.
            if (videoView.isPlaying() && listener != null) {
                listener.onVideoProgressChanged(videoView.getCurrentPosition(), videoView.getDuration());
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public VideoPlayView(Context context) {
        super(context);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setOnVideoPlayListener(OnVideoPlayListener listener) {
        this.listener = listener;
    }

    /**
     * Starts playback; the video begins once prepared. The start callback fires only for the
     * first preparation, not when the view re-prepares after its surface came back.
     */
    public void setupVideoView(String mediaFile) {
        this.mediaFile = mediaFile;
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (!started) {
                    started = true;
                    handler.post(progressTask);
                    if (listener != null) {
                        listener.onVideoStart();
                        listener.onVideoPlaying();
                    }
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stops the progress reports only; the VideoView is not released here.
                handler.removeCallbacks(progressTask);
                if (listener != null) {
                    listener.onVideoFinished(VideoPlayView.this.mediaFile, videoView.getDuration(), null);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handler.removeCallbacks(progressTask);
                if (listener != null) {
                    listener.onVideoError(what, "media error, extra:" + extra);
                }
                // Handled here, so VideoView shows no dialog of its own.
                return true;
            }
        });
        videoView.setVideoPath(mediaFile);
        // VideoView holds the start request until preparation finishes.
        videoView.start();
    }

    public void pauseVideo() {
        // A video not yet playing is not paused, so a later resumeVideo does nothing.
        if (videoView.isPlaying()) {
            // The position is read before pausing so that the report and the resume use the same
            // value.
            pausePosition = videoView.getCurrentPosition();
            paused = true;
            videoView.pause();
            if (listener != null) {
                listener.onVideoPaused(mediaFile, pausePosition);
            }
        }
    }

    /**
     * Continues from the paused position; the seek also covers a player that VideoView released
     * while its surface was gone.
     */
    public void resumeVideo() {
        if (paused) {
            paused = false;
            videoView.seekTo(pausePosition);
            videoView.start();
            if (listener != null) {
                listener.onVideoPlaying();
            }
        }
    }

    /**
     * onVideoClose fires on every call, even if playback never started.
     */
    public void releaseVideoView() {
        handler.removeCallbacks(progressTask);
        videoView.stopPlayback();
        if (listener != null) {
            listener.onVideoClose();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops the progress reports but not playback.
        handler.removeCallbacks(progressTask);
    }
}
