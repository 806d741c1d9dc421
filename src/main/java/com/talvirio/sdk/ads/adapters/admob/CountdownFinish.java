package com.talvirio.sdk.ads.adapters.admob;

/**
 * Called once when a TimeCountdownView countdown ends.
 */
public interface CountdownFinish {
    void onFinish();
}
