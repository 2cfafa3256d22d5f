package app.coroutine;

import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import coroutines.MainDispatcher;

import dispatchers.DispatcherFactory;

public final class MainDispatcherFactory implements DispatcherFactory {
    /**
     * The list of other factories is not read.
     */
    @Override
    public MainDispatcher createDispatcher(List<? extends DispatcherFactory> list) throws IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException {
        Looper mainLooper = Looper.getMainLooper();
        // Throws rather than returning a dispatcher when no main looper exists.
        if (mainLooper == null) {
            throw new IllegalStateException("The main looper is not available");
        }
        return new WifiStateHelper(NotifyRecordAdapter.createHandler(mainLooper, true), null, 2, null);
    }

    /**
     * 1073741823 is Integer.MAX_VALUE / 2, that is 2^30 - 1.
     */
    @Override
    public int getPriority() {
        return 1073741823;
    }

    /**
     * Names Dispatchers.setMain from the test module as the way to supply a main dispatcher in
     * tests.
     */
    @Override
    public String getHint() {
        return "For tests Dispatchers.setMain from kotlinx-coroutines-test module can be used";
    }
}
