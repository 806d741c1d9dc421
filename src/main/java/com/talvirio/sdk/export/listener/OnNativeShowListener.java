/*
 * Template native events: click, impression, or render error with code and message.
 */
package com.talvirio.sdk.export.listener;

/**
 * Template-native render callbacks.
 */
public interface OnNativeShowListener {

    void onTemplateClick();

    void onTemplateError(int errorCode, String errorMsg);

    void onTemplateImpression();
}
