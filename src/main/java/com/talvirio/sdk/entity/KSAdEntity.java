package com.talvirio.sdk.entity;

/**
 * The payload type of a store-open result.
 */
public class KSAdEntity {
}
