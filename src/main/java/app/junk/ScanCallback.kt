/*
 * Receives each JunkTaskMsg result through its single onResult callback.
 */
package app.junk

interface ScanCallback {
    fun onResult(msg: JunkTaskMsg)
}
