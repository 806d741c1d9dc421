// Stand-in for the Unity Android player: UnityPlayer, Unity's foreground Activity and the messages
// sent to Unity objects, kept so a run can read them back with getSentMessages().
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    private static final List<String[]> messages = new ArrayList<>();

    /**
     * Only recorded, unlike Unity, which delivers it.
     */
    public static void UnitySendMessage(String obj, String method, String msg) {
        synchronized (messages) {
            messages.add(new String[]{obj, method, msg});
        }
    }

    /**
     * The messages sent so far, oldest first, each as {object, method, message}.
     */
    public static List<String[]> getSentMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }
}
