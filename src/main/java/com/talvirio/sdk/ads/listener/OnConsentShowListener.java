package com.talvirio.sdk.ads.listener;

/**
 * Result of showing the consent form.
 */
public interface OnConsentShowListener {

    /**
     * code and msg say why the consent form could not be shown.
     */
    void onShowFailed(int code, String msg);

    void onShowSuccess();
}
