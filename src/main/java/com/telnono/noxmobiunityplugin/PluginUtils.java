package com.telnono.noxmobiunityplugin;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Logging of the Unity bridge: error lines go to the Android log and to the Unity side, as
 * messages to the bridge's game object.
 */
public class PluginUtils {

    private static final String UNITY_OBJECT = "TelnonoSDKUnityPlugin";
    private static final String UNITY_LOG_METHOD = "OnPluginLog";

    public static void e(String tag, String message) {
        Log.e(tag, message);
        // Unity delivers this only to a game object of this exact name with an OnPluginLog method;
        // renaming either side silences it.
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_LOG_METHOD, tag + ": " + message);
    }
}
