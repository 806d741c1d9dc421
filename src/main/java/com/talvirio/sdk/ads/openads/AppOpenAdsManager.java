package com.talvirio.sdk.ads.openads;

/**
 * Holds the process-wide "a full-screen ad is on screen" flag.
 */
public class AppOpenAdsManager {
    private static AppOpenAdsManager instance;

    private boolean fullScreenAdShowing;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized AppOpenAdsManager getInstance() {
        if (instance == null) {
            instance = new AppOpenAdsManager();
        }
        return instance;
    }

    public void setFullScreenAdShowing(boolean showing) {
        this.fullScreenAdShowing = showing;
    }
}
