package com.talvirio.sdk.export.entity;

import com.talvirio.sdk.ads.entity.NoxAd;

/**
 * A public banner request; it carries the placement id to show.
 */
public class AiadBanner extends NoxAd {
}
