/*
 * Stand-in for SafeDK's start hook (injected by SafeDK's build plugin; not served by any registry
 * here). SafeDK is not part of this build, so the hook has nothing to prepare.
 */
package com.safedk.android.internal;

import android.app.Application;

public final class DexBridge {
    private DexBridge() {
    }

    public static void appClassOnCreateBefore(Application application) {
    }
}
