package com.talvirio.sdk.net.util;

/**
 * Connectivity change callback; status 1 = connected.
 */
public interface OnConnectChangeListener {

    /**
     * NetworkUtils sends only 1 (connected) or 0 (not connected).
     */
    void onConnectChange(int status);
}
