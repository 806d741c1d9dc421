package com.talvirio.sdk.export.listener;

import com.talvirio.sdk.ads.entity.NoxAd;

/**
 * Paid-impression callback of the app.
 */
public interface OnAdRevenueListener {

    /**
     * Receives the paid ad itself, with its placement and source ids.
     */
    void onPaid(NoxAd ad);
}
