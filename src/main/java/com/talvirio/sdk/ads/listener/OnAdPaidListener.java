package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.entity.AdRevenueEntity;

/**
 * Paid event of a mediation ad.
 */
public interface OnAdPaidListener {

    /**
     * Receives the revenue entity for one paid impression of a mediation ad.
     */
    void onPaid(AdRevenueEntity adRevenueEntity);
}
