// Stand-in for the Triton Digital Android SDK (player): MediaPlayer, the base of TritonPlayer with
// its states and error codes.
package com.tritondigital.player;

public abstract class MediaPlayer {

    static final int STATE_CONNECTING = 201;
    static final int STATE_ERROR = 202;
    static final int STATE_PLAYING = 203;
    static final int STATE_STOPPED = 205;
    static final int STATE_PAUSED = 206;

    static final int ERROR_NO_STATION = 1;

    int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public static String debugErrorToStr(int errorCode) {
        if (errorCode == ERROR_NO_STATION) {
            return "No station mount";
        }
        return "Unknown error " + errorCode;
    }

    public interface OnStateChangedListener {

        void onStateChanged(MediaPlayer player, int playerState);
    }
}
