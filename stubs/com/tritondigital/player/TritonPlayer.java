// Stand-in for the Triton Digital Android SDK (player): TritonPlayer, a live-stream player that
// plays nothing but reports its state changes: play connects then plays (or fails without a
// "station_mount" setting), pause pauses, stop stops; after release nothing more is reported.
package com.tritondigital.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class TritonPlayer extends MediaPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Bundle settings;
    private OnStateChangedListener listener;

    public TritonPlayer(Context context, Bundle settings) {
        this.settings = settings;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    public void play() {
        if (settings == null || settings.getString("station_mount") == null) {
            errorCode = ERROR_NO_STATION;
            report(STATE_ERROR);
            return;
        }
        report(STATE_CONNECTING);
        report(STATE_PLAYING);
    }

    public void stop() {
        report(STATE_STOPPED);
    }

    public void pause() {
        report(STATE_PAUSED);
    }

    public void release() {
        listener = null;
    }

    private void report(final int state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStateChanged(TritonPlayer.this, state);
                }
            }
        });
    }
}
