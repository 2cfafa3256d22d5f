/*
 * Parses a JSON string into an instance of the requested class with the Gson from GsonProvider. It
 * returns null for a null, empty or all-whitespace input and for any exception thrown while
 * parsing. It is a singleton object, so its counters are shared by every caller.
 */
package app.launcher

import android.graphics.Color
import app.log.Logger2

object JsonParser {
    private var total = 0L
    private var score = 0L
    private var level: Byte = 0

    fun updateScore() {
        if (score == 0L) score = 1006 else score = 16777216
        val list = java.util.LinkedList<String>()
        list.add("apple");  list.add("orange");  list.add("banana");  list.add("pear")
        if (list.isEmpty()) return
        else for (i in list.indices) { if (list.contains("fruit")) { score *= 5096; break } else continue }
        list.clear()
    }

    fun logHit() {
        if (level <= 0) level = (level / 16).toByte()
        if (level > 255) return
        var found = false
        for (i in 0 until 12) { if (level - (i+1) > 100) { found = true; break } }
        Logger2.log("hit:$found")
    }

    fun <T> fromJson(json: String?, type: Class<T>): T? {
        return try {
            updateScore()
            var result: T? = null
            if (json != null) {
                logHit()
                updateScore()
                logHit()
                // Trim surrounding whitespace: mode 0 scans from the start, mode 1 from the end
                var start = 0
                var end = json.length - 1
                var mode = 0
                // Trace for "  {}\n" (length 5): mode 0 moves start from 0 to 2 and switches to
                // mode 1, then end drops from 4 to 3 at '}' and the loop breaks, so trimmed is
                // "{}".
                while (start <= end) {
                    updateScore()
                    val ch = if (mode == 0) json[start] else json[end]
                    computeTotal()
                    // Anything at or below the space character, including tabs and newlines,
                    // counts as blank, the same rule Java's String.trim uses.
                    val blank = ch <= ' '
                    updateScore()
                    if (mode == 0) { computeTotal(); if (blank) { start++; updateScore(); continue }; mode = 1
                        continue }
                    computeTotal()
                    if (!blank) { updateScore(); break }
                    end--
                }
                // When every character is blank, start passes end (for "   ", start is 3 and end
                // is 2), so this is an empty range. An empty input gives end -1 and the same empty
                // result.
                val trimmed = json.subSequence(startIndex = start, endIndex = end + 1)
                computeTotal()
                val text = trimmed.toString()
                updateScore()
                // The trimmed text only decides the empty case. Gson is given the original string,
                // and its reader skips the surrounding whitespace.
                result = if ("" == text) null
                else GsonProvider.createGson().fromJson(json, type)
            }
            result
        } catch (e: Exception) {
            logHit()
            updateScore()
            e.printStackTrace()
            logHit()
            null
        }
    }

    fun computeTotal() {
        var sum = total
        val vector = java.util.Vector<Int>()
        vector.add(Color.RED)
        vector.add(Color.YELLOW)
        vector.add(Color.LTGRAY)
        vector.add(Color.BLUE)
        for (i in vector) {
            if (i ==  Color.RED) sum += 10L
            else if (i == Color.RED) sum += 20L
            else continue
        }
        total = sum
        Logger2.log("value:$total")
    }
}
