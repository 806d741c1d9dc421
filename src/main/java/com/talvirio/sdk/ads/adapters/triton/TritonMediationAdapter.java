package com.talvirio.sdk.ads.adapters.triton;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.miralor.triton.NoxTritonAudioAd;
import com.miralor.triton.NoxTritonAudioAdListener;
import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.listener.OnAudioLoadListener;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.base.MediationAudioAd;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves Triton audio ads through NoxTritonAudioAd, one per placement: the ad unit's sourceId is
 * the station id and its networkAppId the ad host. NoxTritonAudioAd loads its next ad by itself
 * once one is shown (or retries after a failed load), so a later load of the placement only waits
 * for that ad.
 */
public class TritonMediationAdapter extends AbstractAdapter implements MediationAudioAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, NoxTritonAudioAd> placementAds = new HashMap<>();
    /**
     * The placement's NoxTritonAudioAd under each ad id it loaded, until that ad's show ends.
     */
    private final Map<String, NoxTritonAudioAd> audioAds = new HashMap<>();
    private final Map<String, OnAudioShowListener> showListeners = new HashMap<>();

    public TritonMediationAdapter(String adapterName) {
        super(adapterName);
    }

    public static TritonMediationAdapter setupAdapter(String adapterName) {
        // Returns null when the Triton SDK class is not on the classpath.
        if (ConfigCheckHelper.checkIfPackageMainClass("com.tritondigital.ads.AdLoader")) {
            return new TritonMediationAdapter(adapterName);
        }
        return null;
    }

    @Override
    public String getAdapterVersion() {
        return "1.0.0";
    }

    @Override
    protected void init(Context context, AdUnitEntity adUnitConfig, OnVideoPlacementAvailableListener listener) {
        // Triton needs no set-up; each placement's NoxTritonAudioAd is made on its first load.
    }

    @Override
    public void loadAudioAd(Context context, String placementId, String sourceId, final String adId, AdUnitEntity adUnitConfig, AdSize adSize, final OnAudioLoadListener listener) {
        int stationId = Integer.parseInt(sourceId);
        NoxTritonAudioAd tritonAd = placementAds.get(placementId);
        boolean isNew = tritonAd == null;
        if (isNew) {
            tritonAd = NoxTritonAudioAd.getAd((Activity) context);
            placementAds.put(placementId, tritonAd);
        }
        audioAds.put(adId, tritonAd);
        tritonAd.setListener(new NoxTritonAudioAdListener() {
            @Override
            public void onLoaded() {
                listener.onLoadSuccess(new AudioAd());
            }

            @Override
            public void onShow() {
                OnAudioShowListener showListener = showListeners.get(adId);
                if (showListener != null) {
                    showListener.onAudioImpression();
                }
            }

            // Close and error reach the SDK once NoxTritonAudioAd has done with the player, so the
            // load they start finds the next ad ready.
            @Override
            public void onFinished() {
                OnAudioShowListener showListener = endShow(adId);
                if (showListener != null) {
                    handler.post(showListener::onAudioClose);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                OnAudioShowListener showListener = endShow(adId);
                if (showListener != null) {
                    handler.post(() -> showListener.onAudioError(errorCode, msg));
                } else {
                    listener.onLoadFailed(errorCode, msg);
                }
            }
        });
        if (isNew) {
            // The ad unit names no IAB category.
            tritonAd.loadAd(context, stationId, adUnitConfig.getNetworkAppId(), 0);
        } else if (tritonAd.isAvailable()) {
            listener.onLoadSuccess(new AudioAd());
        }
    }

    private OnAudioShowListener endShow(String adId) {
        audioAds.remove(adId);
        return showListeners.remove(adId);
    }

    @Override
    public boolean isAudioAdAvailable(String adId) {
        return audioAds.containsKey(adId) && audioAds.get(adId).isAvailable();
    }

    @Override
    public void showAudioAd(Context context, AudioAd audioAd, OnAudioShowListener listener) {
        showListeners.put(audioAd.getAdId(), listener);
        audioAds.get(audioAd.getAdId()).show();
    }

    @Override
    public void pauseAd(String adId) {
        audioAds.get(adId).pause();
    }

    @Override
    public void resumeAd(String adId) {
        audioAds.get(adId).resume();
    }
}
