/*
 * Declares the typed key-value contract the stores share: each getter takes a key plus a default
 * value, and each putter takes a key and value and returns a boolean. The flag read and write
 * methods also implement FlagDelegate, so any concrete store can be handed out as one.
 */
package app.store;

import androidx.annotation.Nullable;

import app.labels.FlagDelegate;

public abstract class BaseStore implements FlagDelegate {

    public abstract String getString(String key, @Nullable String defValue);

    public abstract boolean putInt(String key, int value);

    public abstract boolean putDouble(String key, double value);

    public abstract boolean putBytes(String key, @Nullable byte[] value);

    @Override
    public abstract boolean readFlag(String key, boolean defValue);

    public abstract boolean putLong(String key, long value);

    public abstract boolean putString(String key, @Nullable String value);

    @Override
    public abstract boolean writeFlag(String key, boolean value);

    public abstract double getDouble(String key, double defValue);

    public abstract long getLong(String key, long defValue);

    public abstract byte[] getBytes(String key, @Nullable byte[] defValue);

    public abstract int getInt(String key, int defValue);
}
