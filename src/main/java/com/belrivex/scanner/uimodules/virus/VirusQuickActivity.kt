/*
 * Runs the quick scan: it passes ScanType.FastScan, which makes the base activity request ad group
 * 39, sets title pj after the base init, and supplies a ScanFragment.
 */
package com.belrivex.scanner.uimodules.virus

import com.belrivex.scanner.R
import com.belrivex.scanner.egnlib.viruskill.IVirusEngine.ScanType
import app.log.Logger2
import virusscan.ScanFragment
import virusscan.VirusScanFragment2

class VirusQuickActivity : BaseVirusActivity(ScanType.FastScan) {

    private var randomDivisor = 0

    private fun logQuickCheck() {
        val raw = randomDivisor
        // Doubling rejects zero, negatives and values of 2^30 or more, which overflow to negative;
        // randomDivisor starts at 0, so the method returns here.
        if ((raw shl 1) <= 0) {
            return
        }
        randomDivisor = raw / 523
        if (randomDivisor > 5) {
            return
        }
        var index = false
        (0 until randomDivisor).forEach { id ->
            if (id < 2){
                index = true
            }
        }
        Logger2.logText("contain:$index")
    }

    override fun init() {
        logQuickCheck()
        super.init()
        setTitleText(getString(R.string.pj))
        logQuickCheck()
    }

    override fun createScanTask(): VirusScanFragment2 {
        logQuickCheck()
        return ScanFragment()
    }
}
