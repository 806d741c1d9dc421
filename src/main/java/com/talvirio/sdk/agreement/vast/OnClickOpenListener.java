package com.talvirio.sdk.agreement.vast;

/**
 * Result of opening a VAST click-through.
 */
public interface OnClickOpenListener {

    void onOpenSuccess();

    /**
     * Called instead of onOpenSuccess when the click-through could not be opened.
     */
    void onOpenFailed(int reason, String message);
}
