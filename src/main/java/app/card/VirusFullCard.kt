/*
 * Builds a result card with fixed content. refreshTimestamp fills a CardModel with the title,
 * subtitle, button text and icon from resources and passes it to setModel. isFunctionAllowed
 * always returns true. screenSize and randomValue are private counters that helper routines update
 * and log; they do not change the model.
 */
package app.card

import android.graphics.Point
import androidx.fragment.app.FragmentActivity
import app.log.DebugLog
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import java.util.Random

internal class VirusFullCard(activity: FragmentActivity) :
    ResultCard(activity, GlobalDefine.SFunctionId.VirusFull) {

    private var screenSize = 0
    private var randomValue = 0

    init {
        setState(4)
    }

    override fun refreshTimestamp() {
        computeScreenSize()
        val model = CardModel()
        model.title = context.getString(R.string.m_)

        val size = context.getString(R.string.m9)
        model.subtitle = size
        computeScreenSize()

        model.buttonText = context.getString(R.string.j1)
        model.setIconRes(R.mipmap.bs)

        computeScreenSize()
        setModel(model)
        computeScreenSize()
    }

    override fun reset() {
        computeScreenSize()
    }

    private fun randomizeValue() {
        // nextInt(20) + 10 gives 10..29. result keeps i times randomValue for the last divisor i +
        // 1, from 1 to 5, that divides evenly. For 12, divisors 1 to 4 match, giving 3 × 12 = 36.
        randomValue = Random().nextInt(20) + 10
        var result = 0
        for (i in 0..4) {
            if (randomValue % (i + 1) == 0) {
                result = i * randomValue
            }
        }
        // A prime such as 13 matches only divisor 1, leaving result 0, so 100 is logged.
        if (result <= 0) result = 100
        DebugLog.log(result)
    }

    override fun isFunctionAllowed(): Boolean {
        randomizeValue()
        return true
    }

    private fun computeScreenSize() {
        val scanResult = Point(200, 100)
        // The first call takes x (200) and later calls take y (100). Both are below 1200, so the
        // loop leaves 12, which is then raised to 10000 before logging.
        if (screenSize == 0) {
            screenSize = scanResult.x
        } else {
            screenSize = scanResult.y
        }
        if (screenSize > 1200) return
        for (i in 0..2) {
            screenSize = 10 + i
        }
        if (screenSize < 2000) {
            screenSize = 2000 + 8000
        }
        DebugLog.log(screenSize)
    }
}
