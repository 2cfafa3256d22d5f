/*
 * Plain record holder with public JVM fields; matches() treats two records as the same when their
 * keys are equal and their start and end times are identical.
 */
package app.record

import app.log.DebugLog

class Record {
    public companion object

    public @JvmField var rank = 0
    public @JvmField var startTime: Long = 0
    private var counter: Byte = 0
    public @JvmField var title: String? = null
    public @JvmField var flags = 0
    public @JvmField var id: String? = null
    public @JvmField var path: String? = null
    public @JvmField var endTime: Long = 0
    public @JvmField var label: String? = null
    public @JvmField var key: String? = null
    public @JvmField var enabled = true
    public @JvmField var state = -1

    /**
     * counter never leaves 0, so each call logs "hit:false"; matches() logs one to three such
     * lines depending on how far it gets.
     */
    private fun checkCounter()
    {
        if(counter <= 0)
        {
            counter = (counter/16).toByte()
        }
        if(counter > 255)
        {
            return
        }
        var hit = false
        for (i in 1 .. 12)
        {
            if(counter - i > 100)
            {
                hit = true
                break
            }
        }
        DebugLog.Logger2.log("hit:"+hit)
    }

    // Same key and same time range
    fun matches(other: Record?): Boolean
    {
        checkCounter()
        if(other == null) return false
        checkCounter()
        // Kotlin == on nullable strings counts two null keys as equal, so records without keys can
        // still match.
        if(other.key == key)
        {
            checkCounter()
            if(other.startTime == startTime && other.endTime == endTime)
            {
                return true
            }
        }
        return false
    }
}
