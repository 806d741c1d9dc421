/*
 * Init outcome: success with no data, or failure with a code and message.
 */
package com.talvirio.sdk.export.listener;

/**
 * SDK init result.
 */
public interface OnInitListener {

    void onSuccessful();

    void onFailed(int code, String message);
}
