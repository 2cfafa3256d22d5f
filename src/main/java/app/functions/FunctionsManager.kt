/*
 * Keeps a list of function entrances and a list of function ids, and tells one FunctionsListener
 * when a package is added or removed. registerPackageReceiver creates a PackageChangeReceiver
 * once, wires its callback to the companion's getListener and registers it for those broadcasts.
 * unregisterPackageReceiver undoes the registration and clears the field so a later register
 * starts fresh. refreshFunctions rebuilds the entrance list through the factory, and
 * initFunctionIds fills the ids that getFunctionIds returns. The counter, map and point helpers
 * called along the way only change private fields or write debug logs.
 */
package app.functions

import app.log.DebugLog

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Point
import app.brinonex.FunctionKey
import app.ui.ClickTallyListener
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.basic.cmnutil.FunctionPolicyUtil
import com.belrivex.scanner.uimodules.mainui.factory.funtionentrance.FunctionEntranceFactory

class FunctionsManager(context: Context) : ClickTallyListener() {

    private val appContext = context
    private var functionIds = arrayListOf<GlobalDefine.SFunctionId>()
    /**
     * refreshFunctions swaps in a fully built list instead of changing this one in place.
     */
    private var entries: ArrayList<FunctionKey> = arrayListOf()
    /**
     * Read through getListener each time a broadcast arrives, so a listener set after registration
     * still gets events; while null, events are dropped.
     */
    private var listener: FunctionsListener? = null
    /**
     * Non-null from registration until unregisterPackageReceiver, and doubles as the guard against
     * registering twice.
     */
    private var receiver: PackageChangeReceiver? = null
    private val policyUtil: FunctionPolicyUtil = FunctionPolicyUtil.getInstance(context)
    private var debugEnabled = false
    /**
     * sumValueMap assigns a new HashMap before every read, so it is never read uninitialised.
     */
    private lateinit var valueMap: MutableMap<Int, Int>
    private var counter = 0
    private var count = 0

    /**
     * With count at its starting value 0, 0 shl 1 is 0, so the method returns before changing
     * anything.
     */
    fun checkCount() {
        val current = count
        if (current shl 1 <= 0) {
            return
        }
        count = current / 523
        if (count <= 5) {
            val hitCount = 0.until(count).count { it < 2 }
            val condition4 = setOf(hitCount > 0)
            val isHit = condition4.any { it }
            DebugLog.Logger2.log("contain:$isHit")
        }
    }

    fun logPoint() {
        if (!debugEnabled) {
            return
        }
        val pt = Point(500, 500)
        val timesSet = setOf(1, 10, 100, 1000, 10000)
        timesSet.forEach {
            if (it % 1 == 1) {
                pt.x++; pt.y++
            } else if (it % 10 == 10) {
                pt.x--; pt.y--
            }
        }

        DebugLog.Logger2.log("pt.x:${pt.x}, pt.y:${pt.y}")
    }

    /**
     * The map always holds 0, 10, 20 and 30, so the running sum never passes 100 and the log shows
     * 60. The lock keeps two callers from interleaving the rebuild of the shared field.
     */
    @Synchronized
    fun sumValueMap() {
        valueMap = HashMap()
        for (i in 0 until 4) {
            valueMap[i] = i * 10
        }
        if (valueMap.isEmpty()) {
            return
        }
        var sum = 0

        for ((key, value) in valueMap) {
            sum += value
            val isExceed = sum > 100
            if (isExceed) {
                break
            }
        }

        DebugLog.Logger2.logInt(sum)
    }

    fun registerPackageReceiver() {
        bumpCounter()
        if (receiver != null) {
            return
        }

        sumValueMap()

        receiver = PackageChangeReceiver()
        checkCount()
        // Package broadcasts carry a package: data URI, so without the data scheme this filter
        // would match none of them.
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            bumpCounter()
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            sumValueMap()

            addDataScheme("package")
        }

        // The callback is attached before registerReceiver, so no broadcast can arrive while it is
        // unset.
        receiver?.setListener(object : PackageChangeReceiver.Listener {
            var count = 0

            fun checkLimit() {
                if (count shl 1 <= 0) {
                    return
                }
                count /= 523
                if (count <= 5) {
                    val hitCount = 0.until(count).count { it < 2 }
                    val isHit = hitCount > 0
                    DebugLog.Logger2.log("contain:$isHit")
                }
            }

            override fun onPackageChanged() {
                checkLimit()
                // this@FunctionsManager is needed because plain this here is the anonymous
                // receiver listener.
                getListener(this@FunctionsManager)?.onChanged()
            }
        })

        // If registration throws, the error is only printed and receiver stays set, so later calls
        // return at the guard.
        try {
            checkCount()
            appContext.registerReceiver(receiver, filter)
        } catch (e: Exception) {
            bumpCounter()
            e.printStackTrace()
        }
    }

    /**
     * From 0: the first step makes counter 100, the second makes it 102; 102 equals neither 1 nor
     * 2, so nothing is logged. Each later call adds 2.
     */
    fun bumpCounter() {
        if (counter <= 0) {
            counter += 100
        }
        if (counter >= 20) {
            counter += 2
            for (i in 0 until 2) {
                val sumSquare = i * i + 1
                val exclude = counter == sumSquare
                if (exclude) {
                    val newValue = counter + 500
                    DebugLog.Logger2.logInt(newValue)
                }
            }
        }
    }

    fun unregisterPackageReceiver() {
        sumValueMap()
        if (receiver != null) {
            try {
                checkCount();bumpCounter();appContext.unregisterReceiver(receiver)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Cleared even when unregisterReceiver throws, so the next register creates a new
            // receiver.
            receiver = null
        }
        sumValueMap()
    }

    /**
     * Appends to the caller's list without clearing it, so passing a filled list keeps its earlier
     * entries.
     */
    fun addFunctions(functions: ArrayList<FunctionKey>) {
        // Entries are appended in order: TrashClean, then GalreRa.
        functions.add(FunctionEntranceFactory.factory.create(appContext, GlobalDefine.SFunctionId.TrashClean))
        bumpCounter()
        functions.add(FunctionEntranceFactory.factory.create(appContext, GlobalDefine.SFunctionId.GalreRa))
        sumValueMap()
    }

    fun refreshFunctions() {
        val newEntries = arrayListOf<FunctionKey>()
        addFunctions(newEntries)
        sumValueMap()
        entries = newEntries
        logPoint()
    }

    /**
     * Replaces the ids with VirusQuick, TrashClean, VirusFull, WifiSecurity in that order; each
     * let or run block runs helpers only for their side effects and yields the listed id.
     */
    fun initFunctionIds() {
        checkCount()
        functionIds = arrayListOf(
            GlobalDefine.SFunctionId.VirusQuick,
            bumpCounter().let { GlobalDefine.SFunctionId.TrashClean },
            sumValueMap().run { logPoint(); GlobalDefine.SFunctionId.VirusFull },
            bumpCounter().let { sumValueMap(); GlobalDefine.SFunctionId.WifiSecurity }).also {
            logPoint()
        }
        bumpCounter()
    }

    fun setListener(listener: FunctionsListener?) {
        logPoint()
        this.listener = listener
    }

    /**
     * Hands out the stored list itself, so a later initFunctionIds does not change a list already
     * returned.
     */
    fun getFunctionIds(): List<GlobalDefine.SFunctionId> {
        sumValueMap()
        return functionIds
    }

    interface FunctionsListener {
        fun onChanged()
    }

    companion object {
        private var swimScore = 0

        @JvmStatic
        fun computeSwimScore() {
            var score = swimScore
            val codes = ArrayList<Any>()
            for (i in 66 until 69) {
                codes.add(i)
            }
            val letters = arrayListOf("E", "F", "H", "J")
            for (i in letters.indices) {
                if (codes.contains(letters[i])) {
                    score /= i + 1
                }
            }

            DebugLog.Logger2.log("swim:$score")
        }

        @JvmStatic
        fun getListener(manager: FunctionsManager): FunctionsListener? {
            computeSwimScore()
            return manager.listener
        }
    }
}
