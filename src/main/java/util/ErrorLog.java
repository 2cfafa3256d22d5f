package util;

import android.util.Log;

/** Writes a caught error to the Android log under the given tag. */
public final class ErrorLog {
    private ErrorLog() {
    }

    public static void report(Throwable error, String message, String tag) {
        Log.e(tag, message, error);
    }
}
