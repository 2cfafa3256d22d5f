package com.belrivex.scanner.uimodules.media

import com.belrivex.scanner.basecmp.AppCustomActivity

/** A filler screen of the launcher's id table ([app.launcher.ToolbarMetrics.getActivityClassById]). */
class FastEditGalleryActivity : AppCustomActivity()
