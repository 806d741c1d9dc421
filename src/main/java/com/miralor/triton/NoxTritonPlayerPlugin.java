/*
 * Wraps one Triton streaming player behind a lazily created shared instance, so callers can start,
 * pause and stop a station stream. setUpAudio stores the station settings and the listener.
 * playAudio then releases any previous player and builds a new one from those settings, with this
 * object registered for its state changes. onStateChanged maps the player's numeric states to the
 * listener's callbacks. Until setUpAudio has run, playAudio only logs an error.
 */
package com.miralor.triton;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tritondigital.player.MediaPlayer;
import com.tritondigital.player.TritonPlayer;
import com.unity3d.player.UnityPlayer;

public class NoxTritonPlayerPlugin implements MediaPlayer.OnStateChangedListener {

    private static NoxTritonPlayerPlugin instance;

    private NoxTritonPlayerStateListener listener;

    private TritonPlayer tritonPlayer;
    private Bundle setting;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static NoxTritonPlayerPlugin getInstance()
    {
        if(instance == null)
        {
            instance = new NoxTritonPlayerPlugin();
        }
        return instance;
    }

    public void setUpAudio(String station_broadcaster, String station_name, String station_mount, NoxTritonPlayerStateListener listener)
    {
        setting = new Bundle();
        setting.putString("station_broadcaster", station_broadcaster);
        setting.putString("station_name", station_name);
        setting.putString("station_mount", station_mount);
        // Location targeting is switched on for every setup.
        setting.putBoolean("targeting_location_tracking_enabled", true);
        this.listener = listener;
    }

    public void playAudio()
    {
        if (setting == null)
        {
            Log.e("NoxTritonPlugin", "Audio Ad not set yet. call the 'setUpAudioAd' method first.");
            return;
        }

        // Only one player is kept: a second play call releases the first before replacing it.
        if(tritonPlayer != null)
        {
            tritonPlayer.release();
        }
        tritonPlayer = new TritonPlayer(UnityPlayer.currentActivity, setting);
        tritonPlayer.setOnStateChangedListener(this);
        tritonPlayer.play();
    }

    /**
     * Stop and pause do nothing until playAudio has created a player.
     */
    public void stopAudio()
    {
        if(tritonPlayer != null)
        {
            tritonPlayer.stop();
        }
    }

    public void pauseAudio()
    {
        if(tritonPlayer != null)
        {
            tritonPlayer.pause();
        }
    }

    /**
     * Same as playAudio(), but with a context the caller supplies instead of Unity's current
     * activity.
     */
    public void playAudio(Context context)
    {
        if (setting == null)
        {
            Log.e("NoxTritonPlugin", "Audio Ad not set yet. call the 'setUpAudioAd' method first.");
            return;
        }

        if(tritonPlayer != null)
        {
            tritonPlayer.release();
        }
        tritonPlayer = new TritonPlayer(context, setting);
        tritonPlayer.setOnStateChangedListener(this);
        tritonPlayer.play();
    }
    @Override
    public void onStateChanged(MediaPlayer player, int playerState)
    {
        // States not listed here are ignored. The listener is called without a null check, so the
        // one passed to setUpAudio must be non-null.
        switch (playerState)
        {
            case 201: // connecting
            {
                listener.onConnecting();
                break;
            }
            case 203: // playing
            {
                listener.onPlaying();
                break;
            }
            case 205: // stopped
            {
                listener.onStopped();
                break;
            }
            case 202: // error
            {
                // The player's error code is sent along with the library's text for that code.
                listener.onError(player.getErrorCode(),MediaPlayer.debugErrorToStr(player.getErrorCode()));
                break;
            }
            case 206: // paused
            {
                listener.onPause();
                break;
            }
            case 200: // completed
            {
                listener.onComplete();
                break;
            }
        }
    }
}
