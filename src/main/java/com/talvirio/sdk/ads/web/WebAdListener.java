package com.talvirio.sdk.ads.web;

/**
 * Events of an ad web page.
 */
public interface WebAdListener {

    /**
     * url is the link the page asked to open, so the receiver can open it or hold it back.
     */
    void onAdClick(String url);

    void onAdImpression();

    void onAdError(int errorCode, String errorMsg);
}
