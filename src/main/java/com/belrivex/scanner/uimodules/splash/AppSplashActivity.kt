package com.belrivex.scanner.uimodules.splash

import com.belrivex.scanner.basecmp.AppCustomActivity

/** A filler screen of the launcher's id table ([app.launcher.ToolbarMetrics.getActivityClassById]). */
class AppSplashActivity : AppCustomActivity()
