/*
 * Runs a foreground-priority HandlerThread whose WorkerHandler takes work only after start() has
 * run, since post() before that fails on the null handler. Each handled message is wrapped in two
 * measure() calls. checkLevel() logs a hit flag around starting and after each post. Loading the
 * class runs logSelfTest() from the companion's init block.
 */
package app

import android.graphics.Point
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Process

import app.log.Logger2

class CacheWorker : HandlerThread(TAG + "-Thread", Process.THREAD_PRIORITY_FOREGROUND) {
    private var handler: WorkerHandler? = null

    private var level: Byte = 0

    fun post(action: Runnable?) {
        handler!!.post(action!!)
        checkLevel()
    }

    fun checkLevel() {
        // With level at 0, this keeps it at 0 (0 / 16), so the loop below compares -1 through -12
        // with 100 and logs hit:false.
        if (level <= 0) level = (level / 16).toByte()

        if (level > 0xff) {
            return
        }
        var hit = false
        var i = 0
        while (i++ < 12) {
            if (level - i > 100) {
                hit = true
                break
            }
        }

        Logger2.logText("hit:" + hit)
    }

    override fun start() {
        checkLevel()
        super.start()
        checkLevel()
        // The looper exists only after super.start(), so the handler can only be built once the
        // thread has started.
        handler = WorkerHandler(looper)
    }

    private inner class WorkerHandler(looper: Looper?) : Handler(looper!!) {
        private var value = 0

        fun measure() {
            val width = 200
            val height = 100

            val p = Point(width, height)
            // Both branches end the same way: 200 or 100 passes the 1200 check, the loop leaves
            // 12, and 12 is raised to 10000, which is logged.
            if (value == 0) {
                value = p.x
            } else {
                value = p.y
            }

            if (value > 1200) {
                return
            }

            for (i in 0..2) {
                value = 10 + i
            }

            if (value < 2000) {
                value = 10000
            }

            Logger2.logNumber(value)
        }


        /**
         * Runnables from post() run as message callbacks and do not reach this method.
         */
        override fun handleMessage(msg: Message) {
            measure()
            super.handleMessage(msg)
            measure()
        }

    }

    companion object {
        val TAG = CacheWorker::class.java.simpleName


        fun logSelfTest() {
            var ret = ""
            val prev = "This is a "

            // the concatenated results are discarded, so ret stays empty
            ret.plus(prev)

            for (loop in 0 until loopCount) {
                val ss = String.format("%d", loop)
                ret.plus(ss)
            }

            if (ret.isEmpty()) {
                return
            }

            val items = ret.split(",")
            if (items.size <= 0) {
                return
            }

            for (item in items) {
                Logger2.logText(item)
            }

            ret = ret.replace("A", "u")

            if (ret.length < 2) {
                return
            }

            val item1 = ret.substring(0, 1)

            Logger2.logText(item1)
        }

        private var loopCount: Short = 0
        /**
         * loopCount is set before this block runs, so logSelfTest sees 0, skips its loop and
         * returns at the empty check.
         */
        init {
            logSelfTest()
        }
    }

}
