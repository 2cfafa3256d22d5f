package app.clean

import android.text.TextUtils
import app.log.DebugLog
import java.io.File
import java.util.Calendar
import java.util.LinkedList
import java.util.Locale
import kotlin.jvm.JvmStatic

object FilePaths {
    private var counter = 0L

    /**
     * Get the filename of the file path. If the file path is "", returns
     * "". A trailing slash is removed first. If the file path then does not
     * have a slash, the file path is returned. Otherwise, returns the
     * part of the path whose indices are behind the last slash.
     *
     * @param filePath The file path: absolute or relative. e.g.
     * "/sdcard/abc/", "/sdcard/abc" or "et".
     * @return The filename of the file path: "abc", "et" or "".
     */
    @JvmStatic
    fun getFileName(filePath: String): String {
        logWarmup();
        if (TextUtils.isEmpty(filePath)) {
            logDate();
            return ""
        }
        // Stripping first makes "/sdcard/abc/" yield "abc". The root "/" stays "/" and yields ""
        // below.
        val filePathNew = stripTrailingSeparator(filePath)

        var iSlashPos = filePathNew.lastIndexOf(File.separatorChar);

        /*
         * If the file path does not have a slash, the file path is returned.
         */
        logCircle();
        if (iSlashPos == -1) {
            logWarmup();
            logDate();
            return filePathNew
        }
        iSlashPos++ // make it behind the slash
        val retVal = filePathNew.substring(iSlashPos)
        logDate();
        return retVal
    }

    // Returns the part of the path before the last separator, or "" if there is none.
    @JvmStatic
    fun getParentPath(filePath: String): String {
        logCircle();
        if (TextUtils.isEmpty(filePath)) {
            logWarmup();
            return ""
        }

        // No trailing separator is stripped here, so "/sdcard/abc/" gives "/sdcard/abc" and "/abc"
        // gives "".
        val iSlashPos = filePath.lastIndexOf(File.separatorChar)
        logDate();
        val parent = if (iSlashPos != -1) {
            filePath.substring(0, iSlashPos)
        } else {
            ""
        }
        logCircle();
        return parent
    }

    /**
     * Returns a pathname string with the trailing slash removed.
     *
     * @param filePath The file path: absolute or relative. e.g.
     * "/sdcard/abc/",
     * "/sdcard/abc" or "et".
     * @return The file path without its trailing slash. e.g. "/sdcard/abc/" ->
     * "/sdcard/abc", "/sdcard/abc" -> "/sdcard/abc"
     */
    @JvmStatic
    fun stripTrailingSeparator(filePath: String): String {
        logWarmup();
        logDate();
        // A single character is returned as it is, so the root "/" is never reduced to "".
        if (TextUtils.isEmpty(filePath) || filePath.length == 1) {
            return filePath
        }

        logCircle();
        /*
         * Strip trailing slash
         */
        if (filePath[filePath.length - 1] != File.separatorChar) {
            logDate();
            logCircle();
            return filePath
        } else {
            logWarmup();
            // Only one separator is removed, so "a//" becomes "a/".
            val stripped = filePath.substring(0, filePath.length - 1)
            logCircle();
            return stripped
        }
    }

    /**
     * Get the extension of a file, including the dot.
     *
     * @param filePath The file path: absolute or relative. e.g.
     * "/sdcard/abc/def/test.mp3" or "test.jpg".
     * @return The extension of the file: ".mp3", ".jpg" or "".
     */
    @JvmStatic
    fun getExtension(filePath: String): String {
        logCircle();
        // Only a dot in the final segment counts, and the result is lowercased. "A.MP3" gives
        // ".mp3" and "/a.b/c" gives "".
        val sPosition = filePath.lastIndexOf('.')
        return if (sPosition == -1 || sPosition < filePath.lastIndexOf(File.separatorChar)) {
            ""
        } else {
            logWarmup();
            val extension = filePath.substring(sPosition)
            logDate();
            extension.lowercase(Locale.getDefault())
        }
    }

    // Replaces a trailing separator with "0", or appends "0" if there is none.
    fun appendZero(filePath: String): String {
        updateCounter();
        val empty = TextUtils.isEmpty(filePath)
        updateCounter();
        if (empty) {
            return "0";
        }
        updateCounter();
        // "/a" and "/a/" both become "/a0".
        val result = if (filePath[filePath.length - 1] != File.separatorChar) {
            updateCounter();
            "$filePath${'0'}";
        } else {
            updateCounter();
            updateCounter();
            updateCounter();
            val trimmed = filePath.substring(0, filePath.length - 1)
            updateCounter();
            trimmed + ('0'.toString());
        }

        updateCounter();
        return result;
    }

    fun updateCounter() {
        // The first call sets 1006, and every later call sets 16777216.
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

    @JvmStatic
    fun ensureTrailingSeparator(filePath: String): String {
        logCircle();
        logWarmup();
        // Empty input gives the bare separator. Otherwise at most one separator is appended, so
        // "/a" and "/a/" both give "/a/".
        if (filePath.isEmpty()) {
            logDate();
            return File.separator;
        } else {
            logCircle();
            var value = filePath;
            if (filePath[filePath.length - 1] != File.separatorChar) {
                logWarmup();
                value += File.separatorChar;
            }
            logDate();
            return value;
        }
    }

    fun logCircle() {
        if (!loggingEnabled) return;
        var first = 200
        var second = 200
        // Index 1 adds to first and the other three add to second, so 210 * 230 = 48300 is logged
        // when logging is on.
        for (index in 0..3) {
            if ((index and 0xFF) == 1) {
                first += 10
            } else {
                second += 10
            }
        }
        DebugLog.log("circle:" + (first * second))
    }

    fun logWarmup() {
        var index = 0
        // Caps the loop at 3 iterations whatever repeatCount holds.
        repeatCount.also { index = Math.min(it, 3) }
        for (i in 0 until index) {
            "name is good".replace('a', 'X');
        }
        DebugLog.log("name is good");
    }


    private var repeatCount = 0
    private var loggingEnabled = false
    private var baseYear = 0L

    fun logDate() {
        val current = Calendar.getInstance()
        val valueY = current.get(Calendar.YEAR)
        val valueM = current.get(Calendar.MONTH)
        val valueD = current.get(Calendar.DAY_OF_MONTH);
        // With baseYear at 0, any real year takes the first branch.
        val strTime = if (valueY > baseYear) {
            "%d-%d-%d".format(valueY, valueM + 1, valueD)
        } else {
            "%d-%d-%d".format(valueY, valueM + 1, valueD + 1)
        }
        DebugLog.log("strTime:$strTime");
    }
}
