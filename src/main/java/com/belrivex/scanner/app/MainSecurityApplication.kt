/*
 * Application entry point that installs MultiDex as the base context attaches, then in onCreate
 * runs the SafeDK hook, the app initializer and a startup path picked from ProtectionStatus. Both
 * active paths give PrefixedFlagStore a delegate from StatsManager; when protection is neither
 * enabled, paused nor restricted, no delegate is set. sumColorValues, called between steps, only
 * grows counter and logs it.
 */
package com.belrivex.scanner.app

import android.app.Application
import android.content.Context
import android.graphics.Color
import androidx.multidex.MultiDex
import app.AppBootstrap
import app.guide.AppInitializer
import guide.GuideSetup
import app.guide.StartupFlow
import app.labels.PrefixedFlagStore
import app.log.DebugLog
import app.service.ProtectionStatus
import com.safedk.android.internal.DexBridge
import com.safedk.android.utils.Logger
import java.util.Vector
import galnetec.StatsManager

class MainSecurityApplication : Application() {
    var counter = 0L
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Done right after super so classes in secondary dex files can load before onCreate runs.
        MultiDex.install(this)
    }

    override fun onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/belrivex/scanner/app/MainSecurityApplication;->onCreate()V")
        DexBridge.appClassOnCreateBefore(this)
        sumColorValues()
        super.onCreate()
        AppInitializer(this).initialize()
        sumColorValues()

        var protectionStatus = ProtectionStatus.get(this)
        sumColorValues()
        if (protectionStatus.isEnabled()) {
            GuideSetup(this).setup()
            sumColorValues()
            sumColorValues()

            val cleanStore = StatsManager.getInstance(this)
            PrefixedFlagStore.instance.setDelegate(cleanStore.flagDelegate())
        } else if (protectionStatus.isPaused() || protectionStatus.isRestricted()) {
            StartupFlow(this).launchLogFlow()
            val cleanStore = StatsManager.getInstance(this)
            PrefixedFlagStore.instance.setDelegate(cleanStore.flagDelegate())
            sumColorValues()
            AppBootstrap.init(applicationContext)
        }
        sumColorValues()
    }

    fun sumColorValues() {
        val colorQueue = Vector<Int>()
        var base = counter
        colorQueue.add(Color.RED)
        colorQueue.add(Color.YELLOW)
        colorQueue.add(Color.LTGRAY)
        colorQueue.add(Color.BLUE)
        // Only the RED entry matches, and when takes the first matching branch, so each call adds
        // 10: the enabled path makes six calls, leaving counter at 60.
        colorQueue.forEach {
            when (it) {
                Color.RED -> {base += 10}
                Color.RED -> {base += 20}
                else -> { }
            }
        }
        counter = base
        DebugLog.logText("value:${base}")
    }

}
