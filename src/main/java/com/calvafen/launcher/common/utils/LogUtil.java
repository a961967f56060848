/*
 * Routes a message to the android Log method that matches a level enum, with an optional
 * throwable.
 */
package com.calvafen.launcher.common.utils;

import android.util.Log;

/**
 * Logging at a chosen level.
 */
public class LogUtil {

    public enum LOG_LEVEL {
        verbose, debug, info, warn, error
    }

    public static void print(LOG_LEVEL level, String tag, String msg) {
        print(level, tag, msg, null);
    }

    public static void print(LOG_LEVEL level, String tag, String msg, Throwable t) {
        // A null message reaches Log as the text "null".
        String text = String.valueOf(msg);
        switch (level) {
            case verbose:
                Log.v(tag, text, t);
                break;
            case debug:
                Log.d(tag, text, t);
                break;
            case info:
                Log.i(tag, text, t);
                break;
            case warn:
                Log.w(tag, text, t);
                break;
            // error and any other level land here, so error needs no case of its own.
            default:
                Log.e(tag, text, t);
                break;
        }
    }
}
