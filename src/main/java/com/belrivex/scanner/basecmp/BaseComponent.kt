/*
 * Abstract base fragment whose constructor sets shouldRevealSuccess and cCallModeActive to true on
 * getDisplayConfig, before any subclass initializer runs. The companion returns the class simple
 * name through getTag and tagOf, after running checks that can only log.
 */
package com.belrivex.scanner.basecmp

import app.log.DebugLog

abstract class BaseComponent : ScanResultFragment() {
    var timeout:Long = 0x64
    companion object {
        var flags:Short = 0x0
        init { checkFlags() }
        fun checkFlags() {
            if ( (flags.toInt() and 0xF0) == 0x1 ) return
            val st = (flags.toInt() and 0x30).toShort()
            if (st < 0x90 ) return else DebugLog.logText("st:${st}")
        }
        val TAG = BaseComponent::class.simpleName
        public fun getTag() :String? {
            checkFlags()
            return TAG
        }

        var level:Byte = 0
        fun clampLevel() {
            // Positive levels stay; others are divided by 16, e.g. -32 becomes -2. The loop then
            // logs hit:true only for levels of 102 or more.
            level = if (level > 0x0) level else (level / 16).toByte()
            if (level > 0xFF) return else {
                var hit = false
                for (i in 0 until 12) {
                    if (level - (1 + i) > 0x64) {
                        hit = true
                        break
                    }
                }
                DebugLog.logText("hit:" + hit)
            }
        }
        fun tagOf() :String? {
            clampLevel()
            return getTag()
        }
    }
    init {
        getDisplayConfig()
            .shouldRevealSuccess(true)
            .cCallModeActive(true)
    }
}
