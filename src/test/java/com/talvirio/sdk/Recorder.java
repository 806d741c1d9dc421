/*
 * Records show-listener callbacks from five ad formats into one list supplied by the caller, so a
 * test can compare the exact sequence of events an ad produced. Interstitial, banner and audio
 * callbacks write fixed names, and error callbacks add the code and message. Every
 * rewarded-interstitial callback forwards to the rewarded-video method for the same event, so a
 * subclass that overrides a rewarded-video method also changes what rewarded interstitials record.
 */
package com.talvirio.sdk;

import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnRewardedInterstititalShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;

import java.util.List;

/**
 * Interstitial, rewarded-video, rewarded-interstitial, banner and audio show listener that appends
 * each callback's name to a list ("impression", "close", "rewarded", "error CODE MESSAGE", ...); a
 * rewarded interstitial's callbacks are recorded as the rewarded video's of the same name.
 */
public class Recorder implements OnInterstitialShowListener, OnRewardedVideoShowListener, OnBannerShowListener, OnAudioShowListener,
        OnRewardedInterstititalShowListener {

    /**
     * The test owns this list and reads and clears it. It is protected so subclasses can add their
     * own entries, as MediationShowTest's rewarded listener does with the reward message.
     */
    protected final List<String> calls;

    public Recorder(List<String> calls) {
        this.calls = calls;
    }

    @Override
    public void onInterstitialImpression() {
        calls.add("impression");
    }

    @Override
    public void onInterstitialClick() {
        calls.add("click");
    }

    @Override
    public void onInterstitialClose() {
        calls.add("close");
    }

    /**
     * An error entry carries the code and message separated by spaces; for example,
     * onInterstitialError(3, "no fill") records "error 3 no fill".
     */
    @Override
    public void onInterstitialError(int errorCode, String message) {
        calls.add("error " + errorCode + " " + message);
    }

    @Override
    public void onRewardedVideoStart() {
        calls.add("start");
    }

    @Override
    public void onRewardedVideoPlaying() {
        calls.add("playing");
    }

    /**
     * The reward message is dropped here, so a subclass must override this to record it.
     */
    @Override
    public void onRewardedVideoRewarded(String msg) {
        calls.add("rewarded");
    }

    @Override
    public void onRewardedVideoClose() {
        calls.add("close");
    }

    @Override
    public void onRewardedVideoFinish() {
        calls.add("finish");
    }

    @Override
    public void onRewardedVideoError(int code, String message) {
        calls.add("error " + code + " " + message);
    }

    @Override
    public void onRewardedVideoClick() {
        calls.add("click");
    }

    /**
     * Banner and interstitial events use the same names, so one list shared by both formats cannot
     * tell them apart.
     */
    @Override
    public void onBannerImpression() {
        calls.add("impression");
    }

    @Override
    public void onBannerClick() {
        calls.add("click");
    }

    @Override
    public void onBannerError(int errorCode, String message) {
        calls.add("error " + errorCode + " " + message);
    }

    @Override
    public void onAudioImpression() {
        calls.add("impression");
    }

    @Override
    public void onAudioClick() {
        calls.add("click");
    }

    @Override
    public void onAudioClose() {
        calls.add("close");
    }

    @Override
    public void onAudioError(int code, String message) {
        calls.add("error " + code + " " + message);
    }

    @Override
    public void onAudioReward() {
        // An audio reward records the same "rewarded" entry as a rewarded video.
        calls.add("rewarded");
    }

    @Override
    public void onRewardedInterstitialStart() {
        onRewardedVideoStart();
    }

    @Override
    public void onRewardedInterstitialPlaying() {
        onRewardedVideoPlaying();
    }

    @Override
    public void onRewardedInterstitialRewarded(String value) {
        // This goes through the rewarded-video method rather than adding to the list directly, so
        // an override of onRewardedVideoRewarded applies here too. That is how MediationShowTest
        // records "rewarded 1" for ri_gold.
        onRewardedVideoRewarded(value);
    }

    @Override
    public void onRewardedInterstitialClose() {
        onRewardedVideoClose();
    }

    @Override
    public void onRewardedInterstitialFinish() {
        onRewardedVideoFinish();
    }

    @Override
    public void onRewardedInterstitialError(int code, String message) {
        onRewardedVideoError(code, message);
    }

    @Override
    public void onRewardedInterstitialClick() {
        onRewardedVideoClick();
    }
}
