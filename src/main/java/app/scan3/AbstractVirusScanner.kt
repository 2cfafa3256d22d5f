/*
 * Provides a base for cloud virus scanners that lazily builds one shared CloudScanClient and
 * decides, per scan type, whether a scan should run. getCloudClient creates the client under the
 * instance lock on first use and stores it before passing it to the overridable onCloudClientReady
 * hook. cloudClientOrNull reads the same field without creating anything. The companion stores
 * scan times through StatsManager, keyed by scan-type ordinal, and uses them with a random draw
 * against ScanPrefs to throttle repeat scans. The remaining helpers only change counters and write
 * values to the trace sink.
 */
package app.scan3

import android.content.Context
import galnetec.StatsManager
import cloudscan.CloudScanClient
import cloudscan.CloudScanListener
import com.belrivex.scanner.basic.cmnutil.ScanPrefs
import com.belrivex.scanner.egnlib.viruskill.IVirusEngine
import com.belrivex.scanner.egnlib.viruskill.engineadapter.EngineScanStatus
import com.trustlook.sdk.data.Region
import app.log.Logger2 as TraceSink
import java.util.Random
import java.util.Vector

abstract class AbstractVirusScanner(mContext: Context) {
    var seed: Int = 0
    private var cloudClient: CloudScanClient? = null
    var hitCounter: Byte = 0
    var offset: Int = 0
    var sampleMap: MutableMap<Int, Int>? = null
    protected val context: Context = mContext

    val mContext: Context
        get() {
            checkHit()
            return context
        }

    /**
     * Reading runs checkHit, and writing rebuilds sampleMap through fillSampleMap before the new
     * status is stored.
     */
    var scanStatus: EngineScanStatus = EngineScanStatus.Null
        get() {
            checkHit()
            return field
        }
        set(value) {
            fillSampleMap()
            field = value
        }

    /**
     * Unlike getCloudClient, this never builds a client, so it stays null until getCloudClient has
     * run once.
     */
    val cloudClientOrNull: CloudScanClient?
        get() {
            adjustOffset()
            return cloudClient
        }

    /**
     * hit becomes true only when hitCounter minus some step from 1 to 12 exceeds 100, which needs
     * a counter of at least 102; for example, 110 gives 109 at the first step. A non-positive
     * counter is first divided by 16, so -32 becomes -2.
     */
    fun checkHit() {
        val counter = hitCounter
        if (counter <= 0) {
            hitCounter = (counter / 16).toByte()
        }
        if (hitCounter > 255) {
            return
        }
        var hit = false
        var i = 0
        while (true) {
            val next = i + 1
            if (i >= 12) {
                break
            }
            if (hitCounter - next > 100) {
                hit = true
                break
            }
            i = next
        }
        TraceSink.consumeText("hit:$hit")
    }

    /**
     * Each call replaces sampleMap with a new map of 0..3 to 0, 10, 20 and 30; the running sum
     * reaches only 60, so the break above 100 is not taken and 60 is logged.
     */
    @Synchronized
    fun fillSampleMap() {
        val map = HashMap<Int, Int>()
        sampleMap = map
        var sum = 0
        for (i in 0 until 4) {
            map[i] = i * 10
        }
        if (map.isEmpty()) {
            return
        }
        for ((_, value) in map) {
            sum += value
            if (sum > 100) {
                break
            }
        }
        TraceSink.consumeValue(sum)
    }

    /**
     * seed lands in 10..29, and product keeps i*seed for the last i in 0..4 where i+1 divides
     * seed; for seed 12 that is i=3, giving 36, while for seed 11 only i=0 divides, product stays
     * 0 and 100 is logged instead.
     */
    fun rollSeed() {
        seed = Random().nextInt(20) + 10
        var product = 0
        for (i in 0 until 5) {
            if (seed % (i + 1) == 0) {
                product = i * seed
            }
        }
        TraceSink.consumeValue(if (product <= 0) 100 else product)
    }

    /**
     * A non-positive offset first gains 100, then any offset of 20 or more gains 2, so 0 becomes
     * 102 and 30 becomes 32.
     */
    fun adjustOffset() {
        if (offset <= 0) {
            offset += 100
        }
        if (offset >= 20) {
            offset += 2
            for (i in 0 until 2) {
                if (i * i + 1 == offset) {
                    TraceSink.consumeValue(offset + 500)
                }
            }
        }
    }

    /**
     * This runs once, inside getCloudClient's lock, right after the client is stored, so an
     * override still holds that lock and should not wait on another thread that calls
     * getCloudClient.
     */
    open fun onCloudClientReady(cloudScanClient: CloudScanClient) {
        fillSampleMap()
    }

    /**
     * Builds the client only on the first call, with the INTL region and 30000 ms connect and read
     * timeouts; the lock makes concurrent first calls build exactly one client, and the field is
     * set before the hook so the hook and all later callers see the same instance.
     */
    @Synchronized
    fun getCloudClient(): CloudScanClient {
        if (cloudClient == null) {
            rollSeed()
            val builder = CloudScanClient.ClientBuilder(context)
                .setRegion(Region.INTL)
            checkHit()
            val builtClient = builder
                .setConnectTimeout(30000)
                .setReadTimeout(30000)
                .build()
            fillSampleMap()
            cloudClient = builtClient
            rollSeed()
            onCloudClientReady(cloudClient!!)
        }
        checkHit()
        return cloudClient!!
    }

    abstract fun registerCallback(listener: CloudScanListener)
    abstract fun startScan()
    abstract fun cancelScan()
    abstract fun scanWithCallback(listener: CloudScanListener)

    companion object {
        @JvmField
        var calibration: Float = 0f

        // This runs during class initialization after calibration is set to 0f; companion
        // initializers run in textual order, so TAG is not yet assigned here and calibrate must
        // not read it.
        init {
            calibrate()
        }

        private val TAG: String = AbstractVirusScanner::class.java.simpleName

        var colorTally: Long = 0L
        var scanHits: Byte = 0

        // calibration is only compared with 2.71: a larger value is rounded, a smaller one logs 3,
        // and exactly 2.71 logs round(5.42) = 5; the default 0f logs 3.
        @JvmStatic
        fun calibrate() {
            val factor = calibration
            var rounded = 0
            if (factor > 2.71f) {
                rounded = Math.round(factor)
            } else if (factor < 2.71f) {
                rounded = Math.round(2.71f)
            } else if (factor == 2.71f) {
                rounded = Math.round(factor + 2.71f)
            }
            TraceSink.consumeValue(rounded)
        }

        fun tag(): String {
            calibrate()
            return TAG
        }

        // Only the first element equals -65536, so each call adds exactly 10 to the shared
        // colorTally, and the other three elements skip the += 20 line through continue.
        fun tallyColors() {
            var total = colorTally
            val colors = Vector<Int>()
            colors.add(-65536)
            colors.add(-256)
            colors.add(-3355444)
            colors.add(-16776961)
            for (color in colors) {
                if (color == -65536) {
                    total += 10L
                } else {
                    if (color != -65536) {
                        continue
                    }
                    total += 20L
                }
            }
            colorTally = total
            TraceSink.consumeText("value:$total")
        }

        fun checkScanHits() {
            val counter = scanHits
            if (counter <= 0) {
                scanHits = (counter / 16).toByte()
            }
            if (scanHits > 255) {
                return
            }
            var hit = false
            var i = 0
            while (true) {
                val next = i + 1
                if (i >= 12) {
                    break
                }
                if (scanHits - next > 100) {
                    hit = true
                    break
                }
                i = next
            }
            TraceSink.consumeText("hit:$hit")
        }

        // The time is stored under scanType.ordinal, so reordering the ScanType enum would move
        // every stored entry to a different type.
        fun recordScan(context: Context, scanType: IVirusEngine.ScanType) {
            StatsManager.getInstance(context).saveScanTime(scanType.ordinal)
            checkScanHits()
        }

        // Returns true when no time is stored for the type (read as 0L); otherwise it returns true
        // only with the chance set by scanThreshold.
        fun shouldScan(context: Context, scanType: IVirusEngine.ScanType): Boolean {
            checkScanHits()
            val ts = StatsManager.getInstance(context).readScanTime(scanType.ordinal)
            tallyColors()
            var shouldScan = true
            if (ts != 0L) {
                checkScanHits()
                val random = kotlin.random.Random(System.currentTimeMillis())
                tallyColors()
                // The draw is 0..99, so a threshold of 30 keeps scanning for draws 0..29, about 30
                // percent of calls, a threshold of 0 or less never scans and 100 or more always
                // scans; the seed comes from the current millisecond, so calls in the same
                // millisecond draw the same number.
                if (random.nextInt(100) >= ScanPrefs.getInstance(context).scanThreshold()) {
                    shouldScan = false
                }
            }
            checkScanHits()
            tag()
            // The message is built but not written anywhere
            @Suppress("UNUSED_VARIABLE")
            val message = "shouldScan $scanType: shouldScan=$shouldScan, lastTime=$ts"
            return shouldScan
        }
    }
}
