/*
 * Holds an item's id, title and subtitle, all fixed at construction. Reading id or subTitle first
 * runs the empty touch(); reading title first runs checkCounter(), which writes a debug log line.
 */
package app.item

import app.log.DebugLog

public class Item(id: String, title: String, subTitle: String) {
    private var counter: Byte = 0
    val id: String = id
        get() {
            touch()
            return field
        }
    val title: String = title
        get() {
            checkCounter()
            return field
        }
    val subTitle: String = subTitle
        get() {
            touch()
            return field
        }

    private fun touch() {

    }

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
        // counter stays 0 (0/16 is 0), so no i passes the check below and every title read logs
        // "hit:false".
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
}
