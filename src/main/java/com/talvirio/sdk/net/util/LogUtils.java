/*
 * Forwards tagged messages to android.util.Log at debug, error or info level, but only while
 * debugEnabled is true; LogPrinter splits long messages into entries of 2048 characters.
 */
package com.talvirio.sdk.net.util;

import android.util.Log;

public class LogUtils {

    /**
     * Starts false; while it is false, debug, error and info print nothing.
     */
    private static boolean debugEnabled = false;

    public static void debug(String tag, String message) {
        if (debugEnabled) {
            LogPrinter.printLong(2, tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (debugEnabled) {
            LogPrinter.printLong(5, tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (debugEnabled) {
            LogPrinter.printLong(3, tag, message);
        }
    }

    public static class LogPrinter {

        // levels: 1 verbose, 2 debug, 3 info, 4 warn, 5 error
        private static void printLevel(int level, String tag, String message) {
            // A level outside 1 to 5 prints nothing.
            switch (level) {
                case 1:
                    Log.v(tag, message);
                    break;
                case 2:
                    Log.d(tag, message);
                    break;
                case 3:
                    Log.i(tag, message);
                    break;
                case 4:
                    Log.w(tag, message);
                    break;
                case 5:
                    Log.e(tag, message);
                    break;
            }
        }

        public static void printLong(int level, String tag, String message) {
            // Messages longer than 2048 characters print as consecutive entries with the same tag
            // and level, so 5000 characters give 2048, 2048 and 904. A message of exactly 2048
            // prints once, and a null message throws at length().
            if (message.length() >= 2048) {
                if (message.length() == 2048) {
                    printLevel(level, tag, message);
                } else {
                    while (message.length() > 2048) {
                        String logContent = message.substring(0, 2048);
                        message = message.substring(2048);
                        printLevel(level, tag, logContent);
                    }
                    printLevel(level, tag, message);
                }
            } else {
                printLevel(level, tag, message);
            }
        }

    }

}
