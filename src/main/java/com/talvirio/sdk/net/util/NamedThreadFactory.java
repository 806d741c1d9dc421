/*
 * Names pool threads from the prefix, pool number, -thread- and thread number, e.g. nad_1-thread-1
 * for the first thread of the first factory built. Pool numbers count across all factories, and
 * thread numbers count within one. Threads join the security manager's group or the creator's, and
 * are forced to be non-daemon at normal priority.
 */
package com.talvirio.sdk.net.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private static final AtomicInteger poolNumber = new AtomicInteger(1);
    private final ThreadGroup group;
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;

    public NamedThreadFactory() {
        SecurityManager securityManager = System.getSecurityManager();
        this.group = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
        this.namePrefix = ThreadPools.getThreadNamePrefix() + poolNumber.getAndIncrement() + "-thread-";
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // A stack size of 0 leaves the platform default.
        Thread thread = new Thread(this.group, runnable, this.namePrefix + this.threadNumber.getAndIncrement(), 0L);
        if(thread.isDaemon()) {
            thread.setDaemon(false);
        }

        if(thread.getPriority() != Thread.NORM_PRIORITY) {
            thread.setPriority(Thread.NORM_PRIORITY);
        }

        return thread;
    }
}
