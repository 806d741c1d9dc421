/*
 * Callbacks that NoxTritonAudioAd sends as an ad loads, plays, finishes or fails.
 */
package com.miralor.triton;

public interface NoxTritonAudioAdListener {
    void onLoaded();

    void onShow();

    void onFinished();

    void onError(int errorCode, String msg);
}
