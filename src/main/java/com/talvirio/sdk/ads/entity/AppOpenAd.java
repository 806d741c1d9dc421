package com.talvirio.sdk.ads.entity;

/**
 * A cached app-open ad (type 7).
 */
public class AppOpenAd extends NoxAd {

    /**
     * Public and shallow like the other subclasses, but it still declares
     * CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
