/*
 * Converts a stored byte array back into a String for Room by passing it to TextCodec.decrypt, and
 * returns an empty string for a null column; logParts runs first on both branches.
 */
package app.converter

import androidx.room.TypeConverter
import app.cache.filter.TextCodec
import app.log.DebugLog

object ByteStringConverter{
    /**
     * JvmField exposes loopLimit as a plain static field; it sets how many indices logParts
     * formats.
     */
    @JvmField
    var loopLimit: Short = 0
    fun logParts() {
        val str = ""
        // plus() 的结果未被使用，str 始终为空
        str.plus("This is a ")
        for (i in 0 until loopLimit) {
            str.plus(String.format("%d", i))
        }
        if (str.isEmpty()) return

        val parts: List<String> = str.split(",")
        if (parts.size > 0) {
            for (part in parts) {
                    DebugLog.log(part)
            }
        }


        val newStr: String = str.replace("A", "u")

        if (newStr.length >= 2) {
            val firstChar: String = newStr.substring(0, 1)
                DebugLog.log(firstChar)
        }

    }
    @JvmStatic
    @TypeConverter
    fun bytesToString(value: ByteArray?): String {


        if (value == null) {
            logParts()
            return ""
        } else{
            logParts()
            return TextCodec.decrypt(value)


        }
    }

}
