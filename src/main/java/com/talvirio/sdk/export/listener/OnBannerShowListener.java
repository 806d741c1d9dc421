/*
 * Three banner show events: error with code and message, click, and impression.
 */
package com.talvirio.sdk.export.listener;

/**
 * Banner show callbacks.
 */
public interface OnBannerShowListener {

    void onBannerError(int errorCode, String errorMessage);

    void onBannerClick();

    void onBannerImpression();
}
