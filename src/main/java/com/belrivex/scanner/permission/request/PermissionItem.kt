/*
 * Holds the grant state and request flow for one of seven permission kinds, plus chainable display
 * settings that return the item itself. request picks one of three paths. If there are runtime
 * permissions, it shows a one-shot permission dialog. Otherwise, if settingsIntent returns an
 * intent, it opens that page and, when showGuide is set, posts a delayed guide activity over it.
 * Failing both, it reports the current state at once. Each launcher unregisters itself in its
 * callback, and the result always comes from re-reading isGranted rather than from the returned
 * data.
 */
package com.belrivex.scanner.permission.request

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.notify.NotificationListenerCheck
import app.renviria.NotificationCleanService
import com.belrivex.scanner.R
import com.belrivex.scanner.permission.bundle.PermissionBundle
import com.belrivex.scanner.permission.ui.guide.PermissionActionConfig
import com.belrivex.scanner.permission.ui.guide.PermissionGuideManager
import com.belrivex.scanner.permission.ui.guide.SecurityWindowPermGuideActivity
import java.util.concurrent.atomic.AtomicInteger

/**
 * One permission the app can ask for: its grant state and the request (a runtime permission
 * dialog, or a system settings page with the floating guide over it).
 */
class PermissionItem(private val context: Context, val type: PermissionType) {

    /**
     * scheduleGuide maps these to PermissionConfigId by name with valueOf, so renaming a constant
     * here without renaming it there throws IllegalArgumentException.
     */
    enum class PermissionType(val value: Int) {
        PostNotification(0),
        AllFilesAccess(1),
        AndroidData(2),
        Media(3),
        QueryAllPackage(4),
        NotificationAccess(5),
        Location(6);

        /** Whether this device has the permission at all. */
        fun isAvailable(): Boolean = when (this) {
            // Below Android 11 these report unavailable, and isGranted treats them as granted
            // there.
            AllFilesAccess, QueryAllPackage -> Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
            // The Android/data folder can be granted through the document tree on 11 and 12 only.
            AndroidData -> Build.VERSION.SDK_INT in Build.VERSION_CODES.R..Build.VERSION_CODES.S_V2
            else -> true
        }
    }

    var required = false
        private set
    var showGuide = false
        private set
    var icon: Drawable? = null
        private set
    var image: Drawable? = null
        private set
    var description: CharSequence? = null
        private set
    private var mainTitle: String? = null
    private var subTitle: String? = null

    /** Whether the last request ended in a denial the system will not ask about again. */
    var permanentlyDenied = false
        private set

    /**
     * Bound to the main looper, so guide posts and removals run on the UI thread whatever thread
     * calls in.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept so cancelGuide can remove the posted runnable; the runnable clears it itself when it
     * runs.
     */
    private var pendingGuide: Runnable? = null

    /**
     * A mainTitle set by the caller wins; otherwise the per-type resource is used, and the
     * exhaustive when makes any new type add a title.
     */
    val title: String
        get() = mainTitle ?: context.getString(
            when (type) {
                PermissionType.PostNotification -> R.string.mj
                PermissionType.QueryAllPackage -> R.string.mq
                PermissionType.AndroidData -> R.string.ms
                PermissionType.AllFilesAccess -> R.string.i7
                PermissionType.Media -> R.string.mn
                PermissionType.NotificationAccess -> R.string.ie
                PermissionType.Location -> R.string.ib
            }
        )

    fun permissionType(): PermissionType = type

    fun required(value: Boolean): PermissionItem = apply { required = value }

    fun showGuide(value: Boolean): PermissionItem = apply { showGuide = value }

    fun icon(value: Drawable?): PermissionItem = apply { icon = value }

    fun image(value: Drawable?): PermissionItem = apply { image = value }

    fun description(value: CharSequence?): PermissionItem = apply { description = value }

    fun mainTitle(value: String?): PermissionItem = apply { mainTitle = value }

    fun subTitle(value: String?): PermissionItem = apply { subTitle = value }

    fun isGranted(): Boolean = when (type) {
        // Needs app-level notifications switched on and, on Android 13 and up, the runtime
        // permission as well; below 13 the first check alone decides.
        PermissionType.PostNotification -> NotificationSettings(context).isEnabled() &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                hasPermission(Manifest.permission.POST_NOTIFICATIONS))
        PermissionType.AllFilesAccess -> Build.VERSION.SDK_INT < Build.VERSION_CODES.R ||
            Environment.isExternalStorageManager(Environment.getExternalStorageDirectory())
        // Granted only by a persisted read grant on exactly ANDROID_DATA_TREE; a grant on a
        // different tree, such as a subfolder, does not count.
        PermissionType.AndroidData -> context.contentResolver.persistedUriPermissions.any {
            it.uri == ANDROID_DATA_TREE && it.isReadPermission
        }
        // Every listed permission must be held: on 13 and up that means both images and video.
        PermissionType.Media -> runtimePermissions().all { hasPermission(it) }
        PermissionType.QueryAllPackage -> Build.VERSION.SDK_INT < Build.VERSION_CODES.R ||
            hasPermission(Manifest.permission.QUERY_ALL_PACKAGES)
        PermissionType.NotificationAccess -> NotificationListenerCheck.isListenerEnabled(context)
        // Either fine or coarse location is enough here, unlike Media, which needs all of its
        // permissions.
        PermissionType.Location -> hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) ||
            hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    fun isSatisfied(): Boolean = isGranted()

    /**
     * Asks for the permission; [callback] gets (granted, permanently denied) once the dialog or
     * the settings page is done.
     */
    fun request(activity: FragmentActivity, callback: PermissionBundle.ResultCallback) {
        // Reset so a denial from an earlier request is not reported for this one.
        permanentlyDenied = false
        // A process-wide counter makes each key unique, for example "permission_item_Media_3", so
        // overlapping requests do not collide in the registry.
        val key = "permission_item_" + type.name + "_" + KEY_SEQUENCE.incrementAndGet()
        val runtime = runtimePermissions()
        if (runtime.isNotEmpty()) {
            var launcher: ActivityResultLauncher<Array<String>>? = null
            // Registering straight on the registry is not tied to a lifecycle, so the launcher has
            // to be unregistered by hand, which the callback does first.
            launcher = activity.activityResultRegistry.register(
                key, ActivityResultContracts.RequestMultiplePermissions()
            ) {
                launcher?.unregister()
                val granted = isGranted()
                // Counts as permanent only when the request was refused and none of the
                // permissions would show a rationale. For example, Location refused twice leaves
                // both checks false, so this becomes true.
                permanentlyDenied = !granted &&
                    runtime.none { activity.shouldShowRequestPermissionRationale(it) }
                callback.onResult(granted, permanentlyDenied)
            }
            launcher.launch(runtime)
            return
        }
        val intent = settingsIntent()
        // Reached by QueryAllPackage, and by AllFilesAccess below Android 11, which get their
        // current state back straight away; Media and Location never get here because they return
        // after the dialog.
        if (intent == null) {
            callback.onResult(isGranted(), false)
            return
        }
        var launcher: ActivityResultLauncher<Intent>? = null
        launcher = activity.activityResultRegistry.register(
            key, ActivityResultContracts.StartActivityForResult()
        ) { result ->
            launcher?.unregister()
            // The user is back from settings, so a guide that has not appeared yet must not pop up
            // over the app.
            cancelGuide()
            val data = result.data?.data
            // The tree picker returns the chosen folder's URI, which is persisted with read and
            // write so it survives restarts; isGranted then checks whether it is the Android/data
            // tree.
            if (type == PermissionType.AndroidData && result.resultCode == Activity.RESULT_OK && data != null) {
                context.contentResolver.takePersistableUriPermission(
                    data, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
            }
            // The settings path never reports a permanent denial.
            callback.onResult(isGranted(), false)
        }
        launcher.launch(intent)
        // Scheduled after the launch so the guide lands on top of the settings page.
        if (showGuide) scheduleGuide(activity)
    }

    /** Drops a floating guide that has not been shown yet. */
    fun cancelGuide() {
        pendingGuide?.let { handler.removeCallbacks(it) }
        pendingGuide = null
    }

    /** Shows the floating guide over the settings page, timed by the remote guide config. */
    private fun scheduleGuide(activity: FragmentActivity) {
        val manager = PermissionGuideManager()
        manager.loadConfig(context)
        val tipPop = manager.getConfig(PermissionActionConfig.PermissionConfigId.valueOf(type.name)).tipPop
        // Remote values apply only when flagged as present; otherwise the guide waits 800 ms and
        // shows for 5000 ms.
        val delay = if (tipPop.hasDelay) tipPop.delayMs else GUIDE_DELAY_MS
        val showTime = if (tipPop.hasTimeout) tipPop.timeoutMs else GUIDE_SHOW_TIME_MS
        val guide = Intent(activity, SecurityWindowPermGuideActivity::class.java)
            .putExtra("title1", mainTitle ?: title)
            .putExtra("title2", subTitle ?: description)
            .putExtra("showCheckAnim", true)
            .putExtra("show_time_xxx", showTime)
        // Drops any earlier pending guide so only one is ever queued.
        cancelGuide()
        val task = Runnable {
            pendingGuide = null
            // Skipped when the activity is finishing or destroyed by the time the delay has
            // passed.
            if (!activity.isFinishing && !activity.isDestroyed) activity.startActivity(guide)
        }
        pendingGuide = task
        handler.postDelayed(task, delay)
    }

    private fun settingsIntent(): Intent? {
        // The package: URI names this app for the details page and the all-files-access page.
        val packageUri = Uri.parse("package:" + context.packageName)
        return when (type) {
            PermissionType.PostNotification -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            } else {
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri)
            }
            PermissionType.AllFilesAccess -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, packageUri)
            } else {
                null
            }
            PermissionType.AndroidData -> Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                .putExtra(DocumentsContract.EXTRA_INITIAL_URI, ANDROID_DATA_TREE)
            PermissionType.NotificationAccess -> {
                val manager = PermissionGuideManager()
                manager.loadConfig(context)
                val detailPage = manager.getConfig(PermissionActionConfig.PermissionConfigId.NotificationAccess)
                    .notificationListener.enabled
                // The per-listener detail page is used only when the remote config turns it on and
                // the device runs Android 11 or later; otherwise the general listener list opens.
                if (detailPage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Intent(Settings.ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS).putExtra(
                        Settings.EXTRA_NOTIFICATION_LISTENER_COMPONENT_NAME,
                        android.content.ComponentName(context, NotificationCleanService::class.java)
                            .flattenToString()
                    )
                } else {
                    Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                }
            }
            // No page to open: Media and Location are asked through the dialog, and
            // QueryAllPackage only reports its state.
            PermissionType.Media, PermissionType.Location, PermissionType.QueryAllPackage -> null
        }
    }

    /** The runtime permissions a dialog asks for; empty for settings-page permissions. */
    private fun runtimePermissions(): Array<String> = when (type) {
        // Below Android 13 this is empty, so PostNotification falls through to the notification
        // settings page.
        PermissionType.PostNotification -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            emptyArray()
        }
        PermissionType.Media -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        PermissionType.Location -> arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        else -> emptyArray()
    }

    private fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    companion object {
        private const val GUIDE_DELAY_MS = 800L
        private const val GUIDE_SHOW_TIME_MS = 5000L
        private val KEY_SEQUENCE = AtomicInteger()

        /**
         * The Android/data folder on primary storage, under the external storage documents
         * provider; it is the picker's starting location and the URI that isGranted compares
         * against.
         */
        val ANDROID_DATA_TREE: Uri = DocumentsContract.buildTreeDocumentUri(
            "com.android.externalstorage.documents", "primary:Android/data"
        )
    }
}
