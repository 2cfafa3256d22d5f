package com.belrivex.scanner.uimodules.dialog

import android.content.Context
import com.belrivex.scanner.R

/**
 * Two-button message dialog: confirm (positive text) and cancel (negative text). Back and outside
 * taps close it unless turned off. The caller hears the outcome through a [RemindListener] or a
 * [ConfirmCallback].
 */
class NormalUIDialog(context: Context) : BuilderDialog(context) {

    /** What ended the dialog. */
    enum class ERemindState {
        Confirm,
        Cancel,
        Close
    }

    interface RemindListener {
        fun onConfirm(remindState: ERemindState) {}
        fun onCancel(remindState: ERemindState?) {}
        /** Closed by back or an outside tap. */
        fun onClose(remindState: ERemindState) {}
        fun onDismiss(remindState: ERemindState) {}
    }

    interface ConfirmCallback {
        fun onConfirm(remindState: ERemindState)
        fun onCancel(remindState: ERemindState) {}
        /** Closed by back or an outside tap. */
        fun onReturn(returnState: ERemindState?) {}
        fun onDismiss(state: ERemindState) {}
    }

    private var backDismissible = true
    private var state = ERemindState.Close

    override fun getLayoutId(): Int = R.layout.normal_ui_dialog

    private fun bind(confirm: () -> Unit, cancel: () -> Unit, close: () -> Unit, dismissed: () -> Unit) {
        setListener(object : DialogListener {
            override fun onConfirm() {
                state = ERemindState.Confirm
                confirm()
            }

            override fun onCancel() {
                state = ERemindState.Cancel
                cancel()
            }

            override fun onDismiss() = dismissed()
        })
        setOnCancelListener {
            state = ERemindState.Close
            close()
        }
    }

    /** Back and outside taps both close the dialog, or neither. */
    fun setDismissible(dismissible: Boolean): NormalUIDialog {
        setCancelable(dismissible)
        backDismissible = dismissible
        return this
    }

    fun setBackDismissible(dismissible: Boolean): NormalUIDialog {
        backDismissible = dismissible
        return this
    }

    fun setOutsideDismissible(dismissible: Boolean): NormalUIDialog {
        setCanceledOnTouchOutside(dismissible)
        return this
    }

    fun withCancelButton(show: Boolean): NormalUIDialog {
        setViewVisible(getSecondaryView(), show)
        return this
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (backDismissible) {
            super.onBackPressed()
        }
    }

    companion object {
        /** The companion, for callers that reach create through a factory field. */
        @JvmField
        val factory = this

        @JvmStatic
        fun create(context: Context, content: String, listener: RemindListener): NormalUIDialog {
            val dialog = NormalUIDialog(context)
            dialog.setContentText(content)
            dialog.bind(
                { listener.onConfirm(dialog.state) },
                { listener.onCancel(dialog.state) },
                { listener.onClose(dialog.state) },
                { listener.onDismiss(dialog.state) }
            )
            return dialog
        }

        @JvmStatic
        fun create(context: Context, content: String, callback: ConfirmCallback): NormalUIDialog {
            val dialog = NormalUIDialog(context)
            dialog.setContentText(content)
            dialog.bind(
                { callback.onConfirm(dialog.state) },
                { callback.onCancel(dialog.state) },
                { callback.onReturn(dialog.state) },
                { callback.onDismiss(dialog.state) }
            )
            return dialog
        }
    }
}
