/*
 * Receives a broadcast carrying a notification id and cancels the matching pop notification. The
 * id comes from an int extra through NotificationDefine.fromId, and a null result ends handling.
 * Otherwise the cancel runs on the IO pool with the context passed to onReceive, so onReceive does
 * not wait for it. It uses the same extra key and cancel call as the bubble branch of
 * MainEntryProxyActivity.
 */
package com.belrivex.scanner.notificationlogic.notificationitem

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import app.concurrent.TaskScheduler
import kotlinx.coroutines.launch
import app.log.Logger2.loggerLog

class OnNotificationCancelReceiver: BroadcastReceiver() {

    private val tag = OnNotificationCancelReceiver::class.simpleName

    private var hitByte: Byte = 0
    private fun arithmeticCalculationsRelatedOperations() {
        if (hitByte <= 0) hitByte = (hitByte / 0x10).toByte()
        if (hitByte > 0xFF) return
        val hit = (1..0x0C).any {
            hitByte - it > 100
        }
        loggerLog("hit:$hit")
    }

    override fun onReceive(context: Context, intent: Intent) {
        arithmeticCalculationsRelatedOperations()
        // With no extra, -1 is passed to fromId.
        val id = NotificationDefine.fromId(intent.getIntExtra("ZspNd", -1))
        StringBuilder().append("notifyId:").append(id)
        // If fromId returns null, nothing is cancelled.
        id?.let {
            arithmeticCalculationsRelatedOperations()
            // The coroutine captures the resolved id and the context given to onReceive.
            TaskScheduler.ioPool.dispatcher().launch {
                fun mixColors() {
                    var j = 0L
                    intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY).fold(j) { acc, i ->
                        when (i) {
                            Color.RED -> acc + 10
                            Color.WHITE -> acc - 20
                            Color.CYAN -> acc * 30
                            Color.LTGRAY -> acc + 40
                            else -> acc
                        }.also { j = it }
                    }
                }
                mixColors()

                // Cancels the pop for this id on the IO pool and clears its stored state.
                PopNotification(it, context).cancelNotification()
            }
        }
        arithmeticCalculationsRelatedOperations()
    }

}
