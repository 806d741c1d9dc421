package com.talvirio.sdk.agreement.vast;

import com.talvirio.sdk.agreement.network.SimpleNetwork;

import java.util.List;

/**
 * Fires a VAST ad's tracking and impression URLs. Requests are queued by SimpleNetwork, so the
 * caller is never blocked; their results are not used.
 */
public class EventTracker {

    /**
     * Created on first call and kept for the life of the process.
     */
    private static EventTracker instance;

    public static EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    /**
     * Fires every Tracking URL of the linear creative registered for the event, e.g. "start".
     */
    public void trackTrackingEvent(String event, VastEntity entity) {
        // An event with no registered URLs fires nothing.
        List<String> urls = entity.getTrackingEvents().get(event);
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            SimpleNetwork.getInstance().Get(url, null);
        }
    }

    public void trackImpTracking(VastEntity entity) {
        // Each call fires every impression URL again, so calling twice sends every request twice.
        for (String url : entity.getImpressions()) {
            SimpleNetwork.getInstance().Get(url, null);
        }
    }
}
