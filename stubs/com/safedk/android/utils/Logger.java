/*
 * Stand-in for SafeDK's logger (code that SafeDK's build plugin injects; not served by any registry
 * here): writes the line to the Android log.
 */
package com.safedk.android.utils;

public final class Logger {
    private Logger() {
    }

    public static int d(String message) {
        return android.util.Log.d("SafeDK", String.valueOf(message));
    }
}
