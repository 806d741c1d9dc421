/*
 * Lazily creates two shared executors whose threads come from NamedThreadFactory; the synchronized
 * getters ensure each one is built only once.
 */
package com.talvirio.sdk.net.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Core size is the CPU count minus one, clamped to 2..4: 8 CPUs give 4 and 2 CPUs give 2.
     */
    private static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
    private static final int maxPoolSize = cpuCount * 2 + 1;
    private static ExecutorService threadPool;
    private static ExecutorService singleExecutor;

    public static synchronized ExecutorService getThreadPool() {
        if (null == threadPool) {
            // Because the queue is unbounded, extra tasks wait for the core threads instead of
            // starting threads up to maxPoolSize.
            threadPool = new ThreadPoolExecutor(
                    corePoolSize,
                    maxPoolSize,
                    60, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new NamedThreadFactory());
        }

        return threadPool;
    }

    public static String getThreadNamePrefix() {
        return "nad_";
    }

    public static synchronized ExecutorService getSingleExecutor() {
        if (null == singleExecutor) {
            singleExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory());
        }
        return singleExecutor;
    }
}
