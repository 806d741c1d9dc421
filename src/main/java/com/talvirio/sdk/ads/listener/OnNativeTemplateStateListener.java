package com.talvirio.sdk.ads.listener;

/**
 * State listener of a template native ad.
 */
public interface OnNativeTemplateStateListener {
}
