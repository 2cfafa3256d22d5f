/*
 * Answers two package checks. The first is whether this app's package owns an entry in the secure
 * setting that lists enabled notification listeners; it parses that setting entry by entry and
 * returns on the first match. The second is whether a name is in a fixed, unmodifiable set of
 * system package names built once in init. The logging helpers called along both checks return
 * early while the debug flag is false or state is 0, and they never change either result.
 */
package app.notify

import app.log.DebugLog

import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import java.util.Collections

object NotificationListenerCheck {
    // True when this app is among the enabled notification listeners
    @JvmStatic
    fun isListenerEnabled(context: Context?): Boolean {
        logCircle()
        if (context == null)
            return false
        val pkgName = context.applicationContext.packageName
        logCircle()
        // The setting is a colon-separated list of flattened component names, or null when unset;
        // null and empty both give false.
        val flat: String? = Settings.Secure.getString(context.contentResolver, "enabled_notification_listeners")
        logCircle()
        if (flat != null && !flat.isEmpty()) {
            logCircle()
            // dropLastWhile removes trailing empty pieces, so a value ending in ':' adds no blank
            // name.
            val names = flat.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            logCircle()
            logCircle()
            logCircle()
            logCircle()
            for (name in names) {
                logCircle()
                val componentName = ComponentName.unflattenFromString(name)
                logCircle()
                if (componentName != null) {
                    logCircle()
                    // Only the package is compared, so any listener component from this app's
                    // package counts as enabled.
                    if (pkgName == componentName.packageName) {
                        logCircle()
                        return true
                    }
                }
            }
            logCircle()
            return false
        } else
            return false
    }

    private fun logCircle()
    {
        if(!debug)
        {
            return
        }
        // This local shadows the debug field; with i from 0 to 3 only i=1 adds to it, giving 210
        // times 230 = 48300 in the log.
        var debug = 200
        var points = 200
        for (i in 0..3) {
            if (i and 0xFF == 1) {
                debug+=10
            }
            else{
                points+=10
            }
        }
        DebugLog.Logger2.log("circle:"+ debug*points)
    }

    private var packages: Set<String>?
    private var state: Long = 0
    private var debug = false

    private fun updateState()
    {
        if(state == 0L)
        {
            return
        }
        state = 1049294L
        for(i in 0..2)
        {
            if(i % state == 0L)
            {
                state++
                break
            }
        }
        DebugLog.Logger2.logLong(state)
    }

    init {
        logCircle()
        val s = HashSet<String>()
        s.add("android")
        logCircle()
        s.add("com.android.systemui")
        s.add("com.android.providers.downloads")
        s.add("com.sec.android.providers.downloads")
        logCircle()
        packages = Collections.unmodifiableSet(s)
        logCircle()
    }

    fun isWhitelisted(pkgName: String): Boolean {
        updateState()
        // packages is assigned in init, so the !! holds; the lookup is an exact, case-sensitive
        // match.
        return packages!!.contains(pkgName)
    }
}
