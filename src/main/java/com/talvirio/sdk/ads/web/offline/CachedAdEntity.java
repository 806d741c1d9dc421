package com.talvirio.sdk.ads.web.offline;

import com.talvirio.sdk.entity.BaseOfflineAd;

/**
 * One row of the "offlineads" table. A fresh instance has no pid, which marks a lookup miss.
 */
public class CachedAdEntity extends BaseOfflineAd {
    private String pid;
    /**
     * An int to match the INTEGER column; 0 until set.
     */
    private int isSourceCached;

    /**
     * Null on a fresh instance, which callers treat as a lookup miss.
     */
    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * The placement id is the stored pid.
     */
    public String getPlacementId() {
        return pid;
    }

    public int getIsSourceCached() {
        return isSourceCached;
    }

    public void setIsSourceCached(int isSourceCached) {
        this.isSourceCached = isSourceCached;
    }
}
