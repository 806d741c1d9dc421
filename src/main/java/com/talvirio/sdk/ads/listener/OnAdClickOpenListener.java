package com.talvirio.sdk.ads.listener;

/**
 * Result of opening an ad click.
 */
public interface OnAdClickOpenListener {

    /**
     * code and message say why the click target could not be opened.
     */
    void openFailed(int code, String message);

    void openSuccess();
}
