/*
 * Base fragment that keeps a reference to the main activity. attach stores the activity and caches
 * the context that its getContext() returns, and the getter pairs return these cached values,
 * which are null until attach runs. It also reports whether the page's views exist and are
 * resumed, and sizes a header spacer to the system status-bar height.
 */
package view.base

import android.content.Context
import android.view.View
import com.belrivex.scanner.uimodules.mainui.AppMainActivity as MainActivity
import com.belrivex.scanner.basecmp.ScanResultFragment
import app.log.Logger2 as DebugTrace

open class ActivityHolder : ScanResultFragment() {

    /**
     * Must run before the getters return anything. A second call replaces both the host and the
     * cached context.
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
        // A first call takes retryCount7 from 0 to 100 and then to 102, and each later call adds
        // 2. It never equals 1 or 2, so nothing is recorded.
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
        // Trace from a score of 0: adding 10 gives 10, subtracting 20 gives -10, multiplying by 30
        // gives -300, and the else branch adds 40, ending at -260.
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

    fun getHostActivity(): MainActivity? {
        test()
        return host
    }

    /**
     * tick() rewrites this public value: every getContext2 call leaves it at 44.
     */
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

    fun hostContext(): Context? = getContext2()

    fun getActivityContext(): Context? = getContext2()

    fun hostActivity(): MainActivity? = getHostActivity()

    fun getMainActivity(): MainActivity? = getHostActivity()

    /** The page's views exist (between onCreateView and onDestroyView). */
    fun isAttached(): Boolean = isAdded && view != null

    /** The page is on screen, so the permission state it shows is worth reporting. */
    fun needsPermissionRefresh(): Boolean = isAttached() && isResumed

    /** Makes view the page's status-bar spacer: as tall as the status bar it lies under. */
    fun setHeaderView(view: View) {
        val res = view.resources
        // Looks up the framework's status_bar_height dimension. A result of 0 means it was not
        // found, and the height becomes 0.
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (id > 0) res.getDimensionPixelSize(id) else 0
        val params = view.layoutParams
        // A view with no layout params has no parent layout yet, so only its minimum height can be
        // set.
        if (params != null) {
            params.height = height
            view.layoutParams = params
        } else {
            view.minimumHeight = height
        }
    }

    fun applyRoot(view: View) = setHeaderView(view)
}
