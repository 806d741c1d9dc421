package com.telnono.noxmobiunityplugin;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Entry of the Unity bridge: the Unity host's foreground Activity, on whose UI thread the bridge
 * calls the SDK.
 */
public class TelnonoSDKUnityPlugin {

    public static Activity getCurrentActivity() {
        // A static field that Unity sets; it is null until Unity sets it.
        return UnityPlayer.currentActivity;
    }
}
