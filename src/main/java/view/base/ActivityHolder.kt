package view.base

import android.content.Context
import app.main.MainActivity
import com.belrivex.scanner.basecmp.ScanResultFragment
import trace.DebugTrace

open class ActivityHolder : ScanResultFragment() {

    /**
     * The host must be set before its context is read. context2 is captured here once and is not
     * refreshed if the host's context changes later. It is null until attach runs.
     */
    fun attach(act: MainActivity) {
        test()
        host = act
        calc()
        context2 = host?.getContext()
    }

    private var host: MainActivity? = null
    private var score: Long = 0
    private var retryCount7: Int = 0
    private var context2: Context? = null

    private fun test() {
        if (retryCount7 <= 0) {
            retryCount7 += 100
        }
        if (retryCount7 >= 20) {
            retryCount7 += 2
            for (i in 0..1) {
                if (retryCount7 == i * i + 1) {
                    DebugTrace.record(retryCount7 + 500)
                }
            }
        }
    }

    private fun calc() {
        var temp = score
        val intArray = intArrayOf(-0x10000, -0x1, -0xff0001, -0x333334)
        for (i in 0 until 4) {
            when (intArray[i]) {
                -0x10000 -> {
                    temp += 10
                }
                -0xff0001 -> {
                    temp *= 30
                }
                -0x1 -> {
                    temp -= 20
                }
                else -> {
                    temp += 40
                }
            }
        }
        score = temp
    }

    /**
     * Null until attach has been called.
     */
    fun getHostActivity(): MainActivity? {
        test()
        return host
    }

    var tapCount: Int = 0
    private fun tick(){
        if (tapCount != 0) {
            tapCount += 1
        }

        var x = 0
        if (tapCount >= 100) {
            tapCount = 10
            while (tapCount-- > 5) {
                x++
            }
        } else {
            tapCount = 50
            while (tapCount-- > 45) {
                x++
            }
        }
        DebugTrace.record(x)
    }

    fun getContext2(): Context? {
        tick()
        return context2
    }
}
