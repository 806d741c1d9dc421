/*
 * Reports whether an adapter started; neither callback passes a reason or a code.
 */
package com.talvirio.sdk.ads.mediation;

/**
 * Adapter init result.
 */
public interface OnAdapterInitListener {

    void onInitFailed();

    void onInitSuccess();
}
