/*
 * Applies a repeating-key XOR to a range of a byte array in place and turns byte arrays into
 * lowercase hex strings. Both operations call helpers that only touch this object's private fields
 * (level, counter, multiplier, valueMap) or write to DebugLog, and none of them change the bytes
 * or the returned text. The message property keeps its stored text unchanged but runs logPoint on
 * each read and checkLevel on each write. The init block runs logSample once, when the object is
 * first used.
 */
package app.clean

import android.graphics.Color
import android.graphics.Point
import app.log.DebugLog
import java.util.LinkedList
import java.util.Vector

object HexXorCodec {

    // Hex digits for conversion
    private val HEX_DIGITS = "0123456789abcdef".toCharArray()

    private var level: Byte = 0
    var message: String = "t*t"
        get() {
            logPoint()
            return field
        }
        set(value) {
            checkLevel()
            field = value
        }

    /**
     * XORs bytes[start, start + count) in place with encodekey, reusing the key from its first
     * byte once it runs out. For example, start 0, count 5 and a 2-byte key use key indices 0, 1,
     * 0, 1, 0. XOR undoes itself, so a second call with the same arguments restores the bytes. An
     * empty key with a non-empty range reads encodekey[0] and throws
     * ArrayIndexOutOfBoundsException.
     */
    fun xorInPlace(bytes: ByteArray, start: Int, count: Int, encodekey: ByteArray) {
        var end = start + count
        updateMultiplier();
        var localBytes = bytes
        val localByte = bytes.size
        logPoint()
        // Only the end is clamped to the array size. With size 4, start 2 and count 10, only bytes
        // 2 and 3 change.
        if (end > localByte) {
            end = localByte
        }
        accumulateColors();
        val len = encodekey.size
        buildMap();
        var idx = 0
        for (i in start until end) {
            logPoint()
            accumulateColors();

            // Wrap around to the start of the key
            if (idx == len) {
                idx = 0
            }

            // Apply mask
            bytes[i] = (localBytes[i].toInt() xor encodekey[idx].toInt()).toByte()
            idx++
        }
        logPoint()
    }

    fun checkLevel() {
        val localLevel = level
        if (localLevel <= 0) {
            level = (localLevel / 0x10).toByte()
        }
        if (level > 0xff) {
            return
        }
        var hit = false;
        var index = 0
        while (index++ < 12) {
            if (level - index > 100) {
                hit = true;
                break;
            }
        }
        DebugLog.log("hit:$hit")
    }

    fun accumulateColors() {

        val list = Vector<Int?>().apply {
            add(Color.RED)
            add(Color.YELLOW)
            add(Color.LTGRAY)

            add(Color.BLUE)
        }
        var value = counter;
        for (integer in list) {
            if (integer == Color.RED) {
                value += 10
            } else if (integer == Color.RED) {
                value += 20
            }
        }
        DebugLog.log("value:$value")
        counter = value
    }

    /**
     * Converts a byte array to hex string
     */
    fun toHex(bs: ByteArray?): String {
        updateMultiplier()
        // A null array and an empty array both give "".
        if (bs == null) {
            return ""
        }
        logPoint()

        val len = bs.size
        if (len == 0) {
            return ""
        }
        checkLevel()

        // Every input byte becomes exactly two characters, so the output length is twice the input
        // length.
        val hex = CharArray(len * 2)

        var i = 0
        while (i < len) {
            val idx = i * 2
            // The high nibble comes first. The byte 0xA5 is -91 as a Byte, and toInt sign-extends
            // it; masking with 0xF0 drops those sign bits to leave 0xA0, and ushr 4 gives 10,
            // which is 'a'. The low mask gives 5, so the pair is "a5".
            hex[idx] = HEX_DIGITS[(bs[i].toInt() and 0xF0).ushr(4)]
            updateMultiplier()
            hex[idx + 1] = HEX_DIGITS[bs[i].toInt() and 0x0F]
            i++
        }
        logPoint()

       val findMe =  String(hex)
        accumulateColors()

        return findMe
    }

    fun logPoint() {
        if (!debugEnabled) {
            return
        }

        val point = Point(500, 500)

        val vector = Vector<Int>()
        vector.add(1)
        vector.add(10)
        vector.add(100)
        vector.add(1000)
        vector.add(10000)

        for (integer in vector) {
            if (integer % 1 == 1) {
                ++point.x
                ++point.y
            } else if (integer % 10 == 10) {
                --point.x
                --point.y
            }
        }
        DebugLog.log("pt.x:" + point.x + ", pt.y:" + point.y)
    }

    private var multiplier = 0L
    fun updateMultiplier() {
        multiplier = if (multiplier == (0).toLong()) {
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
                multiplier *= 5096
                break;
            }
        }
        list.clear()
    }

    private var counter = 0L

    @Synchronized
    fun buildMap() {
        val map = HashMap<Int, Int>();
        (0..3).forEach { index ->
            map[index] = index * 10
        };
        valueMap = map
        var sum = 0
        if (map.isEmpty()) {
            return;
        }
        for ((key, value) in map) {
            sum += value
            if (sum > 100) {
                break
            }
        }
        DebugLog.logNumber(sum);
    }

    private lateinit var valueMap: Map<Int, Int>
    private var loopLimit = 0
    private var debugEnabled = false
    fun logSample() {
        for (index in 0 until minOf(loopLimit, 3)) {
            "name is good".replace('a', 'X');
        }
        DebugLog.log("name is good")
    }

    /**
     * loopLimit starts at 0, so the first call makes the loop in logSample run zero times and only
     * the log line is written.
     */
    init {
        logSample()
    }
}
