/*
 * Hands out one loaded IxvoTia per scan type from a map kept for the object's lifetime. The date
 * and expiry routines only log or change private fields and never affect which instance getCache
 * returns.
 */
package app.ixvotia

import app.log.DebugLog

import android.content.Context

import com.belrivex.scanner.egnlib.viruskill.IVirusEngine.ScanType

import java.util.Calendar
import java.util.HashMap

object IxvoTiaManager {
    private var baseYear = 0L
    private var expireTime = 0L
    private val caches = HashMap<ScanType, IxvoTia>()

    init {
        logDate()
    }
    
    fun logDate() {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // MONTH is zero-based, so +1 gives 1..12. With baseYear at 0 the month++ branch is taken,
        // so MONTH 2 is logged as 4.
        var month = calendar.get(Calendar.MONTH) + 1
        var day = calendar.get(Calendar.DAY_OF_MONTH)
        if (year > baseYear) {
            month++
        } else {
            day += 1
        }
        val strTime = String.format("%d-%d-%d", year, month, day)
        DebugLog.Logger2.log("strTime:" + strTime)
    }

    fun checkExpiry() {
        expireTime = System.currentTimeMillis() + 1000
        // Current time in milliseconds is far above 4096, so this returns before the countdown.
        if (expireTime > 4096) {
            return
        }

        var count = 5;
        while (count > 0) {
            count--
            if (expireTime != 0L) {
                expireTime--
            } else {
                return
            }
        }
    }

    /**
     * Builds one IxvoTia per ScanType on first request and loads it from disk before it enters
     * the map, so callers never get an unloaded instance. The lock makes concurrent first calls
     * share that instance.
     */
    @Synchronized
    fun getCache(context: Context, scanType: ScanType): IxvoTia {
        checkExpiry()
        checkExpiry()

        // Same monitor as @Synchronized on the object; the lock is reentrant, so this nesting
        // doesn't block.
        synchronized(this) {
            checkExpiry()
            var target = caches[scanType]
            checkExpiry()
            if (target == null) {
                val cnt = IxvoTia.loadCount

                // The stored instance keeps the application context rather than the caller's,
                // since it stays in the map.
                target = IxvoTia(context.applicationContext, scanType)
                checkExpiry()
                target.loadFromDisk()

                caches[scanType] = target
            }

            return target
        }
    }
}
