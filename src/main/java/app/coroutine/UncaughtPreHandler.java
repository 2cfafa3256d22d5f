/*
 * Coroutine exception handler that, on API levels 26 and 27 only, passes each exception to the
 * handler that Thread's static getUncaughtExceptionPreHandler returns. getPreHandler finds that
 * method by reflection once and caches the outcome in _preHandler. handleException invokes it and
 * forwards the exception with the current thread.
 */
package app.coroutine;

import android.os.Build;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class UncaughtPreHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    // Holds 'this' until the reflective lookup has run, then the method or null.
    private volatile Object _preHandler;

    public UncaughtPreHandler() {
        // Registers this element under the CoroutineExceptionHandler key, so a coroutine context
        // that holds it finds it as its exception handler.
        super(CoroutineExceptionHandler.Key);
        this._preHandler = this;
    }

    public final Method getPreHandler() {
        Method declaredMethod;
        Object obj = this._preHandler;
        // Any value other than the sentinel means the lookup already ran. A cached null from a
        // failed lookup is returned without trying again.
        if (obj != this) {
            return obj instanceof Method ? (Method) obj : null;
        }
        try {
            declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            // Only a public static method is kept, because handleException invokes it with a null
            // receiver.
            if (Modifier.isPublic(declaredMethod.getModifiers()) && Modifier.isStatic(declaredMethod.getModifiers())) {
            } else {
                declaredMethod = null;
            }
        } catch (Throwable unused) {
            declaredMethod = null;
        }
        this._preHandler = declaredMethod;
        return declaredMethod;
    }

    @Override
    public void handleException(CoroutineContext coroutineContext, Throwable th) {
        Object objInvoke;
        // On any other API level the method returns at once and the exception is not forwarded.
        if (!(26 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < 28)) {
            return;
        }
        Method preHandler = getPreHandler();
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = null;
        if (preHandler != null) {
            // Exceptions thrown by the reflective call propagate to the caller, unchecked.
            try {
                objInvoke = preHandler.invoke(null, new Object[0]);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        } else {
            objInvoke = null;
        }
        // The result is used only if it is an UncaughtExceptionHandler. A null result, or one of
        // another type, is ignored.
        if (objInvoke instanceof Thread.UncaughtExceptionHandler) {
            uncaughtExceptionHandler = (Thread.UncaughtExceptionHandler) objInvoke;
        }
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), th);
        }
    }
}
