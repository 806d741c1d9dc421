package com.talvirio.sdk.core.proxy;

import com.talvirio.sdk.common.context.BaseContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static registry of the SDK's contexts by key, filled by MainContext.initContextPool. Read from
 * the main thread and from pool threads.
 */
public class ContextProxy {

    /**
     * ConcurrentHashMap because pool threads read it too; it rejects null keys and values with a
     * NullPointerException.
     */
    private static final Map<String, BaseContext> contexts = new ConcurrentHashMap<>();

    public static void putNoxContext(String key, BaseContext context) {
        // A second put under the same key replaces the earlier context.
        contexts.put(key, context);
    }

    /**
     * Returns null for an unknown key.
     */
    public static BaseContext getNoxContext(String key) {
        return contexts.get(key);
    }

    /**
     * The MainContext, registered last under "aiad_main_context"; null before SDK init.
     */
    public static BaseContext getDefaultContext() {
        return contexts.get("aiad_main_context");
    }
}
