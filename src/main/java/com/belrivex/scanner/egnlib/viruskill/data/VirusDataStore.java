package com.belrivex.scanner.egnlib.viruskill.data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.activity.ComponentActivity;

import com.trustlook.sdk.data.AppInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The threats found by the current scan, and the ignore list: items the user chose to keep are
 * left off every later scan's list.
 */
public class VirusDataStore {
    private static final String PREFS = "virus_ignore_list";
    private static final String KEY_IGNORED = "ignored";

    private final Context appContext;
    private final List<VirusItem> items = new ArrayList<>();

    public VirusDataStore(ComponentActivity activity) {
        appContext = activity.getApplicationContext();
    }

    public VirusItem toVirusItem(AppInfo info) {
        return new VirusItem(appContext, info);
    }

    /** Keeps the item when it is a threat that is not on the ignore list. */
    public synchronized void save(VirusItem item) {
        if (item != null && item.isThreat() && !isIgnored(item)) {
            items.add(item);
        }
    }

    /** A copy of the kept threats. */
    public synchronized List<VirusItem> getItems() {
        return new ArrayList<>(items);
    }

    public synchronized void clear() {
        items.clear();
    }

    public synchronized void remove(VirusItem item) {
        items.remove(item);
    }

    public void ignore(VirusItem item) {
        Set<String> ignored = new HashSet<>(prefs().getStringSet(KEY_IGNORED, new HashSet<>()));
        ignored.add(item.getKey());
        prefs().edit().putStringSet(KEY_IGNORED, ignored).apply();
        remove(item);
    }

    public boolean isIgnored(VirusItem item) {
        return prefs().getStringSet(KEY_IGNORED, new HashSet<>()).contains(item.getKey());
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
