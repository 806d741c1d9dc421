package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.entity.SDKBidResponseEntity;

/**
 * Result of a bid or offline request; every request ends in one of the two methods.
 */
public interface OnBidResponseListener {

    void onSuccess(SDKBidResponseEntity sdkBidResponseEntity);

    /**
     * A failure still passes the response entity, along with an error code and message.
     */
    void onFailed(SDKBidResponseEntity sdkBidResponseEntity, int errorCode, String errorMsg);
}
