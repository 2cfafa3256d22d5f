/*
 * Binder interface keyed by a fixed descriptor string. The nested stub turns a raw IBinder into an
 * ObjectWrapper.
 */
package app.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import androidx.annotation.NonNull;

import com.google.android.gms.internal.common.zzb;

public interface ObjectWrapper extends IInterface {
    public static abstract class ObjectWrapperStub extends zzb implements ObjectWrapper {
        @NonNull
        public static ObjectWrapper asInterface(@NonNull IBinder iBinder) {
            // A null binder yields null. If the binder's local interface for the descriptor is an
            // ObjectWrapper, it is returned directly. Any other binder gets an ObjectWrapperProxy.
            if (iBinder == null) {
                return null;
            } else {
                IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
                if (queryLocalInterface instanceof ObjectWrapper) {
                    return (ObjectWrapper) queryLocalInterface;
                }
                return new ObjectWrapperProxy(iBinder);
            }
        }

        public ObjectWrapperStub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }
    }
}
