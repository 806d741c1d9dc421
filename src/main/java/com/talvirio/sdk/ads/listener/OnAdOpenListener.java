package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.entity.KSAdEntity;
import com.talvirio.sdk.result.ResultHolder;

/**
 * Result of opening an app store page; status 2031 = opened, 2032 = failed.
 */
public interface OnAdOpenListener {

    /**
     * The store entity comes wrapped in a ResultHolder together with the open status.
     */
    void finish(ResultHolder<KSAdEntity> result);
}
