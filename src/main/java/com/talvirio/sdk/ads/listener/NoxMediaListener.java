package com.talvirio.sdk.ads.listener;

/**
 * Listener of a native media view.
 */
public interface NoxMediaListener {
}
