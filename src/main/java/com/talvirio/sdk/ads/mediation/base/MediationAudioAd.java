/*
 * Declares what an adapter implements to serve audio ads. It loads an AudioAd through a listener
 * and shows it with show events, while availability, pause and resume are all keyed by the ad id
 * given at load.
 */
package com.talvirio.sdk.ads.mediation.base;

import android.content.Context;

import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.listener.OnAudioLoadListener;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;

/**
 * Capability of an adapter that serves audio ads.
 */
public interface MediationAudioAd {

    boolean isAudioAdAvailable(String adId);

    void loadAudioAd(Context context, String placementId, String sourceId, String adId, AdUnitEntity adUnitConfig, AdSize adSize, OnAudioLoadListener listener);

    void showAudioAd(Context context, AudioAd audioAd, OnAudioShowListener listener);

    /**
     * Pause and resume take only the ad id, so the adapter has to find the playing ad from that
     * id.
     */
    void pauseAd(String adId);

    void resumeAd(String adId);
}
