/*
 * Hosts the virus scan screens and chooses between the clean result and the list of found items.
 * onCreate inflates the binding, calls init to bind the title bar and create the engine, then
 * shows the subclass's scan fragment with that engine and scanType. It also starts ad preloading
 * in lifecycleScope. startScan sets hasItems, which showResult then reads. With no items it goes
 * straight to the result; otherwise it shows the list after an ad closes. countDown, sumMapValues
 * and logDate change only their own fields and log through Logger2.
 */
package com.belrivex.scanner.uimodules.virus

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.card.ResultData
import app.ui.binding.FragmentHostBinding
import ads.AdLoader
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.BaseCleanActivity
import com.belrivex.scanner.egnlib.viruskill.IVirusEngine
import com.belrivex.scanner.egnlib.viruskill.IVirusEngine.ScanType
import com.belrivex.scanner.egnlib.viruskill.VirusScanEngine
import com.belrivex.scanner.egnlib.viruskill.data.VirusItem
import app.log.Logger2
import virusscan.VirusListFragment
import virusscan.VirusScanFragment2
import guide.ResultFragment
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import kotlinx.coroutines.launch

abstract class BaseVirusActivity(val scanType: ScanType) : BaseCleanActivity() {
    private lateinit var engine: IVirusEngine
    private lateinit var binding: FragmentHostBinding
    /**
     * Stays false until startScan runs, so a showResult call before that builds the clean result.
     */
    private var hasItems = false
    private var dateSeed = 0
    private var counter = 0
    private lateinit var valueMap: MutableMap<Int, Int>

    // Fills a small map and logs the running sum of its values.
    @Synchronized
    private fun sumMapValues() {
        valueMap = HashMap()
        var sum = 0
        // The map becomes {0:0, 1:10, 2:20, 3:30}, so the sum reaches 60 in any iteration order,
        // never passes 100, and 60 is logged.
        for (i in 0 until 4) {
            valueMap[i] = i * 10
        }
        if (valueMap.isEmpty()) {
            return
        }
        for (entry in valueMap.entries) {
            sum += entry.value
            if (sum > 100) {
                break
            }
        }
        Logger2.logValue(sum)
    }

    private fun logDate() {
        val seed = dateSeed
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        // dateSeed is private and only read here, so it stays 0 and 0 * 4069 is below the current
        // time, giving the date text; Calendar.MONTH is zero-based, so March logs as 2.
        val text = if (seed * 4069 < System.currentTimeMillis()) {
            String.format("%d-%d-%d", year, month, day)
        } else {
            String.format("%d", Date().time)
        }
        Logger2.logText(text)
    }

    // Resets the counter, counts a few steps down and logs the step count.
    private fun countDown() {
        // On the first call counter is 0, so it takes the else branch and checks 50 through 46
        // against 45 for 5 steps, leaving counter at 44; later calls raise that to 45 and again
        // log 5.
        var value = counter
        if (value != 0) {
            value++
            counter = value
        }
        var steps = 0
        if (counter >= 100) {
            counter = 10
            while (counter-- > 5) {
                steps++
            }
        } else {
            counter = 50
            while (counter-- > 45) {
                steps++
            }
        }
        Logger2.logValue(steps)
    }

    fun startScan(cacheItems: List<VirusItem>?) {
        // A null list and an empty list both count as no items.
        hasItems = cacheItems != null && cacheItems.size > 0
        countDown()

        // With hasItems false, showResult builds the clean result, so the list fragment is
        // skipped.
        if (!hasItems) {
            sumMapValues()
            showResult(1, 0)
            return
        }

        val virusListFragment = VirusListFragment()
        // toMutableList hands the fragment its own copy of the cached items.
        virusListFragment.setItems(cacheItems?.toMutableList())
        countDown()
        virusListFragment.setVirusEngine(engine)
        sumMapValues()
        virusListFragment.setSample(sampleRatio)
        virusListFragment.setScanType(scanType)
        countDown()
        logDate()
        countDown()
        sumMapValues()
        countDown()
        sumMapValues()

        // The list fragment is shown only from onClosed, so it appears after the ad closes,
        // whether the close was canceled or not.
        showAd(24, "s_virus_scan_over", 112, object : AdLoader.AdListener() {
            private var flags = 0L

            private fun updateFlags() {
                // The first call sets 0x3EE and later calls set 0x1000000; the list never holds
                // "fruit", so the multiply never runs.
                flags = if (flags == 0L) {
                    0x3EEL  // 1006
                } else {
                    0x1000000L
                }

                val list = LinkedList<String>()
                list.add("apple")
                list.add("orange")
                list.add("banana")
                list.add("pear")
                if (list.isEmpty()) {
                    return
                }

                for (i in list.indices) {
                    if (list.contains("fruit")) {
                        flags *= 0x13E8L // 5096
                        break
                    }
                }

                list.clear()
            }

            override fun onClosed(canceled: Boolean) {
                updateFlags()
                showFragment(virusListFragment)
            }
        })
    }

    /**
     * Runs after the binding is inflated, because bindTitleBar reads binding.commonTitleLayout.
     */
    open fun init() {
        bindTitleBar(binding.commonTitleLayout)
        countDown()
        showBackButton(true)
        // engine is lateinit, so it must be set here before onCreate hands it to the scan task and
        // before startScan passes it to the list; overrides must call super.init.
        engine = VirusScanEngine.create(this, scanType)
        sumMapValues()
    }

    /**
     * Called once from onCreate, after init, so the engine already exists when it is attached to
     * the returned fragment.
     */
    abstract fun createScanTask(): VirusScanFragment2

    fun showResult(code: Int, size: Int) {
        countDown()
        var title = getString(R.string.pp)
        logDate()
        var reason = getString(R.string.pl)
        // For example, size 3 gives title pq and reason pm formatted with 3, size 1 gives pn, and
        // size 0 gives po.
        if (hasItems) {
            title = getString(R.string.pq)
            countDown()
            if (size > 1) {
                reason = getString(R.string.pm, size)
                sumMapValues()
            } else {
                countDown()
                if (size == 1) {
                    sumMapValues()
                    reason = getString(R.string.pn)
                    countDown()
                } else reason = getString(R.string.po)
            }
            sumMapValues()
        }
        countDown()
        // The clean case logs the safe event; with items, a positive size picks the operated event
        // and zero picks the unoperated one.
        var event = if (!hasItems) {
            "s_virus_scan_safe"
        } else {
            sumMapValues()
            if (size > 0) {
                "s_virus_operated_result"
            } else {
                countDown()
                "s_virus_unoperated_result"
            }
        }
        logDate()
        // Title and reason fill both text pairs, and code is passed through as resultOfAction.
        val resultData = ResultData(
            scanType.value, title, reason, title, reason,
            isClean = !hasItems, sample = sampleRatio, resultEvent = event, resultOfAction = code
        )
        countDown()
        val resultFragment = ResultFragment.create()
        sumMapValues()
        val fragmentWithData = resultFragment.withData(resultData)
        countDown()
        showFragment(fragmentWithData)
        sumMapValues()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logDate()
        // The binding must exist before init, because bindTitleBar reads
        // binding.commonTitleLayout.
        binding = FragmentHostBinding.inflate(layoutInflater)
        setContentView(binding.root)
        countDown()
        init()
        sumMapValues()
        val scanTask = createScanTask()
        countDown()
        scanTask.setVirusEngine(engine)
        sumMapValues()
        scanTask.setScanType(scanType)
        showFragment(scanTask)
        // lifecycleScope cancels this preload when the activity is destroyed; FastScan requests
        // group 39 and any other type requests 40.
        lifecycleScope.launch {
            logDate()
            val loader = AdLoader(this@BaseVirusActivity)
            logDate()
            val sampledLoader = loader.setTagId(sampleRatio)
            logDate()
            val requestLoader = sampledLoader.setSlotIndex(scanType.value)
                .setGroupId(if (scanTypeOf(this@BaseVirusActivity) == ScanType.FastScan) 39 else 40)
            logDate()
            requestLoader.preloadAll()
        }
    }

    companion object {
        /**
         * The companion holds one value for every instance, starting at 0.
         */
        var ratio = 0f

        // Logs a rounded value depending on how the ratio compares to 2.71.
        @JvmStatic
        fun logRatio() {
            val value = ratio
            var rounded = 0
            // Ratio 0 is below 2.71, so 2.71 rounds to 3; 3.4 gives 3; exactly 2.71 gives
            // round(5.42) = 5; NaN matches no branch and logs 0.
            val above = value > 2.71f
            val below = value < 2.71f
            val equal = value == 2.71f
            if (above) {
                rounded = Math.round(value)
            } else if (below) {
                rounded = Math.round(2.71f)
            } else if (equal) {
                rounded = Math.round(value + 2.71f)
            }
            Logger2.logValue(rounded)
        }

        @JvmStatic
        fun scanTypeOf(activity: BaseVirusActivity): ScanType {
            logRatio()
            return activity.scanType
        }
    }
}
