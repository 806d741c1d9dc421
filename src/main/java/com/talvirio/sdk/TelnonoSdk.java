package com.talvirio.sdk;

import android.content.Context;

import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.ads.listener.OnConsentShowListener;
import com.talvirio.sdk.ads.listener.OnPrivacyInitListener;
import com.talvirio.sdk.export.listener.OnAdRevenueListener;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInitListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnRewardedInterstititalShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.export.listener.OnWaitListener;

/**
 * The developer-facing SDK API, implemented by TelnonoSdkImpl.
 */
public interface TelnonoSdk {

    void stop();

    void setContext(Context context);

    void onAdShown(NoxAd noxAd);

    void onAdClicked(NoxAd noxAd, OnAdClickOpenListener listener);

    void onAdClicked(NoxAd noxAd);

    void showConsent(OnConsentShowListener listener);

    void registerPrivacyInitListener(OnPrivacyInitListener listener);

    boolean isConsentShowed();

    void init(String token, String appKey);

    void release();

    void init(String token, String appKey, OnInitListener listener);

    void setAdRevenueListener(OnAdRevenueListener listener);

    void setDebugServer(boolean debug);

    void setCallbackSupport(boolean open, String callbackHost);

    void removeAudioListener(String placementId);

    void clearAdListener(String placementId);

    void setApplicationContext(Context context);

    void showAudio(String placementId, OnAudioShowListener listener);

    void showBanner(String slotId, OnBannerShowListener listener);

    void removeBannerListener(String slotId);

    void showInterstitial(String slotId, OnInterstitialShowListener listener);

    void waitForAd(String slotId, OnWaitListener listener);

    void showNative(String slotId, OnNativeShowListener listener);

    void removeWaitListener(String slotId);

    void removeNativeListener(String slotId);

    void showRewardedVideo(String slotId, OnRewardedVideoShowListener listener);

    boolean isAdReady(String placementId);

    boolean isAdAvailable(String placementId);

    boolean isInitialized();

    boolean isStopped();

    void checkAdType(String slotId);

    int getSdkCode();

    String getSdkVersion();

    void destroyBanner(String placementId);

    void showRewardedInterstitial(String slotId, OnRewardedInterstititalShowListener listener);
}
