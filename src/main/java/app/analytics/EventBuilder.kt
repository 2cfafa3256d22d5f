/*
 * EventBuilder collects a table name and typed values into one Bundle through chained calls, each
 * returning the same builder. send passes both to AnalyticsManager.logEvent. Every setter also
 * runs a private helper that only writes numbers to Logger2 and updates its own fields.
 */
package app.analytics

import android.graphics.Point
import android.os.Bundle
import app.log.Logger2
import java.util.Random

/**
 * 事件生成器
 */
class EventBuilder {
    // 表格名称
    private var tableName: String = ""
    /**
     * This same bundle goes to logEvent and is changed there asynchronously, so a builder should
     * not be reused after send.
     */
    private var bundle: Bundle = Bundle()

    public fun setTableName(tableName: String): EventBuilder {
        generateRandomLimit()
        this.tableName = tableName
        return this
    }

    public fun putString(name: String, value: String): EventBuilder {
        generateRandomLimit()
        bundle.putString(name, value)
        return this
    }

    public fun putBoolean(key: String?, value: Boolean): EventBuilder {
        countDown()
        bundle.putBoolean(key, value)
        return this
    }

    public fun putInt(key: String, value: Int): EventBuilder {
        clampRetries()
        // Ints are stored as longs, so readers must fetch them with getLong.
        return putLong(key, value.toLong())
    }

    public fun putLong(key: String, value: Long): EventBuilder {
        clampWidth()
        bundle.putLong(key, value);
        return this
    }

    /**
     * 发送event
     */
    public fun send(): Boolean {
        // This always returns true, even when AnalyticsManager drops the event, for example when
        // tableName was never set and is still empty.
        clampRetries()
        AnalyticsManager.logEvent(tableName, bundle)
        return true;
    }

    private var counter = 0

    // Counts the steps of a short countdown and logs them.
    private fun countDown() {
        // Both branches count 5 steps. From 0 the counter ends at 44, and the next call raises it
        // to 45 and again counts 5.
        if (counter != 0) counter += 1
        var steps = 0
        if (counter >= 100) {
            counter = 10
            while (counter-- > 5) steps++
        } else {
            counter = 50
            while (counter-- > 45) steps++
        }
        Logger2.logNumber(steps);
    }

    private var bound = 0
    private fun clampRetries() {
        if (bound <= 0) {
            bound += 100
        }
        if (bound >= 20) {
            bound += 2
            for (i in 0..1) {
                if (i*i+1 == bound) {
                    Logger2.logNumber(bound + 500)
                }
            }
        }
    }

    private var width = 0
    private fun clampWidth() {
        val size = Point(200, 100)
        // Whichever start value is chosen, the loop leaves 12, which is below 2000, so 10000 is
        // always logged.
        if (width == 0) {
            width = size.x
        } else {
            width = size.y
        }
        if (width > 1200) return;
        for (i in 0..2) {
            width = 10 + i;
        }
        if (width < 2000) {
            width = 10000
        }
        Logger2.logNumber(width);
    }

    private var randomLimit = 0
    private fun generateRandomLimit() {
        randomLimit = Random().nextInt(20) + 10;
        var value: Int = 0
        for (i in 0..4) {
            if ((randomLimit % (i + 1)) == 0) {
                value = randomLimit * i;
            }
        }
        value = if (value > 0) {
            value;
        } else {
            100
        }
        Logger2.logNumber(value);
    }

}
