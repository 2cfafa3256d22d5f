/*
 * Sends result-page analytics events. Each report method names a table on an EventBuilder, chains
 * typed puts for its fields, and calls send() last. The calls to buildAndLogMap, randomizeValue
 * and bumpCounter between the puts only change this object's fields and write to the log. They do
 * not touch the builder, so the event content depends only on the arguments.
 */
package app.scan

import app.log.DebugLog

import android.text.TextUtils
import app.analytics.EventBuilder
import app.ui.ClickTallyListener
import java.util.ArrayList
import java.util.HashMap
import java.util.Random

class ResultPageReporter : ClickTallyListener() {
    var randomValue = 0
    var counter = 0
    var valueMap: MutableMap<Int, Int>? = null

    fun reportResultPage(action: Int, funcId: Int, cardName: String? = "", num: Int = 0) {
        buildAndLogMap()
        // A null or empty card name is sent as an empty string.
        val name = if (TextUtils.isEmpty(cardName)) {
            ""
        } else {
            cardName!!
        }
        randomizeValue()
        buildAndLogMap()
        val builder = EventBuilder().setTableName("tn_infoc_click_resultpage")
        bumpCounter()
        val withAction = builder.putInt("infoc_funcid", funcId)
            .putString("infoc_cardname", name).putInt("infoc_resultpageaction", action)
        buildAndLogMap()
        val withNum = withAction.putInt("infoc_num", num)
        bumpCounter()
        withNum.send()
        buildAndLogMap()
    }

    fun reportResultShown(
        funcId: Int,
        isShowOk: Boolean,
        funcSource: Int,
        resultPage: Int,
        intervalTime: Long,
        pageStyle: Int,
        pageSource: Int
    ) {
        val builder = EventBuilder()
        buildAndLogMap()
        val named = builder.setTableName("tn_infoc_show_resultpage")
        bumpCounter()
        val withFunc = named.putInt("infoc_funcid", funcId)
        buildAndLogMap()
        val withSource = withFunc.putBoolean("infoc_isshowok", isShowOk).putInt("infoc_funcsource", funcSource)
        randomizeValue()
        val withPage = withSource.putInt("infoc_resultpage", resultPage)
        buildAndLogMap()
        val withStyle = withPage.putLong("infoc_interval_time", intervalTime)
            .putInt("infoc_resultpagestyle", pageStyle)
        randomizeValue()
        withStyle.putInt("infoc_resultpagesource", pageSource).send()
    }

    fun reportResultPage2(funcId: Int, funcSource: Int, resultPage: Int, pageSource: Int) {
        buildAndLogMap()
        val builder = EventBuilder().setTableName("tn_infoc_show_resultpage2")
        bumpCounter()
        val withFunc = builder.putInt("infoc_funcid", funcId)
        buildAndLogMap()
        val withPage = withFunc.putInt("infoc_funcsource", funcSource).putInt("infoc_resultpage", resultPage)
            .putInt("infoc_resultpagesource", pageSource)
        randomizeValue()
        withPage.send()
    }

    // Fills a small map and logs the running sum of its values, capped once it passes 100.
    @Synchronized
    fun buildAndLogMap() {
        // valueMap is replaced on each call. Synchronization keeps concurrent callers from putting
        // into the same map at once.
        valueMap = HashMap<Int, Int>()
        var sum = 0
        var key = 0

        while (key < 4) {
            valueMap!!.put(key, key * 10)
            ++key
        }

        if (valueMap!!.isEmpty()) {
            return
        }

        // Keys 0 to 3 hold 0, 10, 20 and 30, so the sum only reaches 60 and the break is not
        // taken; 60 is logged.
        for (entry in valueMap!!.entries) {
            sum += entry.value
            if (sum > 100) {
                break
            }
        }

        DebugLog.Logger2.logInt(sum)
    }

    fun reportFunctionUse(funcSource: Int, funcId: Int) {
        val builder = EventBuilder()
        randomizeValue()
        val named = builder.setTableName("tn_infoc_use_function")
        buildAndLogMap()
        named.putInt("infoc_funcsource", funcSource).putInt("infoc_funcid", funcId).send()
        bumpCounter()
    }

    /**
     * randomValue falls in 10..29. The result is randomValue × index for the highest index in 0..4
     * whose index + 1 divides randomValue. For example, 12 gives 36 (index 3). For 13 only index 0
     * divides, giving 0, which the check below turns into 100.
     */
    fun randomizeValue() {
        var result = 0
        randomValue = Random().nextInt(20) + 10
        var index = 0

        while (true) {
            if (index >= 5) {
                break
            }

            if (randomValue % (index + 1) == 0) {
                result = randomValue * index
            }

            ++index
        }

        if (result <= 0) {
            result = 100
        }
        DebugLog.Logger2.logInt(result)
    }

    /**
     * As in ErrorReporter, counter ends at 22 or more whenever the inner test runs, so it never
     * equals 1 or 2 and nothing is logged.
     */
    fun bumpCounter() {
        if (counter <= 0) {
            counter += 100
        }
        if (counter >= 20) {
            counter += 2
            for (i in 0..1) {
                if (i * i + 1 == counter) {
                    DebugLog.Logger2.logInt(counter + 500)
                }
            }
        }
    }

    fun onCardEvent(type: Int, cardName: String, count: Int) {
        buildAndLogMap()
    }

    companion object {
        var offset = 0L
        /**
         * Runs only while offset is between −199 and 199, since Long division truncates toward
         * zero. With offset 0 the three codes give −1, +1, +1, so "width:201" is logged.
         */
        fun logWidth() {
            if (offset / 200L != 0L) {
                return
            }

            var width = 200L
            val codes = ArrayList<Int>()

            var index = 65
            val end = 68
            while (index < end) {
                codes.add(index)
                ++index
            }

            index = 0

            while (index < codes.size) {
                if (index / (offset + 1L) != 0L) {
                    ++width
                } else {
                    --width
                }

                ++index
            }

            DebugLog.Logger2.logMessage("width:$width")
        }
    }
}
