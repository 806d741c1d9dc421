/*
 * Callbacks that NoxTritonPlayerPlugin sends as its stream player changes state.
 */
package com.miralor.triton;

public interface NoxTritonPlayerStateListener {
    void onConnecting();

    void onPlaying();

    void onStopped();

    void onError(int errorCode, String msg);

    void onPause();

    void onComplete();

}
