/*
 * Bridges rewarded-interstitial calls from a Unity plugin to the Telnono ad SDK, running each SDK
 * call on the current activity's UI thread. loadRewardedInterstitialAd reports success at once
 * when an ad source is ready. Otherwise it registers a wait callback and starts a fetch at most
 * once per placement, tracked in rewardedInterstitialStartMap until a fetch start fails.
 * isRewardedInterstitialAvailable blocks its caller until the UI thread answers.
 * showRewardedInterstitialAd forwards each show event to the listener given to setListener, which
 * load also calls.
 */
package com.telnono.noxmobiunityplugin;

import android.util.Log;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoAdFetcher;
import com.talvirio.sdk.export.entity.AiadVideo;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnRewardedInterstititalShowListener;
import com.talvirio.sdk.export.listener.OnWaitListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class RewardedInterstitialHandler {
    private static final String TAG = "RewardedInterHandler";
    /**
     * Receives load results and show events. The show callbacks check it for null but the load
     * paths do not, so setListener must be called before loadRewardedInterstitialAd.
     */
    private NoxRewardedInterstitialAdListener adListener;
    /**
     * Keys are placement ids whose fetch has been started and has not failed. It is read and
     * written only from the UI thread, inside loadRewardedInterstitialAd.
     */
    public Map<String,Boolean> rewardedInterstitialStartMap = new HashMap<>();

    /**
     * Replaces any earlier listener, so events after this call go only to the new one.
     */
    public void setListener(NoxRewardedInterstitialAdListener listener) {
        Log.e(TAG, "setListener pid:"+listener);
        adListener = listener;
    }

    /**
     * Only key presence is checked and the stored value is never read. For example, after a fetch
     * for "p1" starts this returns true until that fetch's startFailed removes "p1".
     */
    public boolean getRewardedInterstitialStartStatus(String placementId){
        Log.e(TAG, "getRewardedInterstitialStartStatus pid:"+placementId);
        if (rewardedInterstitialStartMap.containsKey(placementId)){
            return true;
        }
        return false;
    }

    private void recordRewardedInterstitialStart(String placementId){
        Log.e(TAG, "recordRewardedInterstitialStart pid:"+placementId);
        rewardedInterstitialStartMap.put(placementId,true);
    }

    /**
     * Returns at once; the work is posted to the UI thread, and the outcome reaches the caller
     * only through adListener.onLoadSuccess or onLoadFailed.
     */
    public void loadRewardedInterstitialAd(final String placementId) {
        Log.e(TAG, "loadRewardedInterstitialAd pid:"+placementId);
        TelnonoSDKUnityPlugin.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PluginUtils.e(TAG, "loadRewardedInterstitialAd---pid:"+placementId);
                // When a source is already available, success is reported inside this runnable
                // with a new AiadVideo that carries only the placement id.
                if (Telnono.getInstance().hasAvailableAdSource(placementId)) {
                    AiadVideo rewardedInterstitialVideo=new AiadVideo();
                    rewardedInterstitialVideo.setPlacementId(placementId);
                    adListener.onLoadSuccess(rewardedInterstitialVideo);
                } else {
                    // The video built in waitBack uses the requested placementId; the
                    // cachedPlacementId passed in by the SDK is not read.
                    Telnono.getInstance().waitAdCacheForSuccess(placementId, new OnWaitListener() {
                        @Override
                        public void waitBack(String cachedPlacementId) {
                            AiadVideo rewardedInterstitialVideo=new AiadVideo();
                            rewardedInterstitialVideo.setPlacementId(placementId);
                            adListener.onLoadSuccess(rewardedInterstitialVideo);
                        }
                    });
                    // Start fetching only once per placement, until a fetch fails
                    if (!getRewardedInterstitialStartStatus(placementId)) {
                        recordRewardedInterstitialStart(placementId);
                        TelnonoAdFetcher.build()
                                .startRewardedInterstitialAdFetch(placementId, new OnAdCacheStartListener() {
                                    // Does nothing, because success is reported through the
                                    // waitBack callback registered above.
                                    @Override
                                    public void startSuccess() {
                                    }

                                    @Override
                                    public void startFailed(int code, String message) {
                                        // The mark is dropped, so the next load for the
                                        // placement starts a new fetch.
                                        rewardedInterstitialStartMap.remove(placementId);
                                        adListener.onLoadFailed(code, message);
                                    }
                                });
                    }
                }


            }
        });
    }

    /**
     * Blocks the calling thread in task.get() until the UI thread has run the check. It returns
     * false if the check threw or the wait was interrupted.
     */
    public boolean isRewardedInterstitialAvailable(final String placementId){
        Log.e(TAG, "isRewardedInterstitialAvailable pid:"+placementId);
        FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>(){
            @Override
            public Boolean call() throws Exception {
                return Telnono.getInstance().hasAvailableAdSource(placementId);
            }
        });
        // FutureTask is a Runnable, so it can be posted directly, and get() then waits for its
        // result.
        TelnonoSDKUnityPlugin.getCurrentActivity().runOnUiThread(task);
        try{
            return task.get();
        }catch(ExecutionException e){
            PluginUtils.e("Error", "isRewardedInterstitialAvailable Call has thrown an exception" + e.getCause());
        }catch(InterruptedException ie){
            ie.printStackTrace();
        }
        return false;
    }

    /**
     * Posts the show request to the UI thread and returns at once; playback progress comes back
     * only through the callbacks below.
     */
    public void showRewardedInterstitialAd(final String placementId){
        Log.e(TAG, "isRewardedInterstitialAvailable pid:"+placementId);
        Runnable showTask = new Runnable() {
            @Override
            public void run() {
                // Each callback reads adListener when its event fires, so a listener replaced
                // through setListener after this call still gets the later events, and a null
                // listener drops them.
                Telnono.getInstance().showRewardedInterstitialAd(placementId, new OnRewardedInterstititalShowListener() {
                    @Override
                    public void onRewardedInterstitialStart() {
                        if (adListener!=null) {
                            adListener.onRewardedInterstitialStart();
                        }
                    }

                    @Override
                    public void onRewardedInterstitialPlaying() {
                        if (adListener!=null) {
                            adListener.onRewardedInterstitialPlaying();
                        }
                    }

                    @Override
                    public void onRewardedInterstitialClose() {
                        if (adListener!=null) {
                            adListener.onRewardedInterstitialClose();
                        }
                    }

                    @Override
                    public void onRewardedInterstitialFinish() {
                        if (adListener!=null) {
                            adListener.onRewardedInterstitialFinish();
                        }
                    }

                    @Override
                    public void onRewardedInterstitialRewarded(String value) {
                        if (adListener!=null) {
                            adListener.onRewardedInterstitialRewarded(value);
                        }
                    }

                    @Override
                    public void onRewardedInterstitialError(int code, String message) {
                        if (adListener!=null) {
                            adListener.onRewardedInterstitialError(code,message);
        }
                    }

                    @Override
                    public void onRewardedInterstitialClick() {
                        if (adListener!=null) {
                            adListener.onRewardedInterstitialClick();
                        }
                    }
                });
            }
        };
        TelnonoSDKUnityPlugin.getCurrentActivity().runOnUiThread(showTask);
    }
}
