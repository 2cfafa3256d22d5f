/*
 * Runs the full scan: it passes ScanType.FullSCan to the base activity, sets title ph after the
 * base init, and supplies a VirusScanFragment as the scan screen.
 */
package com.belrivex.scanner.uimodules.virus

import com.belrivex.scanner.R
import com.belrivex.scanner.egnlib.viruskill.IVirusEngine.ScanType
import app.log.Logger2
import virusscan.VirusScanFragment
import virusscan.VirusScanFragment2
import java.util.Random

class VirusFullActivity : BaseVirusActivity(ScanType.FullSCan) {

    private var randomDivisor = 0

    private fun pickRandomDivisor() {
        val max = 20
        val half = max / 2
        // nextInt(20) gives 0 to 19, so randomDivisor lands in 10 to 29; for 12 the last i in 0 to
        // 4 that divides is 3, logging 36, while 11 leaves 0 and logs 100.
        randomDivisor = Random().nextInt(max) + half
        var result = 0
        for (i in 0 until 5) {
            if (randomDivisor % (i + 1) == 0) {
                result = randomDivisor * i
            }
        }
        Logger2.logValue(if (result > 0) result else 100)
    }

    override fun init() {
        pickRandomDivisor()
        // The toolbar title is set after super.init(), which runs bindTitleBar first.
        super.init()
        pickRandomDivisor()
        setTitleText(getString(R.string.ph))
    }
    override fun createScanTask(): VirusScanFragment2 {
        pickRandomDivisor()
        return VirusScanFragment()
    }
}
