package com.belrivex.scanner.basecmp

import androidx.fragment.app.Fragment
import com.belrivex.scanner.uimodules.dialog.NormalUIDialog

/** Asks before leaving a page whose work is still running; confirming closes the host screen. */
fun Fragment.showLeaveConfirmDialog(content: String) {
    val context = context ?: return
    NormalUIDialog.create(context, content, object : NormalUIDialog.ConfirmCallback {
        override fun onConfirm(remindState: NormalUIDialog.ERemindState) {
            activity?.finish()
        }
    }).show()
}
