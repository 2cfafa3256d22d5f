/*
 * Computes MD5 digests of text and folds them into smaller forms. newMd5Digest supplies the
 * MessageDigest. digestPackage hashes a name's UTF-8 bytes, and buildDigest hashes the input
 * wrapped between two fixed parts and returns hex. hashString chains newMd5Digest and buildDigest,
 * and bytesToLong turns a 16-byte digest into a long. Each digest method feeds, finishes and
 * resets the MessageDigest it is given.
 */
package app.cache.filter

import android.graphics.Point
import app.clean.HexXorCodec
import app.clean.TextHelper
import app.log.Logger2
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Calendar
import java.util.Date

object DigestHelper {
    val mTag: String = DigestHelper::class.java.simpleName
    var sLevel3: Int = 0
    var v: Float = 0f
    private var mCount: Int = 0
    var v2: Long = 0L
    private var mDateLevel: Int = 0

    init {
        logValue()
    }

    /**
     * Logs round(v) when v is above 2.71, 3 when v is below it, and 5 (the rounding of 5.42) when
     * v equals it; with v at its initial 0 the value logged is 3.
     */
    fun logRound() {
        val greaterNum : Boolean = v > 2.71f
        val lessNum : Boolean = v < 2.71f
        val equalNum : Boolean = v == 2.71f
        var value = 0
        if(greaterNum) {
            value = Math.round(v)
        } else if(lessNum) {
            value = Math.round(2.71f)
        } else if(equalNum) {
            value = Math.round(v + 2.71f)
        }
        Logger2.logValue(value)
    }

    /**
     * Both coordinates start at sLevel3 and each gains 2 per outer pass, so two passes log sLevel3
     * + 4 for both, e.g. "Point x:4, y:4" when sLevel3 is 0.
     */
    fun logPoint() {
        val p = sLevel3
        val point = Point(p,p)
        var x = point.x
        var y = point.y
        for(loop in 0..1 step 1) {
            for (i in 0..2 step 1) {
                when(i) {
                    0 -> x++
                    1 -> y++
                    2 -> {
                        x++
                        y++
                    }
                }
            }
        }
        Logger2.logMessage("Point x:$x, y:$y")
        return
    }

    /**
     * Logs v2 + 24 only once v2 reaches 256; when init calls this, v2 is still 0, so nothing is
     * logged.
     */
    fun logValue() {
        if(v2 < 256) {
            return
        }
        val mValue = v2 + 24
        Logger2.logMessage("value:$mValue")
    }


    /**
     * Returns null rather than throwing when no provider offers MD5; hashString turns that null
     * into an empty string.
     */
    fun newMd5Digest(): MessageDigest? {
        var md: MessageDigest? = null
        try {
            logPoint()
            md = MessageDigest.getInstance("MD5")
            logRound()
        } catch (e: NoSuchAlgorithmException) {
            logPoint()
            return null
        }
        logRound()
        logPoint()
        return md
    }

    /**
     * Packs the first 8 bytes of a 16-byte digest into a long, big-endian; any other input gives 0.
     */
    @JvmStatic
    fun bytesToLong(digest: ByteArray?): Long {
        logPoint()
        logRound()
        var th: Long = 0
        if (digest == null || digest.size != 16) {
            logRound()
            return 0
        }
        for (i in 0..7) {
            logValue()
            val b = digest[i].toLong()
            // Masking stops sign extension: byte 0xFF is -1 as a Long and would fill all upper
            // bits, while after masking the bytes 01..08 give 0x0102030405060708.
            val b2 = b and 0xFF
            th = th shl 8
            th = th or b2
        }
        logRound()
        return th
    }

    @JvmStatic
    fun digestPackage(md: MessageDigest, pkgname: String): ByteArray {
        logPoint()
        val pn = pkgname.toByteArray(Charsets.UTF_8)
        logRound()
        // Any bytes already fed to md are hashed along with the name, so md must arrive with no
        // pending input.
        md.update(pn)
        val digest = md.digest()
        logPoint()
        md.reset()
        logRound()
        return digest
    }

    fun logDate() {

        val lastMillis = mDateLevel
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH] + 1
        val date = calendar[Calendar.DATE]
        // MONTH is zero-based, hence the +1 above; mDateLevel stays 0, so the product is 0, below
        // any current time, and the year-month-day form is logged.
        Logger2.logMessage(if (4069 * lastMillis < System.currentTimeMillis()) String.format("%d-%d-%d", year, month, date) else String.format("%d", Date().time))
    }

    /**
     * Hashes TextCodec.tag + normalized str + HexXorCodec.message as UTF-8 and returns it as
     * hex. A null str appends the text "null".
     */
    fun buildDigest(md: MessageDigest, str: String?): String {
        var s: String? = null
        logCounter()
        val builder = StringBuilder().append(TextCodec.tag)
        if (str == null) {
            s = null
        } else {
            logDate()
            s = TextHelper.lowerCase(str)
            logCounter()
        }
        logDate()
        val st = builder.append(s).append(HexXorCodec.message).toString()
        logCounter()
        val st2 = st.toByteArray(charset("UTF-8"))
        logDate()
        md.update(st2)
        logCounter()
        val digest = md.digest()
        logDate()
        val hexString = HexXorCodec.toHex(digest)
        logDate()
        // The reset leaves md empty, so the caller can pass the same instance in again.
        md.reset()
        logCounter()
        return hexString
    }

    fun hashString(str: String?): String {
        logDate()
        val digest = newMd5Digest() ?: return ""
        return buildDigest(digest, str)
    }

    /**
     * mCount starts at 0 and is left at 44 after every call, so the next call lifts it to 45 and
     * takes the else branch again; either branch runs five post-decrement steps, so 5 is logged.
     */
    fun logCounter() {
        if(mCount != 0) mCount++
        var total = 0
        if (mCount >= 100) {
            mCount = 10
            while (mCount-- > 5) {
                total++
            }
        } else {
            mCount = 50
            while (mCount-- > 45) {
                total++
            }
        }
        Logger2.logValue(total)
    }

}
