/*
 * Ends an audio load with either the loaded AudioAd or an error code and message.
 */
package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.ads.entity.AudioAd;

/**
 * Adapter-level audio load result.
 */
public interface OnAudioLoadListener {

    void onLoadSuccess(AudioAd audioAd);

    void onLoadFailed(int errorCode, String msg);
}
