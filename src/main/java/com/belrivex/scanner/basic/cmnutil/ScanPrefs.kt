package com.belrivex.scanner.basic.cmnutil

import android.content.Context
import android.content.SharedPreferences

/**
 * Scan switches kept in preferences: whether the process (memory) junk item is shown, and the
 * percentage threshold used to sample scans.
 */
class ScanPrefs private constructor(context: Context) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("scan_prefs", Context.MODE_PRIVATE)

    fun isEnabled(): Boolean = prefs.getBoolean(KEY_ENABLED, true)

    fun setEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_ENABLED, enabled).apply()
    }

    fun scanThreshold(): Int = prefs.getInt(KEY_THRESHOLD, 100)

    companion object {
        private const val KEY_ENABLED = "process_junk_enabled"
        private const val KEY_THRESHOLD = "scan_threshold"

        @Volatile
        private var instance: ScanPrefs? = null

        @JvmStatic
        fun getInstance(context: Context): ScanPrefs =
            instance ?: synchronized(this) { instance ?: ScanPrefs(context).also { instance = it } }
    }
}
