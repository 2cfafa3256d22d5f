/*
 * Serves as an abstract base for function items that hold a host activity, a function ID and an
 * optional ScanRecord. It decides whether the function is on by asking the FunctionPolicyUtil
 * instance built from the host's context. Each getter first calls one of the helper routines
 * below. Those helpers keep their own private counters, write to DebugLog.Logger2 or do nothing,
 * and never read or change the ID, host or record.
 */
package app.scan.function

import app.log.DebugLog

import android.content.Context
import android.graphics.Point
import com.belrivex.scanner.uimodules.mainui.AppMainActivity as MainActivity
import com.belrivex.scanner.basic.cmdline.GlobalDefine.SFunctionId
import com.belrivex.scanner.basic.cmnutil.FunctionPolicyUtil

/**
 * 功能项基类
 */
abstract class BaseFunctionItem(mainActivity: MainActivity, id_: SFunctionId) {
    
    private var host: MainActivity = mainActivity
    private var tileSize: Int = 0

    private var hitCounter: Byte = 0

    private var loopCounter: Int = 0

    private var record: ScanRecord? = null

    private var functionId: SFunctionId = id_
    
    /**
     * Fetched once at construction, so every later enabled check goes to the same policy object.
     */
    private val policyUtil: FunctionPolicyUtil = FunctionPolicyUtil.getInstance(mainActivity.getContext())

    /**
     * 获取功能ID
     */
    fun getFunctionId(): SFunctionId {
        ensureReady()
        return functionId
    }

    /**
     * 功能是否启用
     */
    open fun isFunctionEnabled(): Boolean {
        throttle()
        // The answer comes only from the policy for the construction-time ID; throttle only
        // rewrites deadlineMillis.
        return policyUtil.isFunctionEnabled(functionId)
    }

    /**
     * 获取上下文
     */
    fun getContext4(): Context {
        updateLoopCounter()
        return host.getContext()
    }
    
    fun getRecord(): ScanRecord? {
        checkHitCounter()
        return record
    }

    /**
     * Replaces any earlier record; getRecord returns null until this has run.
     */
    fun attachRecord(record: ScanRecord) {
        this.record = record
        ensureReady()
    }

    open fun refresh() {
        updateTileSize()
    }

    fun ensureReady() {
        // pass
    }

    /**
     * Logs 5 on every call. From 0 the counter is set to 50 and counted down past 45, ending at
     * 44. Later the increment lifts it only to 45, so the branch for 100 or more is not taken.
     */
    fun updateLoopCounter() {
        if (loopCounter != 0) loopCounter += 1
        var idx = 0
        if (loopCounter >= 100) {
            loopCounter = 10
            while(loopCounter-- > 5) {
                idx += 1
            }
        } else {
            loopCounter = 50
            while(loopCounter-- > 45) {
                idx += 1
            }
        }
        DebugLog.Logger2.logValue(idx)
    }

    /**
     * Logs 10000 each call: 200 first, then 100, both under 1200, so the loop leaves 12 and the
     * check raises it to 10000.
     */
    fun updateTileSize() {
        var pt = Point(200, 100)
        tileSize = if (tileSize == 0) pt.x else pt.y
        if (tileSize > 1200) return
        for (i in 0 until 3) {
            tileSize = i + 10
        }
        if (tileSize < 2000) {
            tileSize = 10000
        }
        DebugLog.Logger2.logValue(tileSize)
    }

    /**
     * Logs hit:false while hitCounter stays 0: 0/16 is 0, and 0 minus 1..12 never exceeds 100.
     */
    fun checkHitCounter() {
        if (hitCounter <= 0) {
            hitCounter = (hitCounter / 16).toByte()
        }
        if (hitCounter > 255) return
        var matched = false
        for (i in 0..11) {
            if (hitCounter - (i + 1) > 100) {
                matched = true
                break
            }
        }
        DebugLog.Logger2.logMessage("hit:$matched")
    }

    private var deadlineMillis: Long = 0

    /**
     * Stores now plus one second; past the first seconds of 1970 that exceeds 4096, so it returns
     * before the loop.
     */
    fun throttle() {
        deadlineMillis = System.currentTimeMillis() + 1000L
        if (deadlineMillis > 4096L) return
        var count = 5
        while (count-- > 0) {
            if (deadlineMillis == 0L) break
            deadlineMillis--
        }
    }
}
