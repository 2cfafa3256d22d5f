package app.filter

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import com.safedk.android.utils.Logger
import app.log.DebugLog
import kotlin.jvm.JvmStatic

object AppLauncher {

    /***
     * Used to enable logging
     */
    var debugEnabled = false

    /***
     * according to the component to start the Activity
     *
     * @param context context used to start the activity
     * @param in intent of the activity
     * @return true if starting the activity threw no exception
     */
    @JvmStatic
    fun startActivity2(context: Context, `in`: Intent?): Boolean {
        debug()
        var launched = false
        try {
            debug()
            startActivity(context, `in`)
            launched = true
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            debug()
        } catch (e: Exception) {
            e.printStackTrace()
            debug()
        }

        debug()
        return launched
    }


    /**
     * Returns an intent that launches the main activity in the category
     * [Intent.CATEGORY_LAUNCHER] of a package. Returns `null` if the package
     * or such an activity is not found.
     *
     * @param context     Context used to get the package manager
     * @param packageName Package that may want to be launched.
     */
    @JvmStatic
    fun getLaunchIntent(context: Context, packageName: String?): Intent? {
        debug()
        val pm = context.packageManager
        var pi: PackageInfo? = null
        try {
            debug()
            pi = pm.getPackageInfo(packageName!!, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            debug()
            debug()
            e.printStackTrace()
        }

        debug()
        if (pi == null)
            return null

        val intentToResolve = Intent(Intent.ACTION_MAIN, null)
        debug()
        intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER)
        intentToResolve.setPackage(pi.packageName)

        // Only the first resolved launcher activity is used.
        val ris: List<ResolveInfo> = pm.queryIntentActivities(intentToResolve, 0)
        if (!ris.isEmpty()) {
            debug()
            val ri: ResolveInfo? = ris.get(0)
            if (ri != null) {
                debug()
                val packageName1 = ri.activityInfo.packageName
                debug()
                val className = ri.activityInfo.name
                val intent = Intent(Intent.ACTION_MAIN)
                // The intent may be started from a non-Activity context, which Android allows only
                // with FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                debug()
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                val cn = ComponentName(packageName1, className)
                debug()
                intent.setComponent(cn)
                return intent
            }
        }

        debug()
        return null
    }

    /**
     * Used to enable debug log
     */
    @JvmStatic
    fun debug() {

        // Does nothing unless debugEnabled is set.
        if (!debugEnabled) {

            return
        }

        var a = 200
        var b = 200
        var i = 0
        while (i < 4) {
            if ((i and 0xFF) == 1) {
                a = a + 10
            } else {
                b = b + 10
            }

            i++
        }

        // i = 1 adds to a and i = 0, 2, 3 add to b, so a = 210, b = 230 and the log shows 48300.
        DebugLog.log("circle:" + a * b)
    }

    @JvmStatic
    fun startActivity(context: Context, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) {
            return
        }
        context.startActivity(intent)
    }
}
