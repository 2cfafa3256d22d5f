package com.belrivex.scanner.permission.bundle

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.launcher.CallParam
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.permission.request.PermissionItem
import com.belrivex.scanner.permission.request.PermissionItem.PermissionType
import com.belrivex.scanner.uimodules.dialog.BuilderDialog
import com.belrivex.scanner.uimodules.dialog.PermissionListDialog

/**
 * A set of permissions asked for together, one [PermissionItem] per type this device has.
 */
open class PermissionBundle(context: Context, types: List<PermissionType>) {

    constructor(context: Context, type: PermissionType) : this(context, listOf(type))

    private val context: Context = context

    val items: List<PermissionItem> =
        types.filter { it.isAvailable() }.distinct().map { PermissionItem(context, it) }

    /** Final result of a request: granted, and whether a denial was final. */
    interface Callback {
        fun onResult(granted: Boolean, permanentlyDenied: Boolean)
    }

    /** Result of one item (granted, retry) and of a whole queue (granted). */
    interface ResultCallback {
        fun onResult(granted: Boolean, retry: Boolean)

        fun onResult(granted: Boolean) = onResult(granted, false)
    }

    fun items(): List<PermissionItem> = items

    fun context(): Context = context

    fun findItem(type: PermissionType): PermissionItem? = items.firstOrNull { it.type == type }

    fun isAllGranted(): Boolean = items.all { it.isGranted() }

    /** The function may run: every required permission is granted. */
    val isAllowed: Boolean
        get() = items.filter { it.required }.all { it.isGranted() }

    val isComplete: Boolean
        get() = items.all { it.isSatisfied() }

    fun totalCount(): Int = items.size

    fun grantedCount(): Int = items.count { it.isGranted() }

    /** How many of the permissions are granted. */
    fun level(): Int = grantedCount()

    /** Share of the permissions granted, 0 to 100. */
    fun score(): Int = if (items.isEmpty()) 0 else grantedCount() * 100 / items.size

    /** Asks for every missing permission in turn, straight away. */
    fun requestGrant(activity: FragmentActivity, callback: Callback, param: CallParam) {
        runQueue(activity, callback, param, items.filter { !it.isSatisfied() })
    }

    /**
     * Asks for what the function is missing: first lists the missing permissions in a dialog,
     * then asks for them in turn. Declining the dialog counts as a final denial.
     */
    fun requestFunction(activity: FragmentActivity, callback: Callback, param: CallParam) {
        val missing = items.filter { !it.isSatisfied() }
        if (missing.isEmpty()) {
            callback.onResult(true, false)
            return
        }
        val dialog = PermissionListDialog(activity, missing)
        dialog.setListener(object : BuilderDialog.DialogListener {
            private var answered = false

            override fun onConfirm() {
                answered = true
                runQueue(activity, callback, param, missing)
            }

            override fun onCancel() {
                if (answered) return
                answered = true
                callback.onResult(false, true)
            }

            override fun onDismiss() {
                onCancel()
            }
        })
        dialog.show()
    }

    private fun runQueue(
        activity: FragmentActivity, callback: Callback, param: CallParam, queue: List<PermissionItem>
    ) {
        PermissionQueue(queue.iterator(), activity, param, this, object : ResultCallback {
            override fun onResult(granted: Boolean, retry: Boolean) {
                callback.onResult(granted, !granted && queue.any { it.permanentlyDenied })
            }
        }).run()
    }

    /** The request is over: drops any floating guide still waiting to show. */
    fun finish(activity: FragmentActivity) {
        items.forEach { it.cancelGuide() }
    }

    companion object {
        /** Every permission this device has. */
        @JvmStatic
        fun from(context: Context): PermissionBundle = forContext(context)

        @JvmStatic
        fun forContext(context: Context): PermissionBundle =
            PermissionBundle(context, PermissionType.entries)

        /** The permissions a function needs; null when it needs none. */
        @JvmStatic
        fun forFunction(context: Context, funcId: GlobalDefine.SFunctionId): PermissionBundle? =
            when (funcId) {
                GlobalDefine.SFunctionId.TrashClean -> StorageBundle(context)
                GlobalDefine.SFunctionId.VirusFull -> FileAccessBundle(context)
                GlobalDefine.SFunctionId.GalreRa -> NotificationAccessBundle(context)
                GlobalDefine.SFunctionId.WifiSecurity -> LocationBundle(context)
                else -> null
            }
    }
}
