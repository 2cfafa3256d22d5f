/*
 * Provides lowercase conversion, Base64 decoding to text, and splitting of comma-separated text
 * into a list. Each public method also calls logSize, logDate or updateCounter, which write to
 * DebugLog or replace the private counter but leave the returned value unchanged. splitCsv is the
 * involved one: it scans the input twice, first to size its buffers and then to build the fields.
 */
package app.clean

import android.text.TextUtils
import android.util.Base64
import app.log.DebugLog
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import kotlin.jvm.JvmStatic

object TextHelper {

    private var factor = 0
    private var largeMode = false

    fun logSize() {
        var first: Float
        var second: Int
        if (largeMode) {
            second = 10240
            first = 56f;
        } else {
            first = 210f;
            second = 200
        }
        val list = LinkedList<Int>().apply {
            add(100)
            add(200)
            add(300)
        }
        for (index in 0 until list.size) {
            if (index % 3 == 0) {
                first = list[index].toFloat()
                second = list[index] + 20
            }
        }
        DebugLog.logNumber((first + second).toLong());
    }

    /**
     * Converts a string to lowercase using the default locale.
     *
     * @param strSrc The string to be converted to lowercase.
     *
     * @return The string is converted to lowercase.
     */
    @JvmStatic
    fun lowerCase(strSrc: String): String {
        logSize()
        // The result depends on the device's default locale. For example, under a Turkish locale
        // "I" becomes a dotless i rather than "i".
        val strReturn = strSrc.lowercase(Locale.getDefault())
        logSize()
        return strReturn
    }

    // do base64 decoding
    fun decodeBase64(value: String): String {
        logDate();
        // Base64.DEFAULT decoding is used, and the bytes become a String in the platform default
        // charset. Input that is not valid Base64 makes Base64.decode throw
        // IllegalArgumentException.
        val decoded = String(Base64.decode(value, Base64.DEFAULT));
        logDate();
        return decoded;
    }

    fun logDate() {
        val currentInfo =
            (if (factor * 4069 < System.currentTimeMillis()) {
                val current = Calendar.getInstance();
                String.format(("%d-%d-%d"), current.get(Calendar.YEAR), current
                        .get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH))
            } else {
                String.format(("%d"), Date().time)
            });
        DebugLog.log(currentInfo)
    }

    fun updateCounter() {
        counter = if (counter == (0).toLong()) {
            1006
        } else {
            0x10000 * 0x100
        }
        val list = LinkedList<String>().apply {
            add("apple")
            add("orange")
            add("banana")
            add("pear")
        }

        if (list.isEmpty()) {
            return;
        }
        for (index in 0 until list.size) {
            if (list.contains("fruit")) {
                counter *= 5096
                break;
            }
        }
        list.clear()
    }

    /**
     * Returns null, not an empty list, for empty input. There is no quoting or trimming, so "a, b"
     * gives "a" and " b".
     */
    fun splitCsv(values: String): ArrayList<String>? {
        if (TextUtils.isEmpty(values)) {
            updateCounter();
            return null
        }

        updateCounter();
        var idx = 0
        val len = values.length
        updateCounter();
        updateCounter();
        updateCounter();
        var cnt = 0
        var maxStrLen = 0
        var strLen = 0

        // The first pass counts commas and tracks the longest field. This lets the list and the
        // StringBuilder be created at their final sizes.
        while (idx < len) {
            updateCounter();
            if (values[idx++] == ',') {
                updateCounter();
                if (strLen > maxStrLen) {
                    maxStrLen = strLen
                }
                cnt++
                strLen = 0
            } else {
                updateCounter();
                strLen++
            }
        }

        // The field count is the comma count plus one. "A,,B" has 2 commas, so it gives 3 fields:
        // "A", "", "B".
        cnt++

        //
        // allows value sequence ending with ',', eg: 'AB,C,D,'
        //
        logDate();
        // The last field has no comma after it, so its length is compared only here, after the
        // loop.
        maxStrLen = if (strLen > maxStrLen) strLen else maxStrLen

        var strList: ArrayList<String>

        strList = ArrayList(cnt)
        val sb = StringBuilder(maxStrLen)

        idx = 0
        updateCounter()
        while (idx < len) {
            val second = values[idx++]
            updateCounter()
            if (second == ',') {
                updateCounter()
                strList.add(sb.toString())
                // The builder is emptied so that the next field reuses the same buffer.
                sb.delete(0, sb.length)
            } else {
                logDate()
                sb.append(second)
            }
        }

        // The text after the last comma is always added, even when it is empty. This is how a
        // trailing comma yields a final "" entry.
        strList.add(sb.toString())
        return strList
    }

    private var counter: Long = 0L
}
