package com.belrivex.scanner.basic.dump;

import androidx.annotation.NonNull;

/**
 * Sorts a throwable from an SDK start-up into the kinds the app knows how to survive.
 */
public class MyThrowableData {
    public enum ThrowableType {
        /** Not a known kind: the caller rethrows it. */
        Unknown,
        /** No WebView on the device (ad SDKs need one). */
        WebViewMissing,
        OutOfMemory,
        Security
    }

    @NonNull
    private final ThrowableType type;

    public MyThrowableData(@NonNull Throwable throwable) {
        type = classify(throwable);
    }

    @NonNull
    public ThrowableType getThrowableType() {
        return type;
    }

    private static ThrowableType classify(Throwable t) {
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (c instanceof OutOfMemoryError) {
                return ThrowableType.OutOfMemory;
            }
            if (c instanceof SecurityException) {
                return ThrowableType.Security;
            }
            String message = String.valueOf(c.getMessage());
            if (message.contains("WebView") || message.contains("webview")) {
                return ThrowableType.WebViewMissing;
            }
            if (c.getCause() == c) {
                break;
            }
        }
        return ThrowableType.Unknown;
    }
}
