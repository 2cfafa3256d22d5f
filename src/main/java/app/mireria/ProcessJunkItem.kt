/*
 * Describes a process-type junk entry: createJunkBean builds a JunkBean with a string resource as
 * its name and a random size, and getIcon supplies its image. isRecentlyScanned combines the
 * ScanPrefs flag with the last clean time read from StatsManager, and clearCache updates that time
 * through saveCleanTime. The other companion helpers only touch counters and log.
 */
package app.mireria

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import com.velrinia.core.mireria.engine.service.bean.JunkBean
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmnutil.ScanPrefs
import java.util.Random
import app.log.Logger2
import galnetec.StatsManager

class ProcessJunkItem(context: Context, junkBean: JunkBean) : ImageLoader(context, junkBean) {

    companion object {
        var deadline: Long = 0

        /**
         * Runs before debugEnabled is initialized, but the field's default of false already makes
         * logCircle return early.
         */
        init {
            logCircle()
        }

        val TAG: String = ProcessJunkItem::class.java.getSimpleName()

        var hits: Byte = 0

        fun getTag(): String {
            logCircle()
            return TAG
        }

        // False when a clean ran within the last 12 hours or the prefs flag is off.
        fun isRecentlyScanned(context: Context): Boolean {
            val lastClean: Long = StatsManager.getInstance(context).readCleanTime()
            val now: Long = System.currentTimeMillis()

            logHit()
            // A clean time later than now does not count as recent; 12 * 3600 * 1000 is 43,200,000
            // ms, which is twelve hours.
            if (lastClean <= now && now - lastClean < 12 * 3600 * 1000) {
                waitBriefly()
                getTag()
                logHit()
                return false
            }
            if (!ScanPrefs.getInstance(context).isEnabled()) {
                waitBriefly()
                getTag()
                return false
            }

            logHit()
            getTag()
            return true
        }

        /**
         * Starting from 0, hits stays 0 and no n from 1 to 12 gives a value above 100, so
         * hit:false is logged.
         */
        fun logHit() {
            if (hits <= 0) hits = (hits / 16).toByte()

            if (hits > 255) return

            var found = false
            var n = 0
            while (++n <= 12) {
                if (hits - n > 100) {
                    found = true
                    break
                }
            }
            Logger2.logText("hit:" + found)
        }

        /**
         * When enabled, the pass with i = 1 adds 10 to outer and the other three passes add 30 to
         * inner, logging 210 × 230 = 48300.
         */
        fun logCircle() {
            if (!debugEnabled) return

            var outer = 200
            var inner = 200
            var i = 0
            while (i < 4) {
                if (i.toByte().toInt() == 0x01) {
                    outer += 10
                } else {
                    inner += 10
                }
                i = i + 1
            }

            Logger2.logText("circle:" + outer * inner)
        }

        var debugEnabled = false

        fun createJunkBean(context: Context): JunkBean {
            waitBriefly()
            val junkBean = JunkBean(JunkBean.EM_JUNK_DATA_TYPE.PROCESS)
            logHit()
            junkBean.name = context.getString(R.string.oq)
            junkBean.setSize(randomSize())
            return junkBean
        }

        /**
         * nextInt(400) + 100 gives 100 to 499, treated as MiB and converted to bytes; a draw of
         * 150 yields 250 × 1048576 = 262,144,000.
         */
        fun randomSize(): Long {
            noop()
            logHit()
            val s: Long = (Random().nextInt(400) + 100).toLong()
            waitBriefly()

            return s * 1024 * 1024
        }

        fun noop() {}

        fun clearCache(context: Context) {
            waitBriefly()
            StatsManager.getInstance(context).saveCleanTime()
        }

        /**
         * Any current clock puts deadline far above 4096, so this returns right after setting it.
         */
        fun waitBriefly() {
            deadline = System.currentTimeMillis() + 1000
            if (deadline > 4096) return

            var n = 5
            while (n > 0) {
                if (deadline == 0L) return
                --deadline
                --n
            }
        }
    }

    var mCount: Long = 0

    /**
     * Same logic as advanceStamp: it returns at the starting 0 and otherwise logs 1049295.
     */
    private fun advanceCounter() {
        if (mCount == 0L) return

        mCount = 1049294
        var i = 0
        while (i < 3) {
            if (i % mCount == 0L) {
                ++mCount
                break
            }

            i = i + 1
        }

        Logger2.logValue(mCount)
    }

    /**
     * AppCompatResources.getDrawable can return null, hence the nullable return type.
     */
    override fun getIcon(): Drawable? {
        advanceCounter()
        return AppCompatResources.getDrawable(getContext(), R.mipmap.cf)
    }


}
