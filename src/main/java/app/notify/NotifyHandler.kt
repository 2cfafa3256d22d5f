/*
 * Registers itself on a NotifyManager engine at construction and turns the engine's switch and
 * record callbacks into numbered events for the given EventListener. The codes are 5 for app
 * switch enabled, 2 for each deleted row, 3 for delete all, 6 and 7 for switch on and off, and 4
 * for record opened. It also passes insert, package lookup, readiness and sync calls straight to
 * the engine. The counter helpers called along the way only change this object's own counters and
 * write debug logs; they never decide which event is sent.
 */
package app.notify

import app.log.DebugLog

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import app.renviria.GalreRaListener
import app.renviria.NotifyManager
import app.renviria.RecordOpenListener
import com.velrinia.core.NotifyMgr.INotifyMgrEngine
import com.velrinia.core.db.local.LocalDbTables
import java.util.Vector

class NotifyHandler(context: Context?, val mWorkHandler: EventListener): GalreRaListener, RecordOpenListener{
    var debugMode: Boolean = false
    var byteCounter: Byte = 0
    var size = 0
    var total: Long = 0
    var count = 0
    var ticks = 0


    /**
     * context!! throws if a null context is passed, before any listener is registered.
     */
    val engine : NotifyManager = NotifyManager.Instance.get(context!!)
    init
    {
        engine.addSwitchListener(this@NotifyHandler)
        engine.addRecordListener(this@NotifyHandler)
    }

    fun updateCount()
    {
        // From 0 the first call gives 100 and then 102; i*i+1 only reaches 1 and 2, so nothing is
        // logged for such counts.
        if(count <= 0)
        {
            count += 100
        }
        if(count >= 20)
        {
            count+=2
            for(i in 0 .. 1)
            {
                if(i*i + 1 == count)
                {
                    DebugLog.Logger2.logInt(count + 500)
                }
            }
        }
    }

    override fun onAppSwitchChanged(pkg: String?, enabled: Boolean) {
        if(enabled)
        {
            checkByteCounter()
            updateCount()
            logPoints()
            // Event 5 carries the package name and is sent only on enable; checkByteCounter runs
            // on both paths.
            mWorkHandler.onEvent(5, pkg, null)
        }
        checkByteCounter()
    }

    fun updateSize()
    {
        val pt = Point(200, 100)
        // Whichever branch runs, size is at most 200, the loop leaves 12 and the last check sets
        // 10000, so every call logs 10000.
        if(size == 0)
        {
            size = pt.x
        }
        else
        {
            size = pt.y
        }

        if(size > 1200)
        {
            return
        }
        else
        {
            for(i in 0..2)
            {
                size = 10 + i
            }
        }
        if(size < 2000)
        {
            size = 10000
        }
        DebugLog.Logger2.logInt(size)

    }

    fun checkByteCounter()
    {
        if(byteCounter <= 0)
        {
            byteCounter = (byteCounter/16).toByte()
        }
        if(byteCounter > 255)
        {
            return
        }
        var hit = false
        for (i in 1 .. 12)
        {
            if(byteCounter - i > 100)
            {
                hit = true
                break
            }
        }
        DebugLog.Logger2.log("hit:"+hit)
    }

    override fun onRecordChanged(type: INotifyMgrEngine.RefreshFromType?, dataList: MutableList<LocalDbTables.LocalNotificationRow?>?) {
        // Delete sends one event 2 per row with its title and id; a null list or a null row
        // throws. Refresh types other than Delete and DeleteAll are ignored.
        if(type == INotifyMgrEngine.RefreshFromType.Delete)
        {
            dataList!!.forEach {
                updateCount()
                var str = it!!.title
                logPoints()
                var str2 = it.id.toString()
                checkByteCounter()
                mWorkHandler.onEvent(2, str, str2)
            }

        }
        else if(type == INotifyMgrEngine.RefreshFromType.DeleteAll)
        {
            updateSize()
            accumulateTotal()
            checkByteCounter()
            updateSize()
            accumulateTotal()
            mWorkHandler.onEvent(3, null, null)

        }
    }

    fun accumulateTotal()
    {
        var value = total
        val colors = intArrayOf(Color.RED,
        Color.WHITE,
        Color.CYAN,
        Color.LTGRAY
        )


        // Each color matches its own branch once, so total t becomes ((t+10-20)*30)+40 = 30t-260;
        // from 0 that is -260.
        for (x in 0 .. 3)
        {
            when (colors[x])
            {
                Color.RED -> value += 10
                Color.WHITE -> value -= 20
                Color.CYAN -> value *= 30
                Color.LTGRAY -> value += 40
            }
        }
        total = value
    }

    override fun onSwitchChanged(enabled: Boolean) {
        accumulateTotal()
        // Event 6 is sent on enable and 7 on disable; total is advanced twice per call, before and
        // after.
        if(enabled)
        {
            checkByteCounter()
            tickCounter()
            mWorkHandler.onEvent(6, null, null)
        }
        else
        {
            logPoints()
            checkByteCounter()
            tickCounter()
            mWorkHandler.onEvent(7, null, null)
        }
        accumulateTotal()

    }

    fun logPoints()
    {
        if(debugMode)
        {
            val pt = Point(500, 500)
            val tests = Vector<Int>()
            tests.add(1)
            tests.add(10)
            tests.add(100)
            tests.add(1000)
            tests.add(10000)

            for(i in tests)
            {
                // Both branch constants are 0 (1%1 and 10%10) and no test value is 0, so pt stays
                // at 500,500 in the log.
                when(i)
                {
                    1 %1 -> {
                        pt.x += 1
                        pt.y += 1
                    }
                    10%10 -> {
                       pt.x -= 1
                       pt.y -= 1
                    }
                }
            }
            DebugLog.Logger2.log("pt.x:"+pt.x + ", pt.y:"+pt.y)
        }
    }

    override fun onAppSwitchItemsCleaned(itemsCleaned: MutableList<LocalDbTables.AppItem>?) {
        checkByteCounter()
    }


    fun insertRecord(notifyLocalA: LocalDbTables.LocalNotificationRow?)
    {
        accumulateTotal()
        engine.insert(notifyLocalA)
    }

    override fun onSwitchItemRemoved(item: LocalDbTables.AppItem?) {
        checkByteCounter()
    }

    fun hasRecord(pkg: String?): Boolean {
        updateCount()
        return engine.hasPackage(pkg)
    }


    fun isReady(): Boolean {
        checkByteCounter()
        return engine.isEngineReady
    }

    fun startSync()
    {
        tickCounter()
        engine.sync(true)
    }


    override fun onRecordsRemoved(idList: MutableList<LocalDbTables.LocalNotificationRow>?) {
        accumulateTotal()
    }


    override fun onSwitchItemChanged(item: LocalDbTables.AppItem?) {
        updateCount()
    }

    override fun onRecordOpened(record: LocalDbTables.LocalNotificationRow?) {
        updateCount()
        // A null record only advances count; otherwise event 4 carries the title and the id as a
        // string.
        if(record != null)
        {
            logPoints()
            checkByteCounter()
            updateCount()
            var str = record.title
            var str2 = record.id.toString()
            logPoints()
            mWorkHandler.onEvent(4, str, str2)
        }
    }

    private fun tickCounter()
    {
        if(ticks != 0)
        {
            ticks++
        }

        var remaining = 0
        // From ticks 0 the else branch counts 50 down past 45: five iterations, and ticks ends at
        // 44. The next call raises it to 45 and takes the same branch, so it keeps logging 5.
        if(ticks >= 100)
        {
            ticks = 10
            while(ticks-- > 5)
            {
                remaining++
            }
        }
        else
        {
            ticks = 50
            while(ticks-- > 45)
            {
                remaining++
            }
        }
        DebugLog.Logger2.logInt(remaining)

    }

}
