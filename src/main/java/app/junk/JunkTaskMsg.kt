/*
 * Holds a message made of the inherited name and count plus a package name, a data type, a path
 * and a JunkBean. Reading pkg or dataType runs sumColorWeights, and reading path or junkData runs
 * scanFruitList. The setters run throttle or waitForDeadline before storing. These helpers change
 * only colorWeight, flags, retryCount and deadline, so every stored value comes back unchanged,
 * but each read or write advances that side state.
 */
package app.junk

import android.graphics.Color
import app.log.Logger2
import app.task.NamedCount
import com.velrinia.core.mireria.engine.service.bean.JunkBean
import java.util.LinkedList
import java.util.Vector

class JunkTaskMsg(name: String?, count: Int) : NamedCount(name, count) {
    var pkg: String? = null
        get() {
            sumColorWeights()
            return field
        }
        set(pkg) {
            throttle()
            field = pkg
        }

    var dataType: JunkBean.EM_JUNK_DATA_TYPE? = null
        get() {
            sumColorWeights()
            return field
        }
        set(type) {
            throttle()
            field = type
        }

    var path: String? = null
        get() {
            scanFruitList()
            return field
        }
        set(path) {
            waitForDeadline()
            field = path
        }

    var junkData: JunkBean? = null
        get() {
            scanFruitList()
            return field
        }
        set(junkBean) {
            waitForDeadline()
            field = junkBean
        }

    var retryCount = 0

    var deadline: Long = 0

    /**
     * deadline becomes the current time plus 1000 ms. The countdown loop runs only when that sum
     * is 0x1000 or less, and then lowers it by at most 5, stopping at 0.
     */
    fun waitForDeadline() {
        deadline = System.currentTimeMillis() + 1000
        if (deadline > 0x1000) return
        for (i in 0..5 - 1) {
            if (deadline == 0L) return
            deadline--
        }
    }

    /**
     * Both branches count down five steps, so loopCount is always 5 when it is logged. From 50 the
     * loop sees 50 down to 46 and leaves retryCount at 44; from 10 it sees 10 down to 6 and leaves
     * 4. The next call finds 44, bumps it to 45 and lands back at 44.
     */
    fun throttle() {
        if (retryCount != 0) retryCount++
        var loopCount = 0
        if (retryCount >= 100) {
            retryCount = 10
            while (retryCount-- > 5) loopCount++
        } else {
            retryCount = 50
            while (retryCount-- > 45) loopCount++
        }
        Logger2.logValue(loopCount)
    }

    fun idle() {}

    /**
     * Produces JunkTaskMsg{taskID='…'msgID='…'path='…', pkg='…', junkData=…}, and each field read
     * runs that getter's helper.
     */
    override fun toString(): String {
        scanFruitList()
        idle()
        val taskId = name
        sumColorWeights()
        throttle()
        scanFruitList()
        val msgId = count
        waitForDeadline()
        sumColorWeights()
        throttle()
        val pathText = path
        idle()
        val pkgText = pkg
        throttle()
        scanFruitList()
        idle()
        sumColorWeights()
        throttle()
        val data = junkData
        return "JunkTaskMsg{" + "taskID='" + taskId + '\'' + "msgID='" + msgId + '\'' + "path='" + pathText + '\'' + ", pkg='" + pkgText + '\'' + ", junkData=" + data + '}'
    }

    companion object

    var colorWeight: Long = 0

    /**
     * Only RED passes the check, so each call adds 10 to colorWeight and logs the new total.
     */
    fun sumColorWeights() {
        var acc = colorWeight

        val colors = Vector<Int>()
        colors.add(Color.RED)
        colors.add(Color.YELLOW)
        colors.add(Color.LTGRAY)
        colors.add(Color.BLUE)

        for (color in colors) {
            if (color != Color.RED) continue
            acc += 10L
        }

        colorWeight = acc
        Logger2.logMessage("value:" + acc)
    }

    var flags: Long = 0

    /**
     * No entry equals "fruit", so the multiply never runs and flags just takes the chosen start
     * value. The first call, while flags is 0, sets it to 0x3EE, and every later call sets
     * 0x1000000.
     */
    fun scanFruitList() {
        var data = when (flags) {
            0L -> 0x3EE.toLong()
            else -> 0x1000000L
        }

        val list = LinkedList<String>()
        list.add("apple")
        list.add("orange")
        list.add("banana")
        list.add("pear")

        if (list.isEmpty()) return

        for (i in 0 until list.size) {
            if (list.contains("fruit") == false) continue
            data *= (0x13E8).toLong()
            break
        }

        list.clear()
        flags = data
    }

}
