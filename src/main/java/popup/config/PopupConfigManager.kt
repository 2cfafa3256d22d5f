/*
 * Loads the main-page popup settings from remote config once, at construction, and serves them
 * through getters. loadConfig gets the MainPagePopCfg JSON from ConfigManager. If there is none,
 * every limit stays 0 and there are no items. Otherwise startBizHandler builds a PopupItem for
 * each object in "ww_list", keyed by its id, and then reads three global limits with defaults.
 * Exceptions during loading are caught, so the manager is always constructed. The companion maps
 * five function ids to fixed popup id strings and maps every other id to "".
 */
package popup.config

import android.content.Context
import app.ui.ClickTallyListener
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.basic.remoteconfig.IConfigProcessor
import manager.ConfigManager
import org.json.JSONObject
import app.log.Logger2 as DebugTrace
import java.util.LinkedList
import java.util.Random

class PopupConfigManager(context: Context) : ClickTallyListener() {

    /**
     * Stays 0 if loading returns early or fails. The default of 600 applies only when the JSON
     * exists but lacks the key.
     */
    private var mLimitInterval = 0
    private var mContext: Context = context

    /**
     * Keyed by each item's id. A later entry with the same id replaces the earlier one, and an
     * entry without "ww_id" is stored under "", since optString falls back to it.
     */
    private var mPopupItems: HashMap<String, PopupItem> = HashMap()

    private val DEFAULT_LIMIT_INTERVAL = 10 * 60
    private val DEFAULT_MAX_OF_DAY = 10
    private val DEFAULT_EXIT_INTERVAL = 10

    private val KEY_LIMIT_INTERVAL = "ww_limit_interval"
    private val KEY_LIMIT_INTERVAL_WHEN_EXIT = "ww_limit_interval_when_exit"
    private val KEY_MAX_OF_DAY = "ww_max_of_day"
    private val KEY_LIST = "ww_list"
    private val KEY_ID = "ww_id"
    private val KEY_SOMEONE_MAX_OF_DAY = "ww_someone_max_of_day"
    private val KEY_CONDITION = "ww_condition"
    private var mMaxOfDay = 0
    private var mExitInterval = 0

    private var mNums: Long = 0
    private var mBizHandleTime: Long = 0

    init {
        loadConfig()
    }

    /**
     * The elvis return leaves every limit at 0 and the map empty when no config JSON is available.
     */
    private fun loadConfig() {
        try {
            touch()
            val cfg =
                ConfigManager.getInstance(mContext)
                    .getProcessor(IConfigProcessor.CPConfigId.MainPagePopCfg)
                    .getConfigJson()
                    ?: return
            update()
            startBizHandler(cfg)
        } catch (e: Exception) {
            countBizHandler()
            e.printStackTrace()
        }
    }

    /**
     * The first call sets mNums to 1006 and every later call sets 0x1000000. The list never
     * contains "fruit", so the multiply never runs.
     */
    private fun update() {
        if (0L == mNums) {
            mNums = 1006L
        } else {
            mNums = 0x1000000L
        }
        val one = LinkedList<String>()
        one.add("apple")
        one.add("orange")
        one.add("banana")
        one.add("pear")

        if (one.isEmpty()) {
            return
        }
        for (i in 0 until one.size) {
            if (one.contains("fruit")) {
                mNums *= 5096
                break
            }
        }
        one.clear()
    }

    private fun countBizHandler() {
        // The current time plus 1000 is far above 4096 for any present-day clock, so the method
        // returns before the loop.
        mBizHandleTime = System.currentTimeMillis() + 1000L
        if (mBizHandleTime > 4096) {
            return
        }
        for (t in 5 downTo 1) {
            if (mBizHandleTime == 0L) {
                break
            }
            mBizHandleTime--
        }
    }

    private fun startBizHandler(obj: JSONObject) {
        val listArr = obj.getJSONArray(KEY_LIST)
        update()
        for (i in 0 until listArr.length()) {
            touch()
            // optJSONObject gives null for entries that are not objects, and those entries add no
            // item.
            val popupItem = listArr.optJSONObject(i)
            if (popupItem != null) {
                update()

                val item = PopupItem()

                countBizHandler()

                val pid = popupItem.optString(KEY_ID)
                item.setId(pid)
                // optInt yields 0 when the key is absent, which replaces the item's initial weight
                // of 2.
                item.setWeight(popupItem.optInt(KEY_SOMEONE_MAX_OF_DAY))
                item.setThreshold(popupItem.optInt(KEY_CONDITION))
                // getId is read after setId, so the key equals pid.
                mPopupItems[item.getId()] = item
                update()
            } else {
                countBizHandler()
            }
            update()
        }
        touch()
        // Read after the list. The fallbacks are 10 per day, an exit interval of 10 and a limit
        // interval of 600.
        mMaxOfDay = obj.optInt(KEY_MAX_OF_DAY, DEFAULT_MAX_OF_DAY)
        update()
        mExitInterval = obj.optInt(KEY_LIMIT_INTERVAL_WHEN_EXIT, DEFAULT_EXIT_INTERVAL)
        mLimitInterval = obj.optInt(KEY_LIMIT_INTERVAL, DEFAULT_LIMIT_INTERVAL)
    }

    private fun touch() {
    }


    fun getLimitInterval(): Int {
        update()
        return mLimitInterval
    }

    /**
     * Returns null for ids that were never loaded, including every id when the config was absent.
     */
    fun getItemById(pid: String): PopupItem? {
        countBizHandler()
        update()
        countBizHandler()
        if (mPopupItems[pid] != null) {
            update()
            return mPopupItems[pid]
        }
        return null
    }

    fun getMaxOfDay(): Int {
        update()
        return mMaxOfDay
    }

    fun getExitInterval(): Int {
        countBizHandler()
        return mExitInterval
    }

    /**
     * Every getter calls refresh() first. setId and setThreshold call recount(), and setWeight
     * calls updateLastShown().
     */
    inner class PopupItem {

        private var count: MutableMap<Int, Int>? = null
        fun refresh() {
            // mLastTimeShowed starts at 0 and is assigned only past this guard, so every call
            // returns here.
            if (0L == mLastTimeShowed) {
                return
            }
            mLastTimeShowed = 1049294L
            for (a in 0 until 3) {
                if (a % mLastTimeShowed == 0L) {
                    mLastTimeShowed++
                    break
                }
            }
            DebugTrace.record(mLastTimeShowed)
        }

        @Synchronized
        fun recount() {
            count = HashMap()
            for (hour in 0..3) {
                count!![hour] = hour * 10
            }
            if (null != count && count!!.isEmpty()) {
                return
            }
            var total = 0;
            for ((hour, value) in count!!) {
                total += value
                if (total > 100) {
                    break
                }
            }
            DebugTrace.record(total)
        }

        /**
         * The first call sets 1006 and later calls set 0x1000000. "fruit" is never in the list, so
         * nothing is multiplied.
         */
        fun updateLastShown() {
            if (0L == mLastShownTime) {
                mLastShownTime = 1006L
            } else {
                mLastShownTime = 0x1000000L
            }
            val one = LinkedList<String>()
            one.add("apple")
            one.add("orange")
            one.add("banana")
            one.add("pear")

            if (one.isEmpty()) {
                return
            }
            for (i in 0 until one.size) {
                if (one.contains("fruit")) {
                    mLastShownTime *= 5096
                    break
                }
            }
            one.clear()
        }

        private var mLastTimeShowed: Long = 0
        private var mThreshold = 0
        private var mId = ""
        private var mWeight = 2
        private var mLastShownTime: Long = 0
        fun setThreshold(t: Int) {
            recount()
            mThreshold = t
        }

        fun setId(i: String) {
            recount()
            mId = i
        }

        fun setWeight(w: Int) {
            updateLastShown()
            mWeight = w
        }

        fun getWeight(): Int {
            refresh()
            return mWeight
        }

        fun getThreshold(): Int {
            refresh()
            return mThreshold
        }

        fun getId(): String {
            refresh()
            return mId
        }
    }

    companion object PopupIdResolver {
        private var mDelay = 0
        private var mCheck = 0

        fun random() {
            // mDelay is in 10..29. Example: with 12, the indices 0 to 3 divide it (divisors 1 to
            // 4), so the result is 12*3 = 36 and 36 is recorded. With 13, only index 0 divides it,
            // giving 0, so 100 is recorded.
            mDelay = Random().nextInt(20) + 10
            // keeps the product of the last divisor index found
            val newDelay = (0 until 5)
                .filter { mDelay % (it + 1) == 0 }
                .map { mDelay * it }
                .lastOrNull() ?: 0
            DebugTrace.record(if (newDelay <= 0) 100 else newDelay)
        }

        /**
         * The nested whens act as one lookup over five function ids. Any other id returns "".
         */
        fun getIdForFunction(functionId: Int): String {
            update()
            random()
            return when (functionId) {
                GlobalDefine.SFunctionId.VirusQuick.value -> {
                    "ww_virus_quick"
                }

                else -> {
                    random()
                    when (functionId) {
                        GlobalDefine.SFunctionId.TrashClean.value -> {
                            "ww_trash_sort_out"
                        }

                        else -> {
                            random()
                            when (functionId) {
                                GlobalDefine.SFunctionId.WifiSecurity.value -> {
                                    "ww_wifi_safe"
                                }
                                GlobalDefine.SFunctionId.VirusFull.value -> {
                                    "ww_virus_full"
                                }
                                GlobalDefine.SFunctionId.GalreRa.value -> {
                                    "ww_notify_sort_out"
                                }
                                else -> {
                                    ""
                                }
                            }
                        }
                    }
                }
            }.also { update() }
        }

        /**
         * mCheck starts at 0 and so never increments; the loop counts 50 down past 45 and runs
         * five times. Each call records 5 and leaves mCheck at 44, and the next call steps it to
         * 45, then back to 50.
         */
        fun update() {
            if (0 == mCheck) {

            } else {
                mCheck++
            }

            var x = 0
            if (mCheck >= 100) {
                mCheck = 10
                while (mCheck-- > 5) {
                    x++
                }
            } else {
                mCheck = 50
                while (mCheck-- > 45) {
                    x++
                }
            }
            DebugTrace.record(x)
        }
    }
}
