package com.belrivex.scanner.permission.request

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/** Whether the user lets this app post notifications. */
class NotificationSettings(private val context: Context) {
    fun isEnabled(): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()
}
