package com.talvirio.sdk.agreement;

import com.talvirio.sdk.agreement.vast.VastEntity;

/**
 * Callbacks of VAST parsing: onStartParse, then onParseSuccess, onParseFailed or onParseCanceled.
 */
public interface AgreementParseListener {

    void onStartParse();

    void onParseSuccess(VastEntity vastEntity);

    void onParseFailed();

    /**
     * AgreementTask itself ends only with onParseSuccess or onParseFailed.
     */
    void onParseCanceled();
}
