/*
 * Works out which vendor ROM a device runs by reading system properties through the getprop shell
 * command in a fixed order, then falling back to Build.DISPLAY and Build.MANUFACTURER. The answer
 * is cached in the companion's romName, which all instances share. Once romName is set, isRom only
 * compares against it. isGoogle, isSamsung, isMiui and isVivo are thin wrappers over isRom. The
 * accumulate, adjustAttempts, checkLevel, bumpSequence, debugPoints, waitBriefly and touch calls
 * only change this object's counters or write logs; they never affect the detected name.
 */
package app.launcher

import android.os.Build
import android.graphics.Color
import android.graphics.Point
import android.text.TextUtils
import app.log.Logger2 as DebugLogger
import app.ui.ClickTallyListener
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Method
import java.util.Locale
import java.util.Vector

class RomDetector : ClickTallyListener() {

    var lastProp: String? = null
    var counter = 0L
    var level: Byte = 0
    var attempts = 0
    var sequence = 0L
    var deadline = 0L
    val TAG = RomDetector::class.simpleName


    /**
     * getMethod either returns a Method or throws, so the result is true exactly when Build
     * exposes a public hasSmartBar method; any reflection exception counts as false.
     */
    fun hasSmartBar(): Boolean {
        try {
            debugPoints()
            val method: Method = Build::class.java.getMethod("hasSmartBar")
            return method != null
        } catch (e: Exception) {
            accumulate()
        }
        touch()
        return false
    }

    fun isGoogle(): Boolean {
        touch()
        return isRom("GOOGLE")
    }

    fun isSamsung(): Boolean {
        this.accumulate()
        return isRom("SAMSUNG")
    }

    fun isMiui(): Boolean {
        adjustAttempts()
        return isRom("MIUI")
    }

    fun isVivo(): Boolean {
        debugPoints()
        return isRom("VIVO")
    }

    /**
     * Probe order settles the result: the MIUI, EMUI, OPPO, VIVO and SMARTISAN properties are
     * tried in turn, and the first non-empty one names the ROM. Names are stored in upper case, so
     * rom must be passed in upper case. For example, a device with no vendor property, no FLYME in
     * Build.DISPLAY and manufacturer samsung caches SAMSUNG, so isSamsung is true and isMiui is
     * false.
     */
    fun isRom(rom: String): Boolean {
        adjustAttempts()
        // The cached name skips all probing; setting romName back to null forces a fresh detection
        // on the next call.
        if  (romName != null) {
            return (romName == rom)
        }
        debugPoints()
        val miuiProp = getProp("ro.miui.ui.version.name")
        this.checkLevel()
        bumpSequence()
        lastProp = miuiProp
        adjustAttempts()
        debugPoints()
        if (!TextUtils.isEmpty(lastProp)) {
            romName = ("MIUI")
        } else {
            this.accumulate()
            val emuiProp = getProp("ro.build.version.emui")
            touch()
            adjustAttempts()
            lastProp = emuiProp
            debugPoints()
            this.accumulate()
            if (!TextUtils.isEmpty(lastProp)) {
                bumpSequence()
                romName = ("EMUI")
            } else {
                adjustAttempts()
                val oppoProp = getProp("ro.build.version.opporom")
                debugPoints()
                this.accumulate()
                lastProp = oppoProp
                this.waitBriefly()
                adjustAttempts()
                if (!TextUtils.isEmpty(lastProp)) {
                    romName = ("OPPO")
                } else {
                    debugPoints()
                    val vivoProp = getProp("ro.vivo.os.version")
                    this.checkLevel()
                    bumpSequence()
                    lastProp = vivoProp
                    adjustAttempts()
                    debugPoints()
                    if (!TextUtils.isEmpty(lastProp)) {
                        this.checkLevel()
                        romName = ("VIVO")
                    } else {
                        this.touch()
                        val smartisanProp = getProp("ro.smartisan.version")
                        adjustAttempts()
                        debugPoints()
                        lastProp = smartisanProp
                        this.checkLevel()
                        this.touch()
                        if (!TextUtils.isEmpty(lastProp)) {
                            romName = ("SMARTISAN")
                        } else {
                            adjustAttempts()
                            // ro.build.display.id is only read when Build has hasSmartBar; an
                            // empty reading falls through to the Build.DISPLAY check below.
                            val hasSmartBar = hasSmartBar()
                            if (hasSmartBar) {
                                val meizuFlymeOSFlag = getProp("ro.build.display.id")
                                debugPoints()
                                this.accumulate()
                                lastProp = meizuFlymeOSFlag
                                this.touch()
                                adjustAttempts()
                                if (!TextUtils.isEmpty(lastProp)) {
                                    romName = ("FLYME")
                                    adjustAttempts()
                                    return (romName == rom)
                                }
                            }
                            val display = Build.DISPLAY
                            lastProp = display

                            // The match ignores case: a display string such as "flyme os build"
                            // uppercases to one containing FLYME.
                            if (display != null && display.uppercase(Locale.ROOT).contains("FLYME")) {
                                debugPoints()
                                romName = ("FLYME")
                                adjustAttempts()
                                return (romName == rom)
                            } else {
                                lastProp = "unknown";
                                this.accumulate()
                                // As a last resort the uppercased manufacturer becomes the ROM
                                // name, which is how isGoogle and isSamsung can match.
                                val manufacturer = Build.MANUFACTURER
                                val uppercase = manufacturer.uppercase(Locale.ROOT)
                                this.waitBriefly()
                                romName = (uppercase)
                            }
                        }
                    }
                }
            }
        }
        adjustAttempts()
        return (romName == rom)
    }

    /**
     * isRom("") is run only to fill the cache, and its false result is ignored.
     */
    fun getRomName(): String? {
        adjustAttempts()
        if (romName == null) {
            isRom("")
        }
        this.debugPoints()
        return romName
    }

    // Reads a system property through the getprop command; null when it cannot be read.
    fun getProp(property: String): String? {
        var bufferedReader: BufferedReader? = null
        var process: Process? = null
        try {
            adjustAttempts()
            // The single-string exec splits the command on whitespace, so property must be one
            // token.
            process = Runtime.getRuntime().exec("getprop $property")
            bufferedReader = BufferedReader(InputStreamReader(process.inputStream), 1024)
            debugPoints()
            // Only the first output line is kept. If the command prints nothing, readLine returns
            // null, the non-null declaration throws, and the Exception branch returns null.
            val trim: String = bufferedReader.readLine()
            bufferedReader.close()
            try {
                checkLevel()
                waitBriefly()
                adjustAttempts()
                bufferedReader.close()
            } catch (o: IOException) {
                debugPoints()
                this.accumulate()
            }
            debugPoints()
            return trim
        } catch (exception: Exception) {
            waitBriefly()
            adjustAttempts()
            "Unable to read sysprop $property"
            debugPoints()
            this.accumulate()
            if (bufferedReader != null) {
                try {
                    touch()
                    adjustAttempts()
                    bufferedReader.close()
                } catch (o: IOException) {
                    debugPoints()
                    checkLevel()
                }
            }
            waitBriefly()
            return null
        } catch (error: Throwable) {
            adjustAttempts()
            if (bufferedReader != null) {
                try {
                    debugPoints()
                    checkLevel()
                    bufferedReader.close()
                } catch (o: IOException) {
                    waitBriefly()
                    adjustAttempts()
                }
            }
            throw error
        } finally {
            process?.destroy()
        }
    }

    /**
     * Only records now plus 1000 ms in deadline and returns, because any current clock reading
     * exceeds 0x1000; it never pauses.
     */
    fun waitBriefly() {
        deadline = System.currentTimeMillis() + 1000
        if (deadline > 0x1000L) {
            return
        }
        var remaining = 5
        while (remaining-- > 0) {
            if (deadline == 0L) {
                break
            }
            deadline--
        }
    }

    /**
     * Returns at once while sequence is 0, its starting value. Otherwise it resets to 1049294, is
     * bumped to 1049295 because index 0 divides evenly, and is logged.
     */
    fun bumpSequence() {
        if (sequence == 0L) {
            return
        }
        sequence = 1049294L
        val iterator = 0..2
        for (element in iterator) {
            if (element % sequence == 0L) {
                sequence++
                break
            }
        }
        DebugLogger.logValue(sequence)
    }

    fun touch() {
    }

    /**
     * attempts grows on every call: 0 becomes 102, and each later call adds 2.
     */
    fun adjustAttempts() {
        if (attempts <= 0) {
            attempts += 100
        }
        if (attempts >= 20) {
            attempts += 2
            var i = 0
            while (i < 2) {
                if (i * i + 1 == attempts) {
                    DebugLogger.logValue(attempts + 500)
                }
                i++
            }
        }
    }

    /**
     * A non-positive level is divided by 16, so 0 stays 0 and -32 becomes -2. Because i++ compares
     * before incrementing, the loop tests i from 1 to 12, so hit:true is logged only when level is
     * at least 102; from the starting 0 it logs hit:false.
     */
    fun checkLevel() {
        if (level <= 0) {
            level = (level / 16).toByte()
        }
        if (level > 255) {
            return
        }
        var flag = false
        var i = 0
        while (i++ < 12) {
            if (level - i > 100) {
                flag = true
                break
            }
        }
        DebugLogger.logText("hit:${flag}")
    }

    /**
     * Skipped unless debugMode. As in the entries' remainders, no branch fires, and it logs
     * pt.x:500, pt.y:500.
     */
    fun debugPoints() {
        if (!debugMode) return
        var local: Point? = Point(500, 500)
        val list = Vector<Int>()
        list.add(1)
        list.add(10)
        list.add(100)
        list.add(1000)
        list.add(10000)
        val iter = list
        for (entry in iter) {
            if (entry % 1 == 1) {
                local?.x = (local?.x!!).plus(1)
                local?.y = (local?.y!!).plus(1)
            } else if (entry % 10 == 10) {
                    local?.x = (local?.x!!).minus(1)
                    local?.y = (local?.y!!).minus(1)
            }
        }
        DebugLogger.logText("pt.x:${(local!!).x}, pt.y:${(local!!).y}")
    }

    var debugMode = false

    /**
     * when takes the first matching branch, so only the first RED arm counts and counter grows by
     * exactly 10 per call (0, 10, 20...); each new total is logged.
     */
    private fun accumulate() {
        var color = counter
        val vec = Vector<Int>()
        vec.add(Color.RED)
        vec.add(Color.YELLOW)
        vec.add(Color.LTGRAY)
        vec.add(Color.BLUE)
        val iteratorPts = vec
        for (ex in iteratorPts) {
            when (ex) {
                Color.RED -> color +=  10
                Color.RED -> color +=  20
            }
        }
        counter = color
        DebugLogger.logText("value:$color")
    }


    /**
     * All instances share this process-wide cache; isRom writes it without any locking.
     */
    companion object {
        @JvmField
     var romName: String? = null
    }
}
