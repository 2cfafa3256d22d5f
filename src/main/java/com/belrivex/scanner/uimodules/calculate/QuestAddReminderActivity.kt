package com.belrivex.scanner.uimodules.calculate

import com.belrivex.scanner.basecmp.AppCustomActivity

/** A filler screen of the launcher's id table ([app.launcher.ToolbarMetrics.getActivityClassById]). */
class QuestAddReminderActivity : AppCustomActivity()
