package com.talvirio.sdk.utils;

/**
 * In-memory copy of the install id stored under SdkConstants.KEY_UNIQUE_ID.
 */
public class UniqueIdHolder {

    private static volatile String uniqueId;

    public static void setUniqueId(String uniqueId) {
        UniqueIdHolder.uniqueId = uniqueId;
    }
}
