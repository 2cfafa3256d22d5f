/*
 * Stores typed key-value pairs in one private SharedPreferences file, which the constructor opens
 * and every method then shares. Each put opens a fresh editor and calls commit, which writes
 * synchronously, so its boolean return tells the caller whether the write reached storage. Doubles
 * are written as the long of their raw bits and byte arrays as Base64 text with no line breaks.
 * getDouble and getBytes undo exactly those encodings, so a key must be read back by the method
 * family that wrote it.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.Nullable;

/**
 * BaseStore over a private SharedPreferences file. Doubles are kept as their long bits, bytes as
 * Base64 text.
 */
public class FilePrefStore extends BaseStore {
    private final SharedPreferences prefs;

    public FilePrefStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public String getString(String key, @Nullable String defValue) {
        return prefs.getString(key, defValue);
    }

    @Override
    public boolean putInt(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    @Override
    public boolean putDouble(String key, double value) {
        // Raw bits keep every double exactly, NaN payloads included, and longBitsToDouble in
        // getDouble reverses it; getLong on the same key returns the bits, not the number.
        return prefs.edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
    }

    @Override
    public boolean putBytes(String key, @Nullable byte[] value) {
        // A null array becomes a null string, which SharedPreferences treats as removing the key,
        // so a later getBytes returns its default.
        String text = value == null ? null : Base64.encodeToString(value, Base64.NO_WRAP);
        return prefs.edit().putString(key, text).commit();
    }

    @Override
    public boolean readFlag(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    @Override
    public boolean putLong(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    @Override
    public boolean putString(String key, @Nullable String value) {
        return prefs.edit().putString(key, value).commit();
    }

    @Override
    public boolean writeFlag(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    @Override
    public double getDouble(String key, double defValue) {
        if (!prefs.contains(key)) return defValue;
        // A key written by another type, for example with putInt, makes getLong throw
        // ClassCastException instead of falling back.
        return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToRawLongBits(defValue)));
    }

    @Override
    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    @Override
    public byte[] getBytes(String key, @Nullable byte[] defValue) {
        String text = prefs.getString(key, null);
        // Covers both a missing key and one removed by putBytes(key, null).
        if (text == null) return defValue;
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // Stored text that is not valid Base64 yields defValue rather than propagating the
            // exception.
            return defValue;
        }
    }

    @Override
    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }
}
