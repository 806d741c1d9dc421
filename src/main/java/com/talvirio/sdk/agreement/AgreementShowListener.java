package com.talvirio.sdk.agreement;

/**
 * VAST player events.
 */
public interface AgreementShowListener {

    /**
     * @param str "click_video" or "click_endcard"
     */
    void onClick(String str);

    void onClose();

    void onEndCardShow();

    void onImpression();

    void onMediaFinish();

    void onShowError(int i, String str);
}
