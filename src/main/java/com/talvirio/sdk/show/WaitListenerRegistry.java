/*
 * Keeps at most one OnWaitListener per placement id in a plain HashMap and fires each stored
 * listener once. invokeWaitBack calls the listener's waitBack with the id and then removes the
 * entry, so invoking the same id again does nothing until putListener stores a new listener.
 */
package com.talvirio.sdk.show;

import android.text.TextUtils;

import com.talvirio.sdk.export.listener.OnWaitListener;

import java.util.HashMap;
import java.util.Map;

public class WaitListenerRegistry {
    private static WaitListenerRegistry instance;
    private Map<String, OnWaitListener> listeners = new HashMap<>();

    public static WaitListenerRegistry getInstance() {
        if (instance == null) {
            instance = new WaitListenerRegistry();
        }
        return instance;
    }

    /**
     * Returns null both for an id that was never stored and for an id stored with a null listener.
     */
    public OnWaitListener getListener(String placementId) {
        if (listeners.containsKey(placementId)) {
            return listeners.get(placementId);
        }
        return null;
    }

    /**
     * Replaces any listener already stored for the id. Unlike removal and invocation, this accepts
     * an empty or null id as a key.
     */
    public void putListener(String placementId, OnWaitListener listener) {
        listeners.put(placementId, listener);
    }

    public void removeListener(String placementId) {
        if (TextUtils.isEmpty(placementId)) {
            return;
        }
        listeners.remove(placementId);
    }

    /**
     * The entry is removed even when no listener was found. An empty or null id is ignored, so a
     * listener stored under one cannot be fired this way.
     */
    public void invokeWaitBack(String placementId){
        if (TextUtils.isEmpty(placementId)) {
            return;
        }
        OnWaitListener waitListener = WaitListenerRegistry.getInstance().getListener(placementId);
        if (waitListener != null) {
            waitListener.waitBack(placementId);
        }
        WaitListenerRegistry.getInstance().removeListener(placementId);
    }
}
