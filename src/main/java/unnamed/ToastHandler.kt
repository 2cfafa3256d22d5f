package unnamed

import android.content.Context
import android.widget.Toast

/** Short toast for the result of a user action. */
class ToastHandler {
    enum class ToastUIType { Success, Fail }

    companion object {
        /** A failure stays on screen longer than a success. */
        @JvmStatic
        fun showToast(context: Context, type: ToastUIType, text: String) {
            val duration = if (type == ToastUIType.Fail) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            Toast.makeText(context.applicationContext, text, duration).show()
        }
    }
}
