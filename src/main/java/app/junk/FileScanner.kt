/*
 * Declares a scanner that reports readiness and scans one directory into a Record.
 */
package app.junk

import app.record.Record
import java.io.File

interface FileScanner {
    fun isReady(): Boolean
    fun scanFile(junkDir: File?, callback: Record): Boolean
}
