package com.talvirio.sdk;

/**
 * The app's init options, held by {@link Telnono}. The app sets them through
 * {@code Telnono.getInstance().getTelnonoOptions()} before it starts the SDK.
 */
public class TelnonoOptions {

    private boolean debug;
    private boolean testMode;
    /**
     * Adjust event tokens sent when the summed revenue crosses the top thresholds; index 0-4 are
     * the Top50...Top10 events.
     */
    private String[] topPercentAdjustToken;
    private boolean muted;
    /**
     * When on, a showing ad blocks the reloads of its placement.
     */
    private boolean strictMode;
    private boolean bannerAutoRefresh;
    /**
     * Banner refresh interval in seconds; 0 or less turns the refresh off.
     */
    private long bannerAutoRefreshIntervalSec;

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public String[] getTopPercentAdjustToken() {
        return topPercentAdjustToken;
    }

    public void setTopPercentAdjustToken(String[] topPercentAdjustToken) {
        this.topPercentAdjustToken = topPercentAdjustToken;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isStrictMode() {
        return strictMode;
    }

    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }

    public boolean isBannerAutoRefresh() {
        return bannerAutoRefresh;
    }

    public void setBannerAutoRefresh(boolean bannerAutoRefresh) {
        this.bannerAutoRefresh = bannerAutoRefresh;
    }

    public long getBannerAutoRefreshIntervalSec() {
        return bannerAutoRefreshIntervalSec;
    }

    public void setBannerAutoRefreshIntervalSec(long bannerAutoRefreshIntervalSec) {
        this.bannerAutoRefreshIntervalSec = bannerAutoRefreshIntervalSec;
    }
}
