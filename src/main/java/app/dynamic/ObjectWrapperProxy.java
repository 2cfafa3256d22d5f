package app.dynamic;

import android.os.IBinder;

import com.google.android.gms.internal.common.g2t_2;

/**
 * Shares the interface descriptor with ObjectWrapperStub so both sides of the binder agree.
 */
public final class ObjectWrapperProxy extends g2t_2 implements ObjectWrapper {
    public ObjectWrapperProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
