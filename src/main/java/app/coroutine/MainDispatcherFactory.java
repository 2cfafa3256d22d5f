/*
 * Supplies kotlinx coroutines with a Dispatchers.Main that runs work on the Android main looper,
 * through a HandlerContext built around that looper.
 */
package app.coroutine;

import android.os.Looper;

import java.util.List;

import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.android.HandlerContext;
import kotlinx.coroutines.android.HandlerDispatcherKt;

public final class MainDispatcherFactory implements kotlinx.coroutines.internal.MainDispatcherFactory {
    @Override
    public MainCoroutineDispatcher createDispatcher(List<? extends kotlinx.coroutines.internal.MainDispatcherFactory> list) {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper == null) {
            throw new IllegalStateException("The main looper is not available");
        }
        // The true argument asks for an async Handler, so posted messages are not held behind sync
        // barriers. The list of other factories is not consulted.
        return new HandlerContext(HandlerDispatcherKt.asHandler(mainLooper, true), null);
    }

    @Override
    public int getLoadPriority() {
        return 1073741823;
    }

    @Override
    public String hintOnError() {
        return "For tests Dispatchers.setMain from kotlinx-coroutines-test module can be used";
    }
}
