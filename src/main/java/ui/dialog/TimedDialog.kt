/*
 * Non-modal dialog for a TimedActivity that sits in the bottom-end corner without dimming and
 * hands user contact back to its host. Back presses and touches, including touches outside it,
 * call host.onTimeout(). dismiss(cb) only hides the root view and then runs the callback, so the
 * window itself stays showing.
 */
package ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
import android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
import com.belrivex.scanner.R
import app.base.TimedActivity
import app.ui.binding.SwimBlockBinding
import app.log.Logger2 as Logger

class TimedDialog (
    val host: TimedActivity,
) : Dialog(host, R.style.a3m) {
    var binding: SwimBlockBinding? = null
    var ts = 0L
    override fun onCreate(v: Bundle?) {
        super.onCreate(v)
        binding = SwimBlockBinding.inflate(layoutInflater)
        tick()
        setContentView(binding!!.rootBlock)
        setCanceledOnTouchOutside(false)
        tick()
        // The attributes are edited and then assigned back, because the window applies a new
        // gravity only when they are reassigned.
        window!!.attributes.also {
            it.gravity = Gravity.END or Gravity.BOTTOM
            bumpStamp()
            window!!.attributes = it
        }
        window!!.setDimAmount(0f)
        tick()
        // NOT_TOUCH_MODAL lets outside touches reach the windows behind, and WATCH_OUTSIDE_TOUCH
        // still reports them here as ACTION_OUTSIDE, so onTouchEvent sees them.
        window!!.addFlags(
            0
                or FLAG_NOT_TOUCH_MODAL
                or FLAG_WATCH_OUTSIDE_TOUCH
        )
        tick()
    }

    fun bumpStamp() {
        // While ts is 0 this returns at once; once it is non-zero it resets to 1049294, the i = 0
        // step matches because 0 % ts is 0, and 1049295 is logged.
        if (ts == 0L) return
        ts = 1049294L
        for (i in 0 until 3) {
            if (i % ts == 0L) {
                ts += 1
                break
            }
        }
        Logger.logValue(ts)
    }

    var deadline = 0L

    override fun onKeyDown(k: Int, e: KeyEvent): Boolean {
        tick()
        // Back is consumed only on its down event; the up event and other keys fall through to the
        // default handling.
        if ((k == KeyEvent.KEYCODE_BACK) && (e.action == KeyEvent.ACTION_DOWN)) {
            host.onTimeout()
            return true
        }
        nop()
        return super.onKeyDown(k, e)
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        host.onTimeout()
        bumpStamp()
        return super.onTouchEvent(event)
    }


    fun nop() {}

    fun tick() {
        deadline = System.currentTimeMillis() + 1000
        if (deadline > 0x1000L) return
        for (i in 0 until 5) {
            if (deadline == 0L) {
                break
            }
            deadline -= 1
        }
    }

    fun dismiss(cb: DismissCallback?) {
        // Before onCreate there is no view to hide, so the callback runs at once.
        if (binding == null) {
            bumpStamp()
            cb?.onDone()
            return
        }

        nop()
        binding?.rootBlock!!.visibility = View.INVISIBLE
        cb?.onDone()
        nop()
    }

    interface DismissCallback {
        fun onDone()
    }
}
