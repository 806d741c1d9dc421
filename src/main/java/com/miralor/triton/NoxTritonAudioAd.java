/*
 * Loads, queues and plays Triton audio ads through Android's MediaPlayer, and reports each step to
 * Firebase Analytics and to an optional listener. loadAd builds a midroll audio request. When the
 * loader resolves an ad URL, a MediaPlayer is created, queued and prepared asynchronously, and
 * onPrepared stores the resolution bundle that makes isAvailable() true. show() starts the oldest
 * queued player, tracks the impression and at once repeats the saved request, so another ad can
 * prepare while this one plays. A failed load retries after a delay that doubles on each retry and
 * drops back to two seconds once a URL resolves. While an ad plays, a lifecycle callback pauses
 * and resumes it along with the host activity.
 */
package com.miralor.triton;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tritondigital.ads.Ad;
import com.tritondigital.ads.AdLoader;
import com.tritondigital.ads.AdRequestBuilder;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

public class NoxTritonAudioAd {

    private Activity activity;
    private Application application;
    private AdLoader adLoader;
    private NoxTritonAudioAdListener listener;
    /**
     * Players are added when an ad URL resolves and removed from the head by releaseMediaPlayer()
     * (or from anywhere when they fail before being shown), so show() always plays the oldest
     * prepared player.
     */
    private Queue<MediaPlayer> mediaPlayers;
    private boolean isPlaying;

    /**
     * The context, station id, host and category of the last request, saved by loadAd so that
     * reloadAd can repeat the same request.
     */
    private Context last_context;
    private int last_sid;
    private String last_host;
    private int last_iab_v2_cat;

    /**
     * Seconds to wait before the next retry. delayReloadAd doubles it after each wait and a
     * resolved URL resets it to 2, so consecutive failures wait 2, 4, 8 seconds and so on.
     */
    private int delayReloadSec;

    /**
     * Callback registered by the latest show(); unregisterActivityListener removes only this one.
     */
    private Application.ActivityLifecycleCallbacks last_activity_callback;
    /**
     * The player most recently started by show(); pause(), resume() and the error listener act on
     * it.
     */
    private MediaPlayer cur_player;
    /**
     * Resolution bundle of the most recently prepared ad. Non-null means an ad is ready, and it is
     * passed to Ad.trackImpression on show; reloadAd sets it back to null.
     */
    private Bundle loaded_bundle;

    private Bundle[] bundle_prepare_phases;

    private NoxTritonAudioAd(Activity activity) {
        this.activity = activity;
        application = activity.getApplication();
        mediaPlayers = new LinkedList<>();

        //Log the creation event
        FirebaseAnalytics.getInstance(activity).logEvent("triton_audio_ad_create", null);
        //Create Ad loader
        adLoader = new AdLoader();
        isPlaying = false;
        delayReloadSec = 2;
        this.eventBundleSetUp();
    }

    /**
     * Returns a new instance on every call, each with its own loader and queue, and each logs its
     * own creation event.
     */
    public static NoxTritonAudioAd getAd(Activity activity) {
        return new NoxTritonAudioAd(activity);
    }

    public static NoxTritonAudioAd getAd() {
        return NoxTritonAudioAd.getAd(UnityPlayer.currentActivity);
    }

    public void setListener(NoxTritonAudioAdListener listener) {
        this.listener = listener;
    }

    /**
     * Requests an ad with Unity's current activity as the request context.
     */
    public void loadAd(int sid, String host, int iab_v2_cat)
    {
        loadAd(UnityPlayer.currentActivity, sid, host, iab_v2_cat);
    }
    /**
     * @param context activity or application context to be used for ad request and resolution
     * @param sid Station Id of the Ad
     * @param host Ad host for the delivery
     * @param iab_v2_cat IabCode
     */
    public void loadAd(Context context, int sid, String host, int iab_v2_cat) {
        // Analytics events use the constructor's activity, whichever context is passed here.
        FirebaseAnalytics.getInstance(activity).logEvent("triton_audio_ad_load_start", null);
        this.last_context = context;
        this.last_sid = sid;
        this.last_host = host;
        this.last_iab_v2_cat = iab_v2_cat;

        // Create an ad request which will be used to load the ad
        AdRequestBuilder adRequestBuilder = new AdRequestBuilder(context);
        adRequestBuilder.addQueryParameter("stid", sid);
        adRequestBuilder.addQueryParameter("at", "audio");
        adRequestBuilder.addQueryParameter("type", "midroll");
        adRequestBuilder.addQueryParameter("iab-v2-cat", iab_v2_cat);
        adRequestBuilder.setHost(host);

        // Load the ad
        adLoader.setListener(new AdLoader.AdLoaderListener() {
            @Override
            public void onAdLoaded(AdLoader unused, Bundle adResolutionBundle) {
                String adUrl = adResolutionBundle.getString("url");

                // A resolution without a URL counts as no fill: the listener gets -40 and a
                // delayed retry is scheduled.
                if (adUrl == null) {
                    FirebaseAnalytics.getInstance(activity).logEvent("triton_audio_ad_load_no_filled", null);
                    if (listener != null) {
                        listener.onError(-40, "No available ad");
                    }
                    delayReloadAd();
                } else {
                    try {
                        // A resolved URL ends the back-off, so the next failure waits 2 seconds
                        // again.
                        delayReloadSec = 2;
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(adUrl);
                        // Queued once its source is set, so a failed setDataSource leaves the queue
                        // as it was.
                        mediaPlayers.add(mediaPlayer);
                        setMediaPlayerListener(adResolutionBundle, mediaPlayer);
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        // A setDataSource failure is reported as -41 and retried after the
                        // back-off delay.
                        if(listener != null)
                        {
                            listener.onError(-41, "media prepare error. e:" + e.getMessage());
                        }
                        Log.e("NoxTritonPlugin", "media prepare error. e:" + e.getMessage());
                        delayReloadAd();
                    }
                }
            }

            @Override
            public void onAdLoadingError(AdLoader unused, int errorCode) {
                FirebaseAnalytics.getInstance(activity).logEvent("triton_audio_ad_load_error", null);
                // The loader's own error code is passed to the listener unchanged.
                if (listener != null) {
                    listener.onError(errorCode, "load error");
                }
                delayReloadAd();
            }
        });
        adLoader.load(adRequestBuilder);
    }

    /**
     * Plays only when isAvailable() holds; otherwise it reports -90 "not available" and leaves the
     * queue untouched.
     */
    public void show() {
        FirebaseAnalytics.getInstance(activity).logEvent("triton_audio_ad_chance", null);
        if (isAvailable()) {
            try {
                FirebaseAnalytics.getInstance(activity).logEvent("triton_audio_ad_show", null);
                if(listener != null)
                    listener.onShow();
                this.registerActivityListener();
                this.cur_player = mediaPlayers.peek();
                this.cur_player.start();
                Ad.trackImpression(this.loaded_bundle);
                // isPlaying keeps isAvailable() false until completion, while reloadAd clears
                // loaded_bundle and requests the next ad right away so it can prepare during
                // playback.
                isPlaying = true;
                reloadAd();
            } catch (Exception e) {
                FirebaseAnalytics.getInstance(activity).logEvent("triton_audio_ad_show_error", null);
                Log.e("NoxTritonPlugin", "Audio prepare exception: " + e);
                if(listener != null)
                    listener.onError(-90, "Audio show exception: " + e);
                isPlaying = false;
                unregisterActivityListener();
                releaseMediaPlayer();
                reloadAd();
            }
        } else {
            FirebaseAnalytics.getInstance(activity).logEvent("triton_audio_chance_no_filled", null);
            if(listener != null)
                listener.onError(-90, "not available");
        }

    }

    /**
     * Pauses the ad being played; resume() plays it on.
     */
    public void pause() {
        cur_player.pause();
    }

    /**
     * MediaPlayer.start() on a paused player continues from the paused position.
     */
    public void resume() {
        cur_player.start();
    }

    /**
     * True only when a prepared ad's bundle is held and no ad is playing. Every call, including
     * the one inside show(), logs its result under "isAvailable".
     */
    public boolean isAvailable() {
        boolean isAvail = loaded_bundle != null && !isPlaying;
        Bundle params = new Bundle();
        params.putBoolean("isAvailable", isAvail);
        FirebaseAnalytics.getInstance(activity).logEvent("triton_audio_ad_available", params);
        return isAvail;
    }

    /**
     * Builds four bundles, each holding its index 0 to 3 under "phase".
     */
    private void eventBundleSetUp() {
        this.bundle_prepare_phases = new Bundle[4];
        for(int i = 0; i < 4; i++) {
            this.bundle_prepare_phases[i] = new Bundle();
            this.bundle_prepare_phases[i].putInt("phase", i);
        }
    }

    /**
     * Waits on a new thread, so the caller's thread is not blocked; the reload itself then runs on
     * the main thread, where the loader and player callbacks use the same fields.
     */
    private void delayReloadAd() {
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    // Example: with delayReloadSec at 2 the first retry waits 2000 ms and then the
                    // value becomes 4, so a second failure in a row waits 4000 ms.
                    Thread.sleep(delayReloadSec * 1000);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Doubled on the main thread after the wait, so the sleep above always
                            // uses the value from before this retry.
                            delayReloadSec *= 2;
                            reloadAd();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e("NoxTritonPlugin", "delay reload ad throw an exception:" + e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Clears the ready state and replaces the loader before it repeats the last saved request. It
     * runs right after a show and after each back-off wait.
     */
    private void reloadAd() {
        loaded_bundle = null;
        adLoader = new AdLoader();
        loadAd(this.last_context, this.last_sid, this.last_host, this.last_iab_v2_cat);
    }

    /**
     * Removes and frees the head of the queue, which is the player show() started; an empty queue
     * does nothing.
     */
    private void releaseMediaPlayer() {
        MediaPlayer player = mediaPlayers.poll();
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    /**
     * Wires the three callbacks of a queued player: preparation marks the ad ready, completion
     * ends playback, and an error is reported and, for a player not yet shown, discarded.
     */
    private void setMediaPlayerListener(final Bundle adResolutionBundle, MediaPlayer mediaPlayer) {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                FirebaseAnalytics.getInstance(activity).logEvent("triton_audio_ad_loaded", null);
                if (listener != null)
                    listener.onLoaded();
                // Set after onLoaded fires, so isAvailable() called from inside onLoaded still
                // returns false for this ad.
                loaded_bundle = adResolutionBundle;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                FirebaseAnalytics.getInstance(activity).logEvent("triton_audio_ad_complete", null);
                if (listener != null)
                    listener.onFinished();
                // Clearing the flag lets isAvailable() turn true again once the ad requested by
                // show() has prepared.
                isPlaying = false;
                unregisterActivityListener();
                releaseMediaPlayer();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                FirebaseAnalytics.getInstance(activity).logEvent("triton_audio_ad_play_error", null);
                if (listener != null)
                    listener.onError(what, "ad media prepare error, what: " + what + ", extra: " + extra);
                // A player that fails before it is shown leaves the queue, and the next ad is
                // loaded; the completion listener is kept for the player being shown.
                if (mp != cur_player) {
                    mediaPlayers.remove(mp);
                    mp.release();
                    delayReloadAd();
                    return true;
                }
                return false;
            }
        });
    }

    private void registerActivityListener() {
        // Captures the head player, the one show() is about to start, so the callback controls
        // that player even after cur_player changes.
        final MediaPlayer player = mediaPlayers.peek();
        if (application == null)
            return;

        last_activity_callback = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) { }
            @Override
            public void onActivityStarted(@NonNull Activity activity) { }
            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // Only the activity this instance was built with resumes or pauses the ad; the
                // lifecycles of other activities are ignored.
                if (NoxTritonAudioAd.this.activity == activity)
                    player.start();
            }
            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                if (NoxTritonAudioAd.this.activity == activity)
                    player.pause();
            }
            @Override
            public void onActivityStopped(@NonNull Activity activity) { }
            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) { }
            @Override
            public void onActivityDestroyed(@NonNull Activity activity) { }
        };
        application.registerActivityLifecycleCallbacks(last_activity_callback);
    }
    /**
     * The callback field is kept after unregistering; the next show() overwrites it.
     */
    private void unregisterActivityListener() {
        if (application != null && last_activity_callback != null) {
            application.unregisterActivityLifecycleCallbacks(last_activity_callback);
        }
    }
}
