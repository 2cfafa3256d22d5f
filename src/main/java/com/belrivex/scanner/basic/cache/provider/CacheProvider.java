/*
 * Stores key-value pairs in the SharedPreferences file PREFS for callers that reach it by content
 * URI, such as CacheProviderHandler; the key is the URI's last path segment. Each call opens the
 * preferences and works on them directly, so the provider holds no state of its own.
 */
package com.belrivex.scanner.basic.cache.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Cross-process key-value store: the other processes reach the main process's store, "FY1Zp",
 * through this provider. Path segment 1 is the key; an insert keeps the value with the put of its type;
 * a query returns one row (the stored value) or none.
 */
public class CacheProvider extends ContentProvider {
    static final String PREFS = "FY1Zp";
    static final String COLUMN_VALUE = "value";

    private SharedPreferences prefs() {
        Context c = getContext();
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static String keyOf(Uri uri) {
        return uri.getLastPathSegment();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String key = keyOf(uri);
        MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN_VALUE});
        SharedPreferences p = prefs();
        // A missing key gives an empty cursor, which CacheProviderHandler reads as null and
        // replaces with its default.
        if (key != null && p.contains(key)) {
            // The row keeps the value's stored type; read as text, an Integer 5 comes back as "5".
            cursor.addRow(new Object[]{p.getAll().get(key)});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String key = keyOf(uri);
        if (key == null || values == null) return null;
        Object value = values.get(COLUMN_VALUE);
        SharedPreferences.Editor editor = prefs().edit();
        // Integer, Long and Boolean keep their own type; anything else is stored as text.
        if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, values.getAsString(COLUMN_VALUE));
        // commit blocks until the write is persisted, so the value is saved before insert returns.
        editor.commit();
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String key = keyOf(uri);
        if (key == null) return 0;
        prefs().edit().remove(key).commit();
        // Reports 1 even when the key was absent.
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return insert(uri, values) == null ? 0 : 1;
    }
}
