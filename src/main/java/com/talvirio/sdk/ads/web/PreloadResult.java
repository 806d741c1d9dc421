package com.talvirio.sdk.ads.web;

import java.util.Map;

/**
 * The outcome of one preload: comma-joined cached paths and online URLs, a cached flag and the
 * url to path map.
 */
public class PreloadResult {
    /**
     * Local paths of the cached resources, joined with commas.
     */
    private String cachedPaths;
    /**
     * Resource URLs as fetched online, joined with commas.
     */
    private String onlineUrls;
    private boolean cached;
    /**
     * Maps each online resource URL to its cached local path.
     */
    private Map<String, String> urlToPath;

    public String getCachedPaths() {
        return cachedPaths;
    }

    public void setCachedPaths(String cachedPaths) {
        this.cachedPaths = cachedPaths;
    }

    public String getOnlineUrls() {
        return onlineUrls;
    }

    public void setOnlineUrls(String onlineUrls) {
        this.onlineUrls = onlineUrls;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public void setUrlToPath(Map<String, String> urlToPath) {
        this.urlToPath = urlToPath;
    }
}
