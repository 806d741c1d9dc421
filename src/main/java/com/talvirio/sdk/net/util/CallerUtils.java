/*
 * Reads a fresh stack trace; element 0 is getCurrentMethodName itself, so element 1 names its
 * caller.
 */
package com.talvirio.sdk.net.util;

public class CallerUtils {

    public static String getCurrentMethodName() {
        Throwable   throwable         = new Throwable();
        StackTraceElement[] stackElements  = throwable.fillInStackTrace()
                .getStackTrace();
        return stackElements[1].getMethodName();
    }

}
