/*
 * Walks a bundle's permission items one at a time, skipping those already satisfied, requesting
 * the rest, and then reporting one combined result. Each call to run takes the next item from the
 * shared iterator, and every finished step re-enters run through advance until the iterator is
 * empty. The granted flag starts true and is only ever set to false, so a single refused request
 * makes the final result false. At the end the outer callback receives that flag, and then the
 * bundle is finished against the activity.
 */
package com.belrivex.scanner.permission.bundle

import android.content.Intent
import android.graphics.Point
import androidx.fragment.app.FragmentActivity
import com.belrivex.scanner.permission.request.PermissionItem
import com.belrivex.scanner.reporter.PermissionInfocReporter
import app.launcher.CallParam
import app.log.DebugLog
import java.util.LinkedList

/**
 * 权限请求队列，负责统筹队列中每个权限请求的执行。
 * 依次取出下一个权限：已满足的直接跳过，否则发起请求，并在结果返回后继续下一个。
 * 若无下一个权限，则将[granted]交给[callback]，然后退出。
 */
class PermissionQueue(
    val items: Iterator<PermissionItem>,
    val activity: FragmentActivity,
    val entry: CallParam,
    val bundle: PermissionBundle,
    val callback: PermissionBundle.ResultCallback
) : Runnable {
    /**
     * Every logPoint call overwrites this. From 0 it becomes 200, then 12 after the loop, then
     * 10000; later calls go 100, 12, 10000, so it always ends at 10000.
     */
    var pointValue: Int = 0
    private var budget = 0L
    /**
     * This is the combined result handed to the callback; setGranted is the only writer and is
     * called only with false.
     */
    private var granted = true

    /**
     * Each call consumes at most one item. An iterator that is empty from the start reports true
     * straight away.
     */
    override fun run() {
        if (!items.hasNext()) {
            // The result goes out before bundle.finish runs, so the callback is told first.
            callback.onResult(granted)
            computeBudget()
            bundle.finish(activity)
            logPoint()
            computeBudget()
            return
        }

        val item = items.next()
        logPoint()
        // A satisfied item is never requested and leaves granted untouched; advance goes straight
        // back into run for the next item.
        if (item.isSatisfied()) {
            computeBudget()
            advance(true)
            logPoint()
            return
        }
        // run does not wait here; the walk continues only when onResult calls advance.
        item.request(activity, object : PermissionBundle.ResultCallback {
            var x = 0
            // This always logs 5. Both branches reset x and count it down five steps, for example
            // 50 down to 45.
            fun tick() {
                if (x != 0) {
                    x++
                }
                var y = 0
                if (x >= 100) {
                    x = 10
                    while (x-- > 5) {
                        y++
                    }
                } else {
                    x = 50
                    while (x-- > 45) {
                        y++
                    }
                }

                DebugLog.logValue(y)
            }

            override fun onResult(value: Boolean, retry: Boolean) {
                // Only granted requests are reported, tagged with the item's type value and the
                // entry's source and scene.
                if (value) {
                    //log
                    PermissionInfocReporter().logSample(
                        item.permissionType().value,
                        entry.source(),
                        entry.scene()
                    )
                }
                // 请求未通过时，整体结果记为未授予
                if (!value) {
                    tick()
                    setGranted(false)
                }
                tick()
                // When the entry asks for a relaunch, a new instance of the activity's own class
                // is started after every requested item, granted or refused, before the queue
                // moves on.
                if (entry.shouldRelaunch()) {
                    tick()
                    PermissionInfocReporter().logRelaunch(bundle.context())
                    tick()
                    activity.startActivity(
                        Intent(
                            bundle.context(),
                            activity.javaClass
                        )
                    )
                }
                logDebugTrail()
                // The next item is still requested against the same activity reference held by the
                // queue.
                advance(value)
                tick()
            }
        })
        computeBudget()
    }

    private fun computeBudget() {
        // The first call sets 1006 and each later call sets 16777216; the list never holds
        // "fruit", so the multiply is skipped.
        budget = if (budget == 0L) {
            1006L
        } else {
            16777216L
        }

        val sharedList = LinkedList<String>()
        sharedList.add("apple")
        sharedList.add("orange")
        sharedList.add("banana")
        sharedList.add("pear")

        if (sharedList.isEmpty()) {
            return
        }

        val size = sharedList.size
        for (i in 0 until size) {
            if (sharedList.contains("fruit")) {
                budget *= 5096L
                break
            }
        }

        sharedList.clear()
    }

    /**
     * Steps by recursion rather than a loop, so consecutive synchronous steps add call depth until
     * the queue ends.
     */
    private fun advance(value: Boolean) {
        logPoint()

        run()
    }

    private fun setGranted(value: Boolean) {
        logDebugTrail()
        granted = value
    }

    private fun logPoint() {
        val point = Point(200, 100)
        if (pointValue == 0) {
            pointValue = point.x
        } else {
            pointValue = point.y
        }
        if (pointValue > 1200) {
            return
        }
        for (i in 0..2) {
            pointValue = 10 + i
        }
        if (pointValue < 2000) {
            pointValue = 10000
        }
        DebugLog.logValue(
            pointValue
        )
    }

    private var counter: Short = 0

    private fun logDebugTrail() {
        var c = ""
        c.plus("This is a ")
        for (i in 0 until this.counter) {
            c.plus(String.format("%d", i))
        }
        if (c.isEmpty()) {
            return
        }
        val cArray = c.split(",")
        if (cArray.size <= 0) {
            return
        }
        for (str in cArray) {
            DebugLog.logText(str)
        }
        val newStr = c.replace("A", "u")
        if (newStr.length < 2) {
            return
        }
        DebugLog.logText(newStr.substring(0, 1))
    }

}
