package com.talvirio.sdk.agreement;

/**
 * VAST player events.
 */
public interface AgreementShowListener {

    /**
     * @param clickFlag "click_video" or "click_endcard"
     */
    void onClick(String clickFlag);

    void onClose();

    void onEndCardShow();

    void onImpression();

    void onMediaFinish();

    /**
     * Reports that the VAST ad failed while showing, with a code and message.
     */
    void onShowError(int errorCode, String errorMsg);
}
