/*
 * Typed getters and setters over CacheProvider's content URIs. Each put goes through write as an
 * Integer, Long, Boolean or String. Each get reads the value back as text and parses it, and a
 * missing key, a failing call or unparseable text yields the caller's default.
 */
package com.belrivex.scanner.basic.cache.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

/**
 * Client of CacheProvider: typed get/put. The provider keeps each value with its type, as FilePrefStore
 * does (a double as its long bits, bytes as Base64 text); a read gets the value as text.
 */
public class CacheProviderHandler {
    private final ContentResolver resolver;
    private final Uri base;

    public CacheProviderHandler(Context context) {
        resolver = context.getContentResolver();
        base = Uri.parse("content://" + context.getPackageName() + ".cacheprovider/kv");
    }

    private String read(String key) {
        // appendPath encodes the key as one segment and the provider's getLastPathSegment decodes
        // it, so a key holding a slash still arrives whole.
        try (Cursor c = resolver.query(base.buildUpon().appendPath(key).build(), null, null, null, null)) {
            if (c != null && c.moveToFirst()) return c.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void write(String key, Object value) {
        try {
            Uri uri = base.buildUpon().appendPath(key).build();
            // A null value, from putString or putBytes, deletes the key instead.
            if (value == null) {
                resolver.delete(uri, null, null);
            } else {
                ContentValues cv = new ContentValues();
                if (value instanceof Integer) cv.put(CacheProvider.COLUMN_VALUE, (Integer) value);
                else if (value instanceof Long) cv.put(CacheProvider.COLUMN_VALUE, (Long) value);
                else if (value instanceof Boolean) cv.put(CacheProvider.COLUMN_VALUE, (Boolean) value);
                else cv.put(CacheProvider.COLUMN_VALUE, (String) value);
                resolver.insert(uri, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getString(String key, String defValue) {
        String v = read(key);
        return v != null ? v : defValue;
    }

    public void putString(String key, String value) {
        write(key, value);
    }

    public int getInt(String key, int defValue) {
        String v = read(key);
        try {
            // Text that is not an int, such as "true" from a Boolean, falls back to the default.
            return v != null ? Integer.parseInt(v) : defValue;
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public void putInt(String key, int value) {
        write(key, value);
    }

    public long getLong(String key, long defValue) {
        String v = read(key);
        try {
            return v != null ? Long.parseLong(v) : defValue;
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public void putLong(String key, long value) {
        write(key, value);
    }

    public double getDouble(String key, double defValue) {
        String v = read(key);
        try {
            // putDouble(1.0) stores the Long 4607182418800017408; read back as that text, it
            // parses and converts to 1.0 again.
            return v != null ? Double.longBitsToDouble(Long.parseLong(v)) : defValue;
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public void putDouble(String key, double value) {
        write(key, Double.doubleToRawLongBits(value));
    }

    public boolean getBoolean(String key, boolean defValue) {
        String v = read(key);
        // parseBoolean never throws: any text but "true", ignoring case, reads as false rather
        // than as the default.
        return v != null ? Boolean.parseBoolean(v) : defValue;
    }

    public void putBoolean(String key, boolean value) {
        write(key, value);
    }

    public byte[] getBytes(String key, byte[] defValue) {
        String v = read(key);
        if (v == null) return defValue;
        try {
            // Text that is not valid Base64 throws here, and the default is returned.
            return Base64.decode(v, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return defValue;
        }
    }

    public void putBytes(String key, byte[] value) {
        write(key, value == null ? null : Base64.encodeToString(value, Base64.NO_WRAP));
    }
}
