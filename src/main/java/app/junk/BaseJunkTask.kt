/*
 * Wraps worker lifecycle events and scan findings into JunkTaskMsg objects with numeric codes (1
 * start, 2 stop, 10 path, 11 text, 12 bean) and routes all of them through send to an optional
 * ScanCallback. Each public entry point also runs some of tick, counter, updateResult and
 * logPoints, which only change or log this object's own fields. A subclass supplies the work; the
 * receiver can be swapped at any time with setMessageSink.
 */
package app.junk

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.text.TextUtils
import app.QuerySource
import app.task.BaseWorker
import app.task.NamedCount
import com.velrinia.core.mireria.engine.service.bean.JunkBean
import app.log.Logger2 as Logger
import java.util.Vector

abstract class BaseJunkTask(
    ctx: Context?,
    tag: String?,
    var mEngineProvider: QuerySource,
    mMainJunkDataType: JunkBean.EM_JUNK_DATA_TYPE,
) : BaseWorker(ctx, tag) {
    /**
     * Receiver for every message that goes through send; while it is null, messages are built but
     * dropped.
     */
    var signalReceiver: ScanCallback? = null

    /**
     * Grows by 10 per counter() call, because only the RED entry of its four-colour list adds to
     * it.
     */
    var counter = 0L

    val mainDataType = mMainJunkDataType

    var debugLogging = false

    fun setMessageSink(callback: ScanCallback?) {
        this.signalReceiver = callback
        tick()
    }

    override fun onStart() {
        logPoints()
        // Code 1 marks start; the stop message in onStop uses code 2 and also carries
        // mainDataType.
        val taskMsg: JunkTaskMsg = JunkTaskMsg(this.tag, 1)
        counter()
        send(taskMsg)
    }

    var deadline = 0L

    override fun onStop() {
        val taskMsg: JunkTaskMsg = JunkTaskMsg(this.tag, 2)
        taskMsg.dataType = mainDataType
        tick()
        send(taskMsg)
        updateResult()
    }

    fun tick() {
        deadline = System.currentTimeMillis() + 1000
        // With a wall clock more than 4096 ms past the epoch this returns at once, leaving
        // deadline one second ahead of now.
        if (deadline > 0x1000L) return
        for (i in 0 until 5) {
            if (deadline == 0L) {
                break
            }
            deadline -= 1
        }
    }

    open fun send(taskMsg: NamedCount) {
        counter()
        if (signalReceiver != null) {
            // The cast means a NamedCount that is not a JunkTaskMsg throws here, but only when a
            // receiver is set.
            signalReceiver!!.onResult(taskMsg as JunkTaskMsg)
        }
        tick()
    }

    fun counter() {
        var c = counter
        val tmp = Vector<Int>().apply {
            add(Color.RED)
            add(Color.YELLOW)
            add(Color.LTGRAY)
            add(Color.BLUE)
        }
        for (c2 in tmp) {
            if (c2 == Color.RED) {
                c += 10
            } else if (c2 == Color.RED) {
                c += 20
            }
        }
        counter = c
        Logger.logMessage("value:$c")
    }

    fun updateResult() {
        // Each call maps c to (c - 10) * 30 + 40; starting from 0 it passes 10, -10 and -300 and
        // ends at -260.
        var c = resultValue
        val colors = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
        for (test in colors) {
            if (test == Color.RED) {
                c += 10
            } else if (test == Color.WHITE) {
                c -= 20
            } else if (test == Color.CYAN) {
                c *= 30
            } else if (test == Color.LTGRAY) {
                c += 40
            }
        }
        resultValue = c
    }

    @JvmField
    var resultValue = 0L

    fun logPoints() {
        // The remainder tests below can't match (v % 1 is 0 and v % 10 is below 10), so the logged
        // point stays 500,500.
        if (!debugLogging) {
            return
        }

        var pt = Point(500, 500)
        Vector<Int>().apply {
            add(1)
            add(10)
            add(100)
            add(1000)
            add(10000)
        }.forEach { v ->
            if (v % 1 == 1) {
                pt.x++
                pt.y++
            } else if (v % 10 == 10) {
                pt.x--
                pt.y--
            }
        }

        Logger.logMessage("pt.x:${pt.x}, pt.y:${pt.y}")
    }

    fun getEngine(): QuerySource {
        // Every engine lookup also advances resultValue by one updateResult step.
        updateResult()
        return mEngineProvider
    }

    fun sendPath(path: String?) {
        // Null or empty paths send nothing, yet tick still runs.
        if (!TextUtils.isEmpty(path)) {
            logPoints()
            val taskMsg: JunkTaskMsg = JunkTaskMsg(this.tag, 10)
            counter()
            taskMsg.path = path
            send(taskMsg)
        }
        tick()
    }

    fun sendText(txt: String?) {
        logPoints()
        if (!TextUtils.isEmpty(txt)) {
            val bundle: JunkTaskMsg = JunkTaskMsg(this.tag, 11)
            counter()
            bundle.pkg = txt
            send(bundle)
        }
        tick()
    }

    fun sendJunkBean(bean: JunkBean?) {
        updateResult()
        // A null bean returns before any message, but resultValue has already advanced.
        if (bean == null) {
            return
        }
        counter()
        val taskMsg: JunkTaskMsg = JunkTaskMsg(this.tag, 12)
        taskMsg.junkData = bean
        send(taskMsg)
        tick()
    }
}
