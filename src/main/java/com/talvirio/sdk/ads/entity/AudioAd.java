package com.talvirio.sdk.ads.entity;

/**
 * A cached audio ad (type 6).
 */
public class AudioAd extends NoxAd {
}
