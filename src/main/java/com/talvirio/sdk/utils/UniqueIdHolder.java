package com.talvirio.sdk.utils;

/**
 * Handed the install id stored under SdkConstants.KEY_UNIQUE_ID on every init; nothing in the
 * SDK reads it back, so it is not kept.
 */
public class UniqueIdHolder {

    /**
     * Accepts any value, null included, and discards it.
     */
    public static void setUniqueId(String uniqueId) {
    }
}
